/*
 * Robolectric tests for PhotoStitchActivity that pick several JPEGs of different sizes and check
 * the stitched preview's size and colours both ways. In horizontal mode each photo is scaled to
 * the tallest height; in vertical mode each is scaled to the widest width. Stitching and saving
 * run in the background, so the tests poll until the preview or dialog shows the awaited state.
 * They also cover panning in the fullscreen preview, removing rows and the minimum of two photos
 * needed to save.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PhotoStitchActivityTest {

    private static boolean previewIs(PhotoStitchActivity a, int w, int h) {
        Bitmap b = shown(a.findViewById(R.id.iv_preview));
        // The preview is empty until a stitch is finished and after rows are removed, hence the
        // null check.
        return b != null && b.getWidth() == w && b.getHeight() == h;
    }

    /** Red or blue as a JPEG keeps them; the legacy graphics that run everywhere keep pixels of unscaled photos only. */
    private static void assertColours(Bitmap b, int x, int y, int... rgb) {
        // Each expected colour is checked 250 px further right along the same row, and each
        // channel may differ by less than 40.
        for (int i = 0; i < rgb.length; i++, x += 250) {
            int px = b.getPixel(x, y);
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(Integer.toHexString(px), Math.abs((px >> shift & 0xFF) - (rgb[i] >> shift & 0xFF)) < 40);
            }
        }
    }

    @Test
    public void stitchesPhotosOfDifferentSizesBothWaysAndSaves() throws Exception {
        PhotoStitchActivity a = Robolectric.buildActivity(PhotoStitchActivity.class).setup().get();
        // Reselect opens the picker, and pick() answers it and returns the request intent.
        click(a, R.id.tv_reselect);
        // The last photo is the tallest and the widest, so it is drawn at its own size.
        Intent request = pick(a, jpeg("a.jpg", 300, 200, 300), jpeg("b.jpg", 150, 400, 0), jpeg("c.jpg", 500, 400, 250));
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_selected_photos)).getChildCount());
        // Scaled to height 400, 300×200 becomes 600×400, 150×400 stays the same and 500×400 stays
        // the same, giving 600 + 150 + 500 = 1250.
        until(() -> previewIs(a, 600 + 150 + 500, 400));
        // x = 700 lies inside b, which spans 600 to 750.
        assertColours(shown(a.findViewById(R.id.iv_preview)), 700, 200, 0xFF0000); // b
        // x = 800 and x = 1050 both lie inside c, which spans 750 to 1250.
        assertColours(shown(a.findViewById(R.id.iv_preview)), 800, 399, 0x0000FF, 0xFF0000); // c, blue then red

        click(a, R.id.rb_vertical);
        // Scaled to width 500, a becomes 500 × 200 × 500 / 300 = 333 (rounded down), b becomes 500
        // × 1333 and c stays 500 × 400, for 2066 in total.
        until(() -> previewIs(a, 500, 333 + 1333 + 400));

        click(a, R.id.tv_save);
        until(() -> dialogText().equals("保存成功\n"));
        // Row 2060 lies in c, the last 400 px, and x = 120 and x = 370 fall in its blue and red
        // parts.
        assertColours(savedJpeg(pictures("移木大师"), "stitched_", 500, 2066), 120, 2060, 0x0000FF, 0xFF0000);
        // The viewer intent and finish come after a delay.
        idleFor(1000);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileSavingKeepsTheFileAndOpensNothing() throws Exception {
        ActivityController<PhotoStitchActivity> c = Robolectric.buildActivity(PhotoStitchActivity.class).setup();
        click(c.get(), R.id.tv_reselect);
        pick(c.get(), jpeg("a.jpg", 400, 300, 400), jpeg("b.jpg", 200, 300, 0));
        // Both photos are 300 px tall, so no scaling happens and the width is 400 + 200 = 600.
        until(() -> previewIs(c.get(), 600, 300));
        leaveWhileWorking(c, R.id.tv_save);
        // The background save is given time to write its file after the activity is gone.
        idleFor(1000);
        savedJpeg(pictures("移木大师"), "stitched_", 600, 300);
        assertEquals("正在保存...\n", dialogText());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Two drags of 10 px each to the right in the fullscreen preview move the image 20 px. */
    @Test
    public void fullscreenPreviewPansTheImage() throws Exception {
        PhotoStitchActivity a = Robolectric.buildActivity(PhotoStitchActivity.class).setup().get();
        click(a, R.id.tv_reselect);
        pick(a, jpeg("a.jpg", 400, 300, 400), jpeg("b.jpg", 200, 300, 0));
        until(() -> previewIs(a, 600, 300));
        click(a, R.id.iv_preview);
        // The fullscreen image is taken to be the first ImageView in the dialog that is not an
        // ImageButton.
        ImageView full = (ImageView) tree(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .filter(v -> v instanceof ImageView && !(v instanceof ImageButton)).findFirst().get();
        float[] fit = new float[9];
        float[] panned = new float[9];
        full.getImageMatrix().getValues(fit);
        long t = SystemClock.uptimeMillis();
        // Each drag is 10 px. The second drag starts at 150, so the pan follows each press's
        // movement rather than where it lands: 20 px in all, not 60.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 110}, {MotionEvent.ACTION_UP, 110},
                {MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_UP, 160}}) {
            MotionEvent event = MotionEvent.obtain(t, t++, e[0], e[1], 100, 0);
            full.dispatchTouchEvent(event);
            event.recycle();
        }
        full.getImageMatrix().getValues(panned);
        // Scale and vertical offset stay as they were; only the horizontal offset grows by 20.
        assertEquals(fit[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.001);
        assertEquals(fit[Matrix.MTRANS_X] + 20, panned[Matrix.MTRANS_X], 0.001);
        assertEquals(fit[Matrix.MTRANS_Y], panned[Matrix.MTRANS_Y], 0.001);
    }

    @Test
    public void removingKeepsOrderAndSaveNeedsTwo() throws Exception {
        PhotoStitchActivity a = Robolectric.buildActivity(PhotoStitchActivity.class).setup().get();
        LinearLayout rows = a.findViewById(R.id.ll_selected_photos);
        click(a, R.id.tv_reselect);
        pick(a, jpeg("a.jpg", 400, 300, 400), jpeg("b.jpg", 200, 300, 0), jpeg("c.jpg", 100, 300, 0));
        // All three photos are 300 px tall, giving a width of 400 + 200 + 100 = 700.
        until(() -> previewIs(a, 700, 300));

        click(rows.getChildAt(1).findViewById(R.id.iv_delete));
        assertEquals(2, rows.getChildCount());
        // The remaining rows are renumbered, so the last row now reads 2.
        assertEquals("2", text(rows.getChildAt(1), R.id.tv_index));
        // With the middle photo removed, the width is 400 + 100 = 500.
        until(() -> previewIs(a, 500, 300));

        click(rows.getChildAt(1).findViewById(R.id.iv_delete));
        assertEquals(1, rows.getChildCount());
        // One photo is not enough to stitch, so the preview is cleared.
        assertNull(shown(a.findViewById(R.id.iv_preview)));
        click(a, R.id.tv_save);
        // Saving is refused with a toast, and no viewer is started.
        assertEquals("请至少选择2张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
