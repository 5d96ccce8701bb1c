/*
 * Drives the unit converter screen under Robolectric: each check types a value, picks the from and
 * to units, clicks convert and reads back whatever the result text shows, including error
 * messages.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static com.dashi.yhjm.R.id.*;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts on a fresh
     * activity and no spinner choice carries over.
     */
    private final UnitConverterActivity activity = Robolectric.buildActivity(UnitConverterActivity.class).setup().get();

    private Spinner select(int spinner, int position) {
        Spinner view = activity.findViewById(spinner);
        view.setSelection(position);
        // Idling the main looper lets the spinner's posted selection callback run before the next
        // step; the category test depends on this to see the unit lists refilled.
        UiWait.idle();
        return view;
    }

    private Spinner toUnit() {
        return activity.findViewById(spinner_to_unit);
    }

    /**
     * The order matters: the input is typed first, then both units are set, then the click goes
     * through UiWait so the looper runs the handler before tv_result is read.
     */
    private String convert(String input, int from, int to) {
        ((EditText) activity.findViewById(et_input_value)).setText(input);
        select(spinner_from_unit, from);
        select(spinner_to_unit, to);
        UiWait.click(activity, btn_convert);
        return UiWait.text(activity, tv_result);
    }

    @Test
    public void convertsLengthAndTemperature() {
        assertEquals("1.968505", convert("5", 1, 4)); // 厘米 → 英寸
        select(spinner_category, 4); // 温度
        // Worked number: (212 − 32) × 5 / 9 = 100.
        assertEquals("100.000000", convert("212", 1, 0)); // 华氏度 → 摄氏度
    }

    @Test
    public void categoryChangeResetsUnitsAndOffsetsApply() {
        select(spinner_category, 4);
        assertEquals("华氏度", toUnit().getSelectedItem());
        assertEquals(3, toUnit().getCount());
        assertEquals("273.150000", convert("0", 0, 2));
        // Worked number: 0 at index 0 gives 273.15, so 0 at index 2 is −273.15 there, and −273.15
        // × 9/5 + 32 = −459.67 at index 1.
        assertEquals("-459.670000", convert("0", 2, 1));
        select(spinner_category, 1); // 重量, the target unit back to index 1
        assertEquals("克", toUnit().getSelectedItem());
        assertEquals("2000.000000", convert("2", 0, 1));
    }

    @Test
    public void emptyOrInvalidInput() {
        // An empty field gives a prompt, while "-" gets past the empty check but fails as a
        // number.
        assertEquals("请输入数值", convert("", 0, 1));
        assertEquals("输入数值无效", convert("-", 0, 1));
    }
}
