/*
 * A four-function calculator driven by buttons that ButterKnife binds. Its state is three strings,
 * the number being typed, the left operand and the pending operator, plus a flag marking
 * currentInput as a finished result. Digit, dot, negate, percent and backspace edit currentInput;
 * an operator moves it to previousInput; equals parses both, applies calculate and puts the
 * trimmed result back in currentInput with the flag set. Each change ends in updateDisplay, which
 * rebuilds the expression and result lines from those strings.
 */
package tai.mengzhu.circle.activty;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 简单计算器Activity
 */
public class CalculatorActivity extends AppCompatActivity {
    
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    
    @BindView(R.id.tv_expression)
    TextView tvExpression;
    
    @BindView(R.id.tv_result)
    TextView tvResult;
    
    @BindView(R.id.btn_0)
    Button btn0;
    
    @BindView(R.id.btn_1)
    Button btn1;
    
    @BindView(R.id.btn_2)
    Button btn2;
    
    @BindView(R.id.btn_3)
    Button btn3;
    
    @BindView(R.id.btn_4)
    Button btn4;
    
    @BindView(R.id.btn_5)
    Button btn5;
    
    @BindView(R.id.btn_6)
    Button btn6;
    
    @BindView(R.id.btn_7)
    Button btn7;
    
    @BindView(R.id.btn_8)
    Button btn8;
    
    @BindView(R.id.btn_9)
    Button btn9;
    
    @BindView(R.id.btn_dot)
    Button btnDot;
    
    @BindView(R.id.btn_clear)
    Button btnClear;
    
    @BindView(R.id.btn_backspace)
    Button btnBackspace;
    
    @BindView(R.id.btn_divide)
    Button btnDivide;
    
    @BindView(R.id.btn_multiply)
    Button btnMultiply;
    
    @BindView(R.id.btn_subtract)
    Button btnSubtract;
    
    @BindView(R.id.btn_add)
    Button btnAdd;
    
    @BindView(R.id.btn_equal)
    Button btnEqual;
    
    @BindView(R.id.btn_percent)
    Button btnPercent;
    
    @BindView(R.id.btn_negate)
    Button btnNegate;
    
    // 当前输入的数字
    private String currentInput = "";
    
    // 前一个输入的数字
    private String previousInput = "";
    
    // 当前运算符
    private String operator = "";
    
    // 是否显示结果
    private boolean showingResult = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        ButterKnife.bind(this);
        
        // 初始化顶部栏
        initTopBar();
    }
    
    /**
     * 初始化顶部导航栏
     */
    private void initTopBar() {
        topBar.setTitle("计算器");
        topBar.addLeftImageButton(R.mipmap.icon_back_white,
                R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 数字按钮点击事件
     */
    @OnClick
    public void onNumberClick(View view) {
        // The digit is the button's own label, so labels must be plain digits.
        String value = ((Button) view).getText().toString();
        
        // After a result the digit starts a new number: with 12 shown, tapping 3 gives 3, not 123.
        if (showingResult) {
            currentInput = value;
            showingResult = false;
        } else {
            currentInput += value;
        }
        
        updateDisplay();
    }
    
    /**
     * 小数点按钮点击事件
     */
    @OnClick
    public void onDotClick() {
        // Allows only one dot per number; an empty input becomes "0." so it still parses. After a
        // result, a dot starts a new number, as a digit does.
        if (showingResult) {
            currentInput = "";
            showingResult = false;
        }
        if (!currentInput.contains(".")) {
            currentInput = currentInput.isEmpty() ? "0." : currentInput + ".";
            updateDisplay();
        }
    }
    
    /**
     * 运算符按钮点击事件
     */
    @OnClick
    public void onOperatorClick(View view) {
        // The operator is the button label and must match the cases in calculate. A pending
        // operation is worked out first (an error stays shown); the current number then moves to
        // previousInput and input restarts empty, no longer a result. With no current number the
        // operator is replaced.
        if (!previousInput.isEmpty() && !currentInput.isEmpty()) {
            // Chaining: with 2 + 3 typed, tapping × first turns them into 5, which then becomes
            // the left operand of ×.
            onEqualClick();
            if (currentInput.isEmpty()) return;
        }
        operator = ((Button) view).getText().toString();
        if (!currentInput.isEmpty()) previousInput = currentInput;
        currentInput = "";
        showingResult = false;
        updateDisplay();
    }
    
    /**
     * 等于按钮点击事件
     */
    @OnClick
    public void onEqualClick() {
        // Equals with an operand or the operator missing does nothing, so 5 + followed by = leaves
        // the screen as it is.
        if (previousInput.isEmpty() || currentInput.isEmpty() || operator.isEmpty()) {
            return;
        }
        
        try {
            double result = calculate();
            
            // 去除结果末尾的.0
            String resultStr = String.valueOf(result);
            // String.valueOf on a double keeps a decimal part, so 6 × 2 gives 12.0, trimmed to 12,
            // while 7 ÷ 2 stays 3.5.
            if (resultStr.endsWith(".0")) {
                resultStr = resultStr.substring(0, resultStr.length() - 2);
            }
            
            currentInput = resultStr;
            operator = "";
            previousInput = "";
            showingResult = true;
            
            updateDisplay();
        } catch (Exception e) {
            // Reached for a zero divisor or an operand parseDouble rejects, such as a lone minus
            // left by backspace; the state is cleared but 错误 stays until the next display update.
            tvResult.setText("错误");
            currentInput = "";
            previousInput = "";
            operator = "";
        }
    }
    
    /**
     * 清除按钮点击事件
     */
    @OnClick
    public void onClearClick() {
        currentInput = "";
        previousInput = "";
        operator = "";
        showingResult = false;
        updateDisplay();
    }
    
    /**
     * 退格按钮点击事件
     */
    @OnClick
    public void onBackspaceClick() {
        // A shown result cannot be edited digit by digit; the next digit or dot replaces it.
        if (!currentInput.isEmpty() && !showingResult) {
            currentInput = currentInput.substring(0, currentInput.length() - 1);
            updateDisplay();
        }
    }
    
    /**
     * 正负号按钮点击事件
     */
    @OnClick
    public void onNegateClick() {
        if (!currentInput.isEmpty()) {
            // The sign is toggled as text, so -5 becomes 5 and 0. becomes -0.
            currentInput = currentInput.startsWith("-") ? currentInput.substring(1) : "-" + currentInput;
            updateDisplay();
        }
    }
    
    /**
     * 百分比按钮点击事件
     */
    @OnClick
    public void onPercentClick() {
        if (!currentInput.isEmpty()) {
            try {
                double value = Double.parseDouble(currentInput);
                // E.g. 50 becomes 0.5, and 200 becomes 2.0, trimmed to 2.
                value = value / 100;
                currentInput = String.valueOf(value);
                
                // 去除结果末尾的.0
                if (currentInput.endsWith(".0")) {
                    currentInput = currentInput.substring(0, currentInput.length() - 2);
                }
                
                updateDisplay();
            } catch (Exception e) {
                // On a failed parse the input is kept and only the result line shows 错误.
                tvResult.setText("错误");
            }
        }
    }
    
    /**
     * 更新显示内容
     */
    private void updateDisplay() {
        // 更新表达式显示
        if (currentInput.isEmpty()) {
            // Right after an operator the expression ends with it, e.g. 12 +.
            tvExpression.setText(previousInput + " " + operator);
        } else {
            tvExpression.setText(previousInput + " " + operator + " " + currentInput);
        }
        
        // 更新结果显示
        if (!currentInput.isEmpty()) {
            // When nothing is being typed, the result line falls back to the left operand, then to
            // 0.
            tvResult.setText(currentInput);
        } else if (!previousInput.isEmpty()) {
            tvResult.setText(previousInput);
        } else {
            tvResult.setText("0");
        }
    }
    
    /**
     * 执行计算
     */
    private double calculate() {
        double num1 = Double.parseDouble(previousInput);
        double num2 = Double.parseDouble(currentInput);
        
        // Cases match the button labels exactly; any other operator text yields 0.
        switch (operator) {
            case "+":
                return num1 + num2;
            case "-":
                return num1 - num2;
            case "×":
                return num1 * num2;
            case "÷":
                // The exception ends in onEqualClick's catch, which shows 错误 instead of a value.
                if (num2 == 0) {
                    throw new ArithmeticException("除数不能为零");
                }
                return num1 / num2;
            default:
                return 0;
        }
    }
}
