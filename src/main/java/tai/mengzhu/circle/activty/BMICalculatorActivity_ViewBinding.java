package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c_2;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class BMICalculatorActivity_ViewBinding implements Unbinder {

    public BMICalculatorActivity_ViewBinding(BMICalculatorActivity target, View source) {
        target.topBar = c_2.d(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.etHeight = c_2.d(source, R.id.et_height, "field 'etHeight'", EditText.class);
        target.etWeight = c_2.d(source, R.id.et_weight, "field 'etWeight'", EditText.class);
        target.tvBmiResult = c_2.d(source, R.id.tv_bmi_result, "field 'tvBmiResult'", TextView.class);
        target.tvBmiCategory = c_2.d(source, R.id.tv_bmi_category, "field 'tvBmiCategory'", TextView.class);
        target.tvBmiSuggestion = c_2.d(source, R.id.tv_bmi_suggestion, "field 'tvBmiSuggestion'", TextView.class);
        View view = c_2.c(source, R.id.btn_calculate, "method 'onCalculateClick'");
        btnCalculate = view;
        view.setOnClickListener(new b(){
            @Override
            public void a(View v) {
                target.onCalculateClick();
            }
        });
        view = c_2.c(source, R.id.radio_metric, "method 'onMetricClick'");
        radioMetric = view;
        view.setOnClickListener(new b(){
            @Override
            public void a(View v) {
                target.onMetricClick();
            }
        });
        view = c_2.c(source, R.id.radio_imperial, "method 'onImperialClick'");
        radioImperial = view;
        view.setOnClickListener(new b(){
            @Override
            public void a(View v) {
                target.onImperialClick();
            }
        });
    }

    @Override
    public void unbind() {
    }

    private View btnCalculate;

    private View radioMetric;

    private View radioImperial;
}
