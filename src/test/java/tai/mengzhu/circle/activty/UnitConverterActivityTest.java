package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static tai.mengzhu.circle.activty.UiWait.click;
import static tai.mengzhu.circle.activty.UiWait.idle;

import android.widget.EditText;
import android.widget.Spinner;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterActivityTest {
    private UnitConverterActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnitConverterActivity.class).setup().get();
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    private String convert(String input, int from, int to) {
        ((EditText) activity.findViewById(R.id.et_input_value)).setText(input);
        select(R.id.spinner_from_unit, from);
        select(R.id.spinner_to_unit, to);
        click(activity, R.id.btn_convert);
        return UiWait.text(activity, R.id.tv_result);
    }

    @Test
    public void convertsLengthAndTemperature() {
        assertEquals("1.968505", convert("5", 1, 4)); // 厘米 → 英寸
        select(R.id.spinner_category, 4); // 温度
        assertEquals("100.000000", convert("212", 1, 0)); // 华氏度 → 摄氏度
    }

    @Test
    public void categoryChangeResetsUnitsAndOffsetsApply() {
        select(R.id.spinner_category, 4);
        Spinner to = activity.findViewById(R.id.spinner_to_unit);
        assertEquals("华氏度", to.getSelectedItem());
        assertEquals(3, to.getCount());
        assertEquals("98.600000", convert("37", 0, 1));
        assertEquals("273.150000", convert("0", 0, 2));
        assertEquals("-459.670000", convert("0", 2, 1));
        select(R.id.spinner_category, 1); // 重量
        assertEquals("克", ((Spinner) activity.findViewById(R.id.spinner_to_unit)).getSelectedItem());
        assertEquals("2000.000000", convert("2", 0, 1));
    }

    @Test
    public void emptyOrInvalidInput() {
        assertEquals("请输入数值", convert("", 0, 1));
        assertEquals("输入数值无效", convert("-", 0, 1));
    }
}
