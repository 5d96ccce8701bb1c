/*
 * Checks the color swatch adapter: every row's background GradientDrawable has a stroke in its
 * color from DataProvider.getColors, and only the selected row is filled with that color. show
 * hosts any adapter in a plain Activity's RecyclerView and idles the looper so rows are laid out.
 * WatermarkAdapterTest also uses show.
 */
package tai.mengzhu.circle.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tai.mengzhu.circle.data.DataProvider;

@RunWith(RobolectricTestRunner.class)
public class ColorAdapterTest {

    static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // assertFilled expects one child per color, so every row has to be laid out within the
        // default window by this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    private static void assertFilled(RecyclerView rv, int selected) {
        List<Integer> colors = DataProvider.getColors();
        assertEquals(colors.size(), rv.getChildCount());
        for (int i = 0; i < colors.size(); i++) {
            GradientDrawable gd = (GradientDrawable) rv.getChildAt(i).findViewById(R.id.iv_item).getBackground();
            assertEquals((int) colors.get(i), shadowOf(gd).getStrokeColor());
            // Worked case: with 3 selected, row 3 is filled with its color and every other row is
            // transparent inside its outline.
            assertEquals(i == selected ? colors.get(i) : Color.TRANSPARENT, gd.getColor().getDefaultColor());
        }
    }

    @Test
    public void onlySelectedSwatchIsFilled() {
        ColorAdapter adapter = new ColorAdapter();
        RecyclerView rv = show(adapter);
        assertFilled(rv, 0);
        // True means the selection changed; idling lets the change notification rebind the rows.
        assertTrue(adapter.selectPosition(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertFilled(rv, 3);
    }

    @Test
    public void selectPositionRefusesSameAndPastTheEnd() {
        ColorAdapter adapter = new ColorAdapter();
        RecyclerView rv = show(adapter);
        // 0 is already selected, and getItemCount is one past the last index, so both are refused
        // while the last index itself is accepted.
        assertFalse(adapter.selectPosition(0));
        assertFalse(adapter.selectPosition(adapter.getItemCount()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFilled(rv, 0);
        assertTrue(adapter.selectPosition(adapter.getItemCount() - 1));
    }
}
