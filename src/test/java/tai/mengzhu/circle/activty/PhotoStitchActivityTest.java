package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoStitchActivityTest {

    private static boolean previewIs(PhotoStitchActivity a, int w, int h) {
        Bitmap b = shown(a.findViewById(R.id.iv_preview));
        return b != null && b.getWidth() == w && b.getHeight() == h;
    }

    @Test
    public void stitchesTwoPhotosBothWaysAndSaves() throws Exception {
        PhotoStitchActivity a = Robolectric.buildActivity(PhotoStitchActivity.class).setup().get();
        click(a, R.id.tv_reselect);
        Intent request = pick(a, jpeg("a.jpg", 400, 300, 400), jpeg("b.jpg", 200, 300, 0));
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_selected_photos)).getChildCount());
        until(() -> previewIs(a, 600, 300));

        click(a, R.id.rb_vertical);
        until(() -> previewIs(a, 400, 600));

        click(a, R.id.tv_save);
        until(() -> dialogText().equals("保存成功\n"));
        savedJpeg(pictures("移木大师"), "stitched_", 400, 600);
        idleFor(1000);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void removingKeepsOrderAndSaveNeedsTwo() throws Exception {
        PhotoStitchActivity a = Robolectric.buildActivity(PhotoStitchActivity.class).setup().get();
        LinearLayout rows = a.findViewById(R.id.ll_selected_photos);
        click(a, R.id.tv_reselect);
        pick(a, jpeg("a.jpg", 400, 300, 400), jpeg("b.jpg", 200, 300, 0), jpeg("c.jpg", 100, 300, 0));
        until(() -> previewIs(a, 700, 300));

        click(rows.getChildAt(1).findViewById(R.id.iv_delete));
        assertEquals(2, rows.getChildCount());
        assertEquals("2", text(rows.getChildAt(1), R.id.tv_index));
        until(() -> previewIs(a, 500, 300));

        click(rows.getChildAt(1).findViewById(R.id.iv_delete));
        assertEquals(1, rows.getChildCount());
        assertNull(shown(a.findViewById(R.id.iv_preview)));
        click(a, R.id.tv_save);
        assertEquals("请至少选择2张照片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
