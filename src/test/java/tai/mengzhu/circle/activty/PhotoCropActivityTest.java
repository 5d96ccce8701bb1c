/*
 * Robolectric tests for PhotoCropActivity that pick a 400×300 JPEG, then check the crop preview's
 * size after each ratio button and after drags on the original image. drag() maps its points
 * through the image matrix, so the tests give positions in bitmap pixels rather than view pixels.
 * Colour checks with blue() tell which part of the picture the crop covers: blue at the left edge,
 * red further right. Saving is waited on until the activity finishes, and the saved JPEG is then
 * looked up by folder, name prefix and size.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    /** Presses at one point of the bitmap shown in iv_original and drags to another. */
    private static void drag(Activity a, float x0, float y0, float x1, float y1) {
        ImageView iv = a.findViewById(R.id.iv_original);
        float[] p = {x0, y0, x1, y1};
        // mapPoints converts bitmap coordinates into view coordinates in place, so the touches
        // land on the intended pixels however the image is scaled.
        iv.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN goes to the first point, while MOVE and UP both go to the second.
            int k = i == 0 ? 0 : 2;
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], p[k], p[k + 1], 0);
            iv.dispatchTouchEvent(e);
            e.recycle();
        }
        // The activity redraws the crop preview in queued work, so the looper is run before the
        // test reads the preview.
        idle();
    }

    private static Bitmap crop(Activity a) {
        return shown(a.findViewById(R.id.iv_crop_preview));
    }

    private static void assertCrop(Activity a, int w, int h) {
        assertEquals(w + "x" + h, crop(a).getWidth() + "x" + crop(a).getHeight());
    }

    private static boolean blue(int px) {
        // The low byte is blue and bits 16–23 are red. Both thresholds sit at 0x80 because JPEG
        // does not keep colours exactly.
        return (px & 0xFF) > 0x80 && (px >> 16 & 0xFF) < 0x80;
    }

    @Test
    public void cropsByRatioAndByDraggingThenSaves() throws Exception {
        Activity a = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();
        pick(a, jpeg("p.jpg", 400, 300, 200));
        // The default crop is the largest square, 300×300, limited by the 300 px height.
        assertCrop(a, 300, 300);
        // The expected sizes are 4:3 filling 400×300, 16:9 giving 400 × 9/16 = 225, and 3:4 giving
        // 300 × 3/4 = 225 wide. 9:16 gives 300 × 9/16 = 168.75, cut to 168, and free gives half of
        // each side, 200×150.
        int[][] ratios = {{R.id.rb_4_3, 400, 300}, {R.id.rb_16_9, 400, 225}, {R.id.rb_3_4, 225, 300},
                {R.id.rb_9_16, 168, 300}, {R.id.rb_free, 200, 150}};
        for (int[] r : ratios) {
            click(a, r[0]);
            assertCrop(a, r[1], r[2]);
        }
        assertTrue(blue(crop(a).getPixel(0, 0)));
        drag(a, 200, 150, 300.5f, 150.5f);  // moves the box 100 px right, onto the red half
        assertCrop(a, 200, 150);
        assertTrue(!blue(crop(a).getPixel(0, 0)));
        drag(a, 200, 75, 149.5f, 44.5f);    // its top-left corner 50 px left and 30 px up
        // Only the top-left corner moves, so 200 + 50 = 250 and 150 + 30 = 180.
        assertCrop(a, 250, 180);

        click(a, R.id.tv_save);
        // Saving runs in the background, and the activity finishes once it is done.
        until(a::isFinishing);
        Bitmap saved = savedJpeg(pictures("移木大师/裁剪"), "cropped_", 250, 180);
        // The 250 px wide crop reaches from the blue part into the red part.
        assertTrue(blue(saved.getPixel(10, 90)) && !blue(saved.getPixel(240, 90)));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.dashi.yhjm.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void leavingWhileSavingKeepsTheFileAndOpensNothing() throws Exception {
        ActivityController<PhotoCropActivity> c = Robolectric.buildActivity(PhotoCropActivity.class).setup();
        pick(c.get(), jpeg("p.jpg", 400, 300, 200));
        // The file is still written with the default 300×300 crop, the dialog keeps its saving
        // text and no viewer is opened.
        leaveWhileWorking(c, R.id.tv_save);
        savedJpeg(pictures("移木大师/裁剪"), "cropped_", 300, 300);
        assertEquals("正在保存...\n", dialogText());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void freeBoxStaysInTheImageAndIsKept() throws Exception {
        Activity a = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();
        pick(a, jpeg("p.jpg", 400, 300, 200));
        click(a, R.id.rb_free);
        drag(a, 390.5f, 290.5f, 390.5f, 290.5f);  // a press outside centres the box there, cut at the edges
        // A 200×150 box centred at (390, 290) starts at 290 and 215 and is cut at 400 and 300,
        // which leaves 110×85.
        assertCrop(a, 110, 85);
        drag(a, 345, 257, -655, 257);       // dragged far left it stops at the left edge
        assertCrop(a, 110, 85);
        // Blue at both columns 0 and 109 shows the box now sits against the left edge.
        assertTrue(blue(crop(a).getPixel(0, 40)) && blue(crop(a).getPixel(109, 40)));
        click(a, R.id.rb_square);
        assertCrop(a, 300, 300);
        click(a, R.id.rb_free);
        // Going back to free restores the previous free box, not a new default one.
        assertCrop(a, 110, 85);
        drag(a, 0.5f, 215.5f, 150.5f, 315.5f);  // its top-left corner past the opposite one stops a pixel short
        // The box spans (0, 215) to (110, 300). Its top-left corner is dragged to (150, 315), past
        // that opposite corner, so only 1×1 is left.
        assertCrop(a, 1, 1);

        Activity empty = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();
        // With the pick cancelled there is no image, and saving shows the failure tip instead.
        cancelPick(empty);
        click(empty, R.id.tv_save);
        assertEquals("裁剪失败，请重试\n", dialogText());
    }
}
