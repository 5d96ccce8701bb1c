package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static com.dashi.yhjm.R.id.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private final CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();

    private void press(String expected, int... buttons) {
        UiWait.click(activity, buttons);
        assertEquals(expected, UiWait.text(activity, tv_result));
    }

    @Test
    public void addsTwoNumbers() {
        press("15.5", btn_1, btn_2, btn_add, btn_3, btn_dot, btn_5, btn_equal);
    }

    @Test
    public void chainedOperatorsAndACorrectedOne() {
        press("5", btn_2, btn_add, btn_3, btn_add); // the pending sum is worked out first
        press("9", btn_4, btn_equal);
        press("9.5", btn_add, btn_dot, btn_5, btn_equal); // a dot after a result and an operator is kept
        press("4", btn_6, btn_add, btn_subtract, btn_2, btn_equal); // the second operator replaces the first
        press("0.5", btn_dot, btn_5); // a dot after a result starts a new number, as a digit does
    }

    @Test
    public void otherOperatorsAndDivisionByZero() {
        press("错误", btn_8, btn_divide, btn_0, btn_equal);
        press("-2", btn_7, btn_subtract, btn_9, btn_equal); // the error cleared the operands
        press("10", btn_2, btn_dot, btn_5, btn_multiply, btn_4, btn_equal);
        press("2.25", btn_9, btn_divide, btn_4, btn_equal);
    }

    @Test
    public void percentNegateBackspaceAndClear() {
        press("0.5", btn_5, btn_0, btn_percent);
        press("0", btn_clear);
        press("2", btn_2, btn_0, btn_0, btn_percent);
        press("-5", btn_clear, btn_5, btn_negate);
        press("5", btn_negate);
        press("51", btn_1, btn_2, btn_backspace);
        press("51", btn_add); // the first operand shows while the second is awaited
        press("51", btn_equal); // no second operand: ignored
        press("60", btn_9, btn_equal, btn_backspace); // a result is not trimmed
        press("7", btn_7); // a digit after a result starts a new number
        press("错误", btn_clear, btn_3, btn_negate, btn_backspace, btn_add, btn_1, btn_equal); // lone "-"
    }
}
