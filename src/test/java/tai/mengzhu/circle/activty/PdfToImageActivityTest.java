package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfToImageActivityTest {
    private final PdfToImageActivity activity = Robolectric.buildActivity(PdfToImageActivity.class).setup().get();
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /** A PDF with two empty pages, written by hand. */
    private File twoPagePdf() throws Exception {
        String pdf = "%PDF-1.4\n", xref = "xref\n0 5\n0000000000 65535 f \n";
        String[] objects = {"/Type /Catalog /Pages 2 0 R", "/Type /Pages /Kids [3 0 R 4 0 R] /Count 2",
                "/Type /Page /Parent 2 0 R /MediaBox [0 0 200 300]", "/Type /Page /Parent 2 0 R /MediaBox [0 0 200 300]"};
        for (int i = 0; i < 4; i++) {
            xref += String.format("%010d 00000 n \n", pdf.length());
            pdf += (i + 1) + " 0 obj\n<< " + objects[i] + " >>\nendobj\n";
        }
        pdf += xref + "trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
        return Files.write(new File(dir, "two.pdf").toPath(), pdf.getBytes()).toFile();
    }

    private void pick(int resultCode, File pdf) {
        click(activity, tv_select_pdf);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals("application/pdf", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(started.intent, resultCode, pdf == null ? null : new Intent().setData(Uri.fromFile(pdf)));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Goes only as far as the start: PdfRenderer needs Android's native PDF library, which
     * Robolectric lacks, so the worker thread ends in an Error in the PdfRenderer constructor.
     */
    @Test
    public void pickedPdfStartsConversion() throws Exception {
        assertFalse(shown(btn_save));
        pick(Activity.RESULT_OK, twoPagePdf());
        assertTrue(shown(pb_progress));
        assertEquals("正在转换...", text(activity, tv_progress));
    }

    @Test
    public void cancelledPickUnreadablePdfAndNothingToSave() throws Exception {
        pick(Activity.RESULT_CANCELED, null);
        assertShown("已取消文件选择");
        click(activity, btn_save);
        assertShown("没有可保存的图片");
        File missing = new File(dir, "missing.pdf");
        pick(Activity.RESULT_OK, missing);
        until(() -> !shown(pb_progress));
        assertShown("转换失败: ");
        assertFalse(shown(btn_save));
        pick(Activity.RESULT_OK, missing); // the next pick is taken again
        assertTrue(shown(pb_progress));
        until(() -> !shown(pb_progress));
    }
}
