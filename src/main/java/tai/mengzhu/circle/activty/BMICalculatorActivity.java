/*
 * Computes body mass index from a typed height and weight, in metric or imperial units picked by
 * two radio controls, and shows the value with a category, color and advice. ButterKnife binding,
 * done after setContentView, fills the view fields and routes the calculate and unit clicks here.
 * onCalculateClick checks the text, converts imperial to metric, then calls calculateBmi and
 * showResult; bad input instead shows a fail tip that closes itself.
 */
package tai.mengzhu.circle.activty;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * BMI计算器Activity
 */
public class BMICalculatorActivity extends AppCompatActivity {
    
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    
    @BindView(R.id.et_height)
    EditText etHeight;
    
    @BindView(R.id.et_weight)
    EditText etWeight;
    
    @BindView(R.id.tv_bmi_result)
    TextView tvBmiResult;
    
    @BindView(R.id.tv_bmi_category)
    TextView tvBmiCategory;
    
    @BindView(R.id.tv_bmi_suggestion)
    TextView tvBmiSuggestion;
    
    // 当前单位系统（true = 公制，false = 英制）
    private boolean metric = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_calculator);
        // Must follow setContentView, since binding looks up the views of that layout.
        ButterKnife.bind(this);
        
        // 初始化顶部栏
        initTopBar();
    }
    
    /**
     * 初始化顶部导航栏
     */
    private void initTopBar() {
        topBar.setTitle("BMI计算器");
        topBar.addLeftImageButton(R.mipmap.icon_back_white,
                R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 公制单位点击事件
     */
    @OnClick
    public void onMetricClick() {
        // Only the flag changes; numbers already typed are not converted and are read in the new
        // unit at the next calculation.
        metric = true;
        refreshUnits();
    }
    
    /**
     * 英制单位点击事件
     */
    @OnClick
    public void onImperialClick() {
        metric = false;
        refreshUnits();
    }
    
    /**
     * 单位切换后的回调，当前无操作
     */
    private void refreshUnits() {
    }
    
    /**
     * 计算BMI：体重(kg) / (身高(m))^2
     */
    private double calculateBmi(double height, double weight) {
        // Height in meters, weight in kilograms: 1.75 m and 70 kg give 70 / 3.0625, about 22.86.
        return weight / (height * height);
    }
    
    /**
     * 计算按钮点击事件
     */
    @OnClick
    public void onCalculateClick() {
        // 获取输入值
        String heightStr = etHeight.getText().toString();
        String weightStr = etWeight.getText().toString();
        
        // Whitespace-only text passes this check but fails in parseDouble and ends at the
        // invalid-number message.
        if (heightStr.isEmpty() || weightStr.isEmpty()) {
            showMessage("请输入身高和体重");
            return;
        }
        
        try {
            double height = Double.parseDouble(heightStr); // 米或英寸
            double weight = Double.parseDouble(weightStr); // 千克或磅
            
            // Zero and negative values are turned away here, which also keeps calculateBmi from
            // dividing by zero.
            if (height <= 0 || weight <= 0) {
                showMessage("身高和体重必须大于0");
                return;
            }
            
            // 如果是英制，转换为公制（英寸转米，磅转千克）
            if (!metric) {
                // E.g. 69 in and 154 lb become 1.7526 m and 69.853 kg, a BMI of about 22.74.
                height = height * 0.0254;   // 英寸转米
                weight = weight * 0.453592; // 磅转千克
            }
            
            double bmi = calculateBmi(height, weight);
            
            // 显示结果
            showResult(bmi);
        } catch (NumberFormatException e) {
            showMessage("请输入有效的数值");
        }
    }
    
    /**
     * 显示BMI计算结果
     * @param bmi 计算出的BMI值
     */
    private void showResult(double bmi) {
        // 设置BMI值
        tvBmiResult.setText(String.format("%.2f", bmi));
        
        // 根据BMI值判断体重状态并设置相应的文本和颜色
        if (bmi < 18.5) {
            // Bands are tested in order with inclusive lower bounds: under 18.5, 18.5 to under 24,
            // 24 to under 28, then 28 and up; 22.86 is 体重正常 and exactly 24.0 is 超重.
            tvBmiCategory.setText("体重过轻");
            tvBmiCategory.setTextColor(0xFF4A90E2); // 蓝色
            tvBmiSuggestion.setText("建议：适当增加营养摄入，保持均衡饮食，增加适量运动以增强体质。");
        } else if (bmi >= 18.5 && bmi < 24) {
            tvBmiCategory.setText("体重正常");
            tvBmiCategory.setTextColor(0xFF4CAF50); // 绿色
            tvBmiSuggestion.setText("建议：保持健康的生活方式，均衡饮食，定期运动，维持理想体重。");
        } else if (bmi >= 24 && bmi < 28) {
            tvBmiCategory.setText("超重");
            tvBmiCategory.setTextColor(0xFFFFC107); // 黄色
            tvBmiSuggestion.setText("建议：控制饮食，减少高热量食物摄入，增加有氧运动，逐步减轻体重。");
        } else {
            tvBmiCategory.setText("肥胖");
            tvBmiCategory.setTextColor(0xFFF44336); // 红色
            tvBmiSuggestion.setText("建议：制定科学的减重计划，控制饮食热量，增加运动量，必要时咨询医生或营养师。");
        }
    }
    
    /**
     * 显示提示信息
     * @param message 提示内容
     */
    private void showMessage(String message) {
        // 创建简单的模态对话框显示消息
        final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(message)
                .create();
        // The Handler made below binds to the calling thread's looper, the main one in these click
        // handlers.
        dialog.show();
        
        // 2秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }
}
