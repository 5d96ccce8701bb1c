package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void addsTwoNumbers() {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_dot, R.id.btn_5, R.id.btn_equal}) {
            activity.findViewById(id).performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("15.5", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }
}
