/*
 * Robolectric tests for PhotoFilterActivity that pick a 400×300 JPEG, check the filter list and
 * where its selection mark sits, and save the filtered image. The full-size bitmap goes to the
 * image view at once, while the preview and the row updates need a short idle. After a save the
 * dialog reports success first; the viewer intent and finish() come later, so a further idle is
 * needed. The tests also cover leaving mid-save and saving with no image loaded.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.MediaPicks.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;
import com.zero.magicshow.core.widget.MagicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class PhotoFilterActivityTest {

    private static boolean marked(RecyclerView rv, int i) {
        // Rows are looked up by child position, which matches adapter position only for the rows
        // laid out from the top.
        return rv.getChildAt(i).findViewById(R.id.iv_filter_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsFiltersMarksTheChosenOneAndSaves() throws Exception {
        Activity a = Robolectric.buildActivity(PhotoFilterActivity.class).setup().get();
        pick(a, jpeg("p.jpg", 400, 300, 200));
        assertEquals(400, ((MagicImageView) a.findViewById(R.id.magic_image_view)).getBitmap().getWidth());
        // The preview appears only after delayed work, so the looper is run for 300 ms first.
        idleFor(300);
        assertNotNull(shown(a.findViewById(R.id.iv_preview)));

        RecyclerView rv = a.findViewById(R.id.rv_filter);
        // There are 37 entries, and the first is the original image without a filter.
        assertEquals(37, rv.getAdapter().getItemCount());
        View second = rv.getChildAt(1);
        assertEquals("原图", text(rv.getChildAt(0), R.id.tv_filter_name));
        assertEquals("白猫", text(second, R.id.tv_filter_name));
        assertNotNull(((ImageView) second.findViewById(R.id.iv_filter_thumb)).getDrawable());
        assertTrue(marked(rv, 0) && !marked(rv, 1));
        click(second);
        // The adapter rebinds the rows after the click, so a short idle comes before the mark is
        // checked.
        idleFor(20);
        assertTrue(!marked(rv, 0) && marked(rv, 1));

        click(a, R.id.tv_save);
        until(() -> dialogText().equals("保存成功\n"));
        // The saved image keeps the picked 400×300 size.
        savedJpeg(pictures("移木大师/滤镜"), "filtered_", 400, 300);
        // The viewer is started and the activity finishes only after a delay.
        idleFor(1000);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileSavingKeepsTheFileAndShowsNothing() throws Exception {
        ActivityController<PhotoFilterActivity> c = Robolectric.buildActivity(PhotoFilterActivity.class).setup();
        pick(c.get(), jpeg("p.jpg", 400, 300, 200));
        // Leaving during the save still writes the file, and the dialog stays on its saving text.
        leaveWhileWorking(c, R.id.tv_save);
        savedJpeg(pictures("移木大师/滤镜"), "filtered_", 400, 300);
        assertEquals("正在保存...\n", dialogText());
    }

    @Test
    public void saveBeforeAnImageLoadsShowsTip() {
        Activity a = Robolectric.buildActivity(PhotoFilterActivity.class).setup().get();
        cancelPick(a);
        click(a, R.id.tv_save);
        assertEquals("图片加载失败，请重试\n", dialogText());
        // With the pick cancelled no bitmap is ever set, and saving shows the load-failure tip.
        assertNull(((MagicImageView) a.findViewById(R.id.magic_image_view)).getBitmap());
    }
}
