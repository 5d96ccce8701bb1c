package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tai.mengzhu.circle.activty.UiWait.click;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.widget.EditText;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BMICalculatorActivityTest {
    private BMICalculatorActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BMICalculatorActivity.class).setup().get();
    }

    private void calculate(String height, String weight) {
        ((EditText) activity.findViewById(R.id.et_height)).setText(height);
        ((EditText) activity.findViewById(R.id.et_weight)).setText(weight);
        click(activity, R.id.btn_calculate);
    }

    private String shown() {
        return text(activity, R.id.tv_bmi_result) + " " + text(activity, R.id.tv_bmi_category);
    }

    @Test
    public void metricAndImperial() {
        calculate("1.75", "70");
        assertEquals("22.86 体重正常", shown());
        assertTrue(text(activity, R.id.tv_bmi_suggestion).startsWith("建议：保持健康"));
        click(activity, R.id.radio_imperial);
        calculate("69", "154");
        assertEquals("22.74 体重正常", shown());
        click(activity, R.id.radio_metric);
        calculate("1.75", "70");
        assertEquals("22.86 体重正常", shown());
    }

    @Test
    public void categoryBandsAreHalfOpen() {
        calculate("1", "18.4");
        assertEquals("18.40 体重过轻", shown());
        calculate("1", "18.5");
        assertEquals("18.50 体重正常", shown());
        calculate("1", "24");
        assertEquals("24.00 超重", shown());
        calculate("1", "28");
        assertEquals("28.00 肥胖", shown());
    }

    @Test
    public void invalidInputShowsATipThatCloses() {
        calculate("1.75", "");
        assertTrue(UiWait.dialogText().contains("请输入身高和体重"));
        assertEquals("", text(activity, R.id.tv_bmi_result));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        calculate("0", "70");
        assertTrue(UiWait.dialogText().contains("身高和体重必须大于0"));
        calculate(".", "70");
        assertTrue(UiWait.dialogText().contains("请输入有效的数值"));
        assertEquals("", text(activity, R.id.tv_bmi_result));
    }
}
