/*
 * Tests PdfToImageActivity with a two-page PDF built by PDFBox. pick answers the screen's chooser
 * and checks its request, and the screen converts in the background. Each page is written as
 * pdf_page_N.png, which assertPage reads back to check its size and colours. Other tests cover
 * leaving during conversion, a cancelled pick, a missing file and a non-PDF.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PdfToImageActivityTest {
    /**
     * The controller is kept so leavingWhileConvertingShowsNothing can destroy the screen
     * mid-conversion.
     */
    private final ActivityController<PdfToImageActivity> controller = Robolectric.buildActivity(PdfToImageActivity.class).setup();
    private final PdfToImageActivity activity = controller.get();
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /** A PDF of a 200x300 page with a red square at its bottom left, and a 300x150 page with a blue one. */
    private File twoPagePdf() throws Exception {
        File pdf = new File(dir, "two.pdf");
        try (PDDocument document = new PDDocument()) {
            // Each row holds the width, the height, and the red and blue parts of the square's
            // colour; {200, 300, 1, 0} gives a red square on a 200x300 page.
            for (float[] page : new float[][]{{200, 300, 1, 0}, {300, 150, 0, 1}}) {
                PDPage pdPage = new PDPage(new PDRectangle(page[0], page[1]));
                document.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    content.setNonStrokingColor(page[2], 0, page[3]);
                    // PDF coordinates start at the bottom left, so the square covers x 0 to 100
                    // and the bottom 100 units of the page.
                    content.addRect(0, 0, 100, 100);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        return pdf;
    }

    /** The page's PNG, checked for its size, the colour inside the square and nothing outside it. */
    private static void assertPage(int number, int width, int height, int colour) throws Exception {
        // Pages are numbered from 1 in the screen's external Pictures folder.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PDF转图片");
        BufferedImage png = ImageIO.read(new File(dir, "pdf_page_" + number + ".png"));
        // The size check also pins the scale at one pixel per PDF unit, which the colour checks
        // rely on.
        assertEquals(width + "x" + height, png.getWidth() + "x" + png.getHeight());
        // Image y runs downward, so on page 1 (height 300) the point (50, 250) lies inside the
        // bottom square.
        assertEquals(colour, png.getRGB(50, height - 50));
        // The alpha of the top-right point, e.g. (150, 50) on page 1, must be 0, so the background
        // is transparent.
        assertEquals(0, png.getRGB(width - 50, 50) >>> 24);
    }

    private void pick(int resultCode, File pdf) {
        click(activity, tv_select_pdf);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        // The picker is wrapped in a chooser; the PDF type is on the inner intent.
        assertEquals("application/pdf", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A null pdf sends no data, as a cancel would.
        shadowOf(activity).receiveResult(started.intent, resultCode, pdf == null ? null : new Intent().setData(Uri.fromFile(pdf)));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickedPdfBecomesOnePngAPageAndIsSaved() throws Exception {
        assertFalse(shown(btn_save));
        pick(Activity.RESULT_OK, twoPagePdf());
        // The progress bar and its text appear as soon as the result arrives, before the
        // conversion ends.
        assertTrue(shown(pb_progress));
        assertEquals("正在转换...", text(activity, tv_progress));
        until(() -> shown(btn_save));
        assertShown("PDF转换成功");
        assertFalse(shown(pb_progress));
        assertPage(1, 200, 300, 0xFFFF0000);
        assertPage(2, 300, 150, 0xFF0000FF);

        // Saving to the gallery needs write permission; both pages are then reported as saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, btn_save);
        assertShown("成功保存 2 张图片到相册");
    }

    @Test
    public void leavingWhileConvertingShowsNothing() throws Exception {
        pick(Activity.RESULT_OK, twoPagePdf());
        controller.pause().stop().destroy();
        // The background conversion still ends, but the destroyed screen must show no dialog.
        until(() -> shown(btn_save));
        assertEquals("", dialogText());
    }

    @Test
    public void cancelledPickUnreadablePdfAndNothingToSave() throws Exception {
        pick(Activity.RESULT_CANCELED, null);
        assertShown("已取消文件选择");
        click(activity, btn_save);
        assertShown("没有可保存的图片");
        File missing = new File(dir, "missing.pdf");
        // A missing file and a non-PDF both end with the failure message and without the save
        // button.
        pick(Activity.RESULT_OK, missing);
        until(() -> !shown(pb_progress));
        assertShown("转换失败: ");
        assertFalse(shown(btn_save));
        File notPdf = Files.write(new File(dir, "notes.pdf").toPath(), "not a PDF".getBytes()).toFile();
        pick(Activity.RESULT_OK, notPdf);
        until(() -> !shown(pb_progress));
        assertShown("转换失败: ");
        pick(Activity.RESULT_OK, missing); // the next pick is taken again
        assertTrue(shown(pb_progress));
        until(() -> !shown(pb_progress));
    }
}
