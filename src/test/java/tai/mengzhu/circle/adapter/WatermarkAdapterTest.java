/*
 * Checks that the watermark adapter shows three rows whose images come from watermark_1 to
 * watermark_3 in order, using ColorAdapterTest.show to host it.
 */
package tai.mengzhu.circle.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkAdapterTest {

    @Test
    public void showsEachWatermark() {
        RecyclerView rv = ColorAdapterTest.show(new WatermarkAdapter());
        int[] ids = {R.drawable.watermark_1, R.drawable.watermark_2, R.drawable.watermark_3};
        assertEquals(ids.length, rv.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            ImageView image = rv.getChildAt(i).findViewById(R.id.iv_item);
            // The shadow remembers which resource id the drawable was created from.
            assertEquals(ids[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
