package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static tai.mengzhu.circle.activty.UiWait.click;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private CalculatorActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    private String result() {
        return UiWait.text(activity, R.id.tv_result);
    }

    @Test
    public void addsTwoNumbers() {
        click(activity, R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_dot, R.id.btn_5, R.id.btn_equal);
        assertEquals("15.5", result());
    }

    @Test
    public void otherOperatorsAndDivisionByZero() {
        click(activity, R.id.btn_8, R.id.btn_divide, R.id.btn_0, R.id.btn_equal);
        assertEquals("错误", result());
        // the error cleared the operands: a new sum starts afresh
        click(activity, R.id.btn_7, R.id.btn_subtract, R.id.btn_9, R.id.btn_equal);
        assertEquals("-2", result());
        click(activity, R.id.btn_2, R.id.btn_dot, R.id.btn_5, R.id.btn_multiply, R.id.btn_4, R.id.btn_equal);
        assertEquals("10", result());
        click(activity, R.id.btn_9, R.id.btn_divide, R.id.btn_4, R.id.btn_equal);
        assertEquals("2.25", result());
    }

    @Test
    public void percentNegateBackspaceAndClear() {
        click(activity, R.id.btn_5, R.id.btn_0, R.id.btn_percent);
        assertEquals("0.5", result());
        click(activity, R.id.btn_clear);
        assertEquals("0", result());
        click(activity, R.id.btn_2, R.id.btn_0, R.id.btn_0, R.id.btn_percent);
        assertEquals("2", result());
        click(activity, R.id.btn_clear, R.id.btn_5, R.id.btn_negate);
        assertEquals("-5", result());
        click(activity, R.id.btn_negate);
        assertEquals("5", result());
        click(activity, R.id.btn_1, R.id.btn_2, R.id.btn_backspace);
        assertEquals("51", result());
        click(activity, R.id.btn_add);
        assertEquals("51", result()); // the first operand shows while the second is awaited
        click(activity, R.id.btn_equal); // no second operand: ignored
        assertEquals("51", result());
        click(activity, R.id.btn_9, R.id.btn_equal, R.id.btn_backspace);
        assertEquals("60", result()); // a result is not trimmed
        click(activity, R.id.btn_7);
        assertEquals("7", result()); // a digit after a result starts a new number
        // a lone "-" left by backspace does not parse
        click(activity, R.id.btn_clear, R.id.btn_3, R.id.btn_negate, R.id.btn_backspace,
                R.id.btn_add, R.id.btn_1, R.id.btn_equal);
        assertEquals("错误", result());
    }
}
