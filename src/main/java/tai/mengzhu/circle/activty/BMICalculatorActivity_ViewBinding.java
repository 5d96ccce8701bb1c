/*
 * Connects BMICalculatorActivity's fields and click handlers to views under the given root. The
 * constructor finds each required view, failing with an exception when an id is missing or has the
 * wrong type, stores the six typed views in the activity's package-visible fields, and attaches
 * debouncing listeners that forward the calculate, metric and imperial views to the matching
 * methods, keeping those three views in fields.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class BMICalculatorActivity_ViewBinding implements Unbinder {

    public BMICalculatorActivity_ViewBinding(BMICalculatorActivity target, View source) {
        // The quoted descriptions are used only in the exception message when a view is missing.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'etHeight'", EditText.class);
        target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'etWeight'", EditText.class);
        target.tvBmiResult = Utils.findRequiredViewAsType(source, R.id.tv_bmi_result, "field 'tvBmiResult'", TextView.class);
        target.tvBmiCategory = Utils.findRequiredViewAsType(source, R.id.tv_bmi_category, "field 'tvBmiCategory'", TextView.class);
        target.tvBmiSuggestion = Utils.findRequiredViewAsType(source, R.id.tv_bmi_suggestion, "field 'tvBmiSuggestion'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.btn_calculate, "method 'onCalculateClick'");
        btnCalculate = view;
        // Further clicks are ignored until a re-enable task posted after the first click runs, so
        // a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onCalculateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_metric, "method 'onMetricClick'");
        radioMetric = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
                target.onMetricClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_imperial, "method 'onImperialClick'");
        radioImperial = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v) {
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
