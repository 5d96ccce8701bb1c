/*
 * Tests BMICalculatorActivity through its views. calculate() enters height and weight, taps the
 * button and returns the result and category texts joined by a space, so an empty result reads "
 * ". The field initializer builds a fresh activity for each test.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static tai.mengzhu.circle.activty.UiWait.*;

import android.widget.EditText;

import com.dashi.yhjm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BMICalculatorActivityTest {
    private final BMICalculatorActivity activity = Robolectric.buildActivity(BMICalculatorActivity.class).setup().get();

    private String calculate(String height, String weight) {
        ((EditText) activity.findViewById(R.id.et_height)).setText(height);
        ((EditText) activity.findViewById(R.id.et_weight)).setText(weight);
        click(activity, R.id.btn_calculate);
        return text(activity, R.id.tv_bmi_result) + " " + text(activity, R.id.tv_bmi_category);
    }

    @Test
    public void metricAndImperial() {
        // 70 / 1.75² = 22.857, which is shown with two decimals as 22.86.
        assertEquals("22.86 体重正常", calculate("1.75", "70"));
        assertTrue(text(activity, R.id.tv_bmi_suggestion).startsWith("建议：保持健康"));
        click(activity, R.id.radio_imperial);
        // The imperial result matches 703 × 154 / 69² = 108262 / 4761 = 22.74.
        assertEquals("22.74 体重正常", calculate("69", "154"));
        click(activity, R.id.radio_metric);
        assertEquals("22.86 体重正常", calculate("1.75", "70"));
    }

    @Test
    public void categoryBandsAreHalfOpen() {
        // A height of 1 makes the BMI equal to the weight, so these probe the band edges: 18.5, 24
        // and 28 each start the next band.
        assertEquals("18.40 体重过轻", calculate("1", "18.4"));
        assertEquals("18.50 体重正常", calculate("1", "18.5"));
        assertEquals("24.00 超重", calculate("1", "24"));
        assertEquals("28.00 肥胖", calculate("1", "28"));
    }

    @Test
    public void invalidInputShowsATipThatCloses() {
        assertEquals(" ", calculate("1.75", ""));
        assertShown("请输入身高和体重");
        // Advancing the clock 2000 ms lets the tip's timed dismissal run before its state is
        // checked.
        idleFor(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        calculate("0", "70");
        assertShown("身高和体重必须大于0");
        assertEquals(" ", calculate(".", "70"));
        assertShown("请输入有效的数值");
    }
}
