/*
 * Wires UnitConverterActivity's view fields and its convert-button click, and undoes that wiring
 * on unbind. The constructor looks up each view under the given root by id and assigns it into the
 * activity. It keeps the button so that unbind can later remove the button's listener. unbind may
 * run only once.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class UnitConverterActivity_ViewBinding implements Unbinder {
  private UnitConverterActivity target;

  private View btnConvertView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type, and the
   * quoted field name goes into the message, so a layout mismatch fails at bind time.
   */
  public UnitConverterActivity_ViewBinding(UnitConverterActivity target,View view) {
    this.target = target;
    target.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);

target.spinnerCategory = Utils.findRequiredViewAsType(view, R.id.spinner_category, "field 'spinnerCategory'", Spinner.class);

target.spinnerFromUnit = Utils.findRequiredViewAsType(view, R.id.spinner_from_unit, "field 'spinnerFromUnit'", Spinner.class);

target.spinnerToUnit = Utils.findRequiredViewAsType(view, R.id.spinner_to_unit, "field 'spinnerToUnit'", Spinner.class);

target.etInputValue = Utils.findRequiredViewAsType(view, R.id.et_input_value, "field 'etInputValue'", EditText.class);

target.tvResult = Utils.findRequiredViewAsType(view, R.id.tv_result, "field 'tvResult'", TextView.class);

    btnConvertView=Utils.findRequiredView(view, R.id.btn_convert, "method 'onConvertClick'");
// The debouncing listener ignores taps that arrive before it re-arms after a handled one, then
// calls the activity's handler.
btnConvertView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onConvertClick();
      }
    });
  }

  @Override
  public void unbind() {
    UnitConverterActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
target.topBar = null;
target.spinnerCategory = null;
target.spinnerFromUnit = null;
target.spinnerToUnit = null;
target.etInputValue = null;
target.tvResult = null;

// Removing the listener keeps the button from holding on to this binding and the activity.
if (btnConvertView != null) {
      btnConvertView.setOnClickListener(null);
      btnConvertView=null;
    }
  }
}
