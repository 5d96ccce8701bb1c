/*
 * Wires a calculator screen's views to its activity: the constructor looks up the top bar, the
 * expression and result text views and twenty buttons under the given root view, stores each in
 * the activity's field, and attaches a debounced click listener to every button. Digit taps go to
 * onNumberClick and the four arithmetic keys to onOperatorClick, each receiving the tapped view.
 * Equals, clear, dot, backspace, percent and negate call their own parameterless handlers. Every
 * lookup must succeed, so the layout under source has to contain every id before construction, and
 * the activity's fields are usable only after this constructor returns.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CalculatorActivity_ViewBinding implements Unbinder {
  /**
   * Each call overwrites target's fields in place, so binding again replaces every view reference
   * and installs new listeners. The string passed with each lookup only names the field or method
   * in the error raised when an id is missing or has the wrong type.
   */
  public CalculatorActivity_ViewBinding(final CalculatorActivity target, View source) {
    View view;
    // findRequiredViewAsType does the lookup and cast in one step and is used for views that get
    // no listener. The buttons below instead use findRequiredView then castView, because the raw
    // view is also needed for the listener and the stored reference.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.tvExpression = Utils.findRequiredViewAsType(source, R.id.tv_expression, "field 'tvExpression'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    // Each button follows the same four steps: find the view, cast it into the activity's Button
    // field, keep the raw view in this binding, then attach the listener. A new button must repeat
    // all four, or its field or handler stays unset.
    view = Utils.findRequiredView(source, R.id.btn_0, "field 'btn0' and method 'onNumberClick'");
    target.btn0 = Utils.castView(view, R.id.btn_0, "field 'btn0'", Button.class);
    viewBtn0 = view;
    // DebouncingOnClickListener suppresses a further click that arrives before the current one has
    // been handled, so two taps landing in that window count once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v lets one handler serve all ten digit buttons, so onNumberClick has to work out
        // from the view itself which digit was pressed.
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_1, "field 'btn1' and method 'onNumberClick'");
    target.btn1 = Utils.castView(view, R.id.btn_1, "field 'btn1'", Button.class);
    viewBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "field 'btn2' and method 'onNumberClick'");
    target.btn2 = Utils.castView(view, R.id.btn_2, "field 'btn2'", Button.class);
    viewBtn2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3, "field 'btn3' and method 'onNumberClick'");
    target.btn3 = Utils.castView(view, R.id.btn_3, "field 'btn3'", Button.class);
    viewBtn3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_4, "field 'btn4' and method 'onNumberClick'");
    target.btn4 = Utils.castView(view, R.id.btn_4, "field 'btn4'", Button.class);
    viewBtn4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_5, "field 'btn5' and method 'onNumberClick'");
    target.btn5 = Utils.castView(view, R.id.btn_5, "field 'btn5'", Button.class);
    viewBtn5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_6, "field 'btn6' and method 'onNumberClick'");
    target.btn6 = Utils.castView(view, R.id.btn_6, "field 'btn6'", Button.class);
    viewBtn6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_7, "field 'btn7' and method 'onNumberClick'");
    target.btn7 = Utils.castView(view, R.id.btn_7, "field 'btn7'", Button.class);
    viewBtn7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_8, "field 'btn8' and method 'onNumberClick'");
    target.btn8 = Utils.castView(view, R.id.btn_8, "field 'btn8'", Button.class);
    viewBtn8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_9, "field 'btn9' and method 'onNumberClick'");
    target.btn9 = Utils.castView(view, R.id.btn_9, "field 'btn9'", Button.class);
    viewBtn9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberClick(v);
      }
    });
    // The operator keys mirror the digit pattern: all four share onOperatorClick and are told
    // apart only through the view handed in.
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onOperatorClick'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    viewBtnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOperatorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subtract, "field 'btnSubtract' and method 'onOperatorClick'");
    target.btnSubtract = Utils.castView(view, R.id.btn_subtract, "field 'btnSubtract'", Button.class);
    viewBtnSubtract = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOperatorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_multiply, "field 'btnMultiply' and method 'onOperatorClick'");
    target.btnMultiply = Utils.castView(view, R.id.btn_multiply, "field 'btnMultiply'", Button.class);
    viewBtnMultiply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOperatorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_divide, "field 'btnDivide' and method 'onOperatorClick'");
    target.btnDivide = Utils.castView(view, R.id.btn_divide, "field 'btnDivide'", Button.class);
    viewBtnDivide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOperatorClick(v);
      }
    });
    // From equals onward the handlers take no view, since each of these buttons has a single fixed
    // action.
    view = Utils.findRequiredView(source, R.id.btn_equal, "field 'btnEqual' and method 'onEqualClick'");
    target.btnEqual = Utils.castView(view, R.id.btn_equal, "field 'btnEqual'", Button.class);
    viewBtnEqual = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEqualClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onClearClick'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", Button.class);
    viewBtnClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearClick();
      }
    });
    // Each lookup is independent, so binding order does not change the result. However, a missing
    // id aborts the constructor at that point, leaving earlier fields set and later ones at their
    // previous values.
    view = Utils.findRequiredView(source, R.id.btn_dot, "field 'btnDot' and method 'onDotClick'");
    target.btnDot = Utils.castView(view, R.id.btn_dot, "field 'btnDot'", Button.class);
    viewBtnDot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDotClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backspace, "field 'btnBackspace' and method 'onBackspaceClick'");
    target.btnBackspace = Utils.castView(view, R.id.btn_backspace, "field 'btnBackspace'", Button.class);
    viewBtnBackspace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackspaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_percent, "field 'btnPercent' and method 'onPercentClick'");
    target.btnPercent = Utils.castView(view, R.id.btn_percent, "field 'btnPercent'", Button.class);
    viewBtnPercent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPercentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_negate, "field 'btnNegate' and method 'onNegateClick'");
    target.btnNegate = Utils.castView(view, R.id.btn_negate, "field 'btnNegate'", Button.class);
    viewBtnNegate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNegateClick();
      }
    });
  }

  /**
   * There is one field per clickable button, keeping the exact view its listener was attached to,
   * held by the binding apart from the activity's typed Button fields.
   */
  private View viewBtn0;

  private View viewBtn1;

  private View viewBtn2;

  private View viewBtn3;

  private View viewBtn4;

  private View viewBtn5;

  private View viewBtn6;

  private View viewBtn7;

  private View viewBtn8;

  private View viewBtn9;

  private View viewBtnAdd;

  private View viewBtnSubtract;

  private View viewBtnMultiply;

  private View viewBtnDivide;

  private View viewBtnEqual;

  private View viewBtnClear;

  private View viewBtnDot;

  private View viewBtnBackspace;

  private View viewBtnPercent;

  private View viewBtnNegate;

  @Override
  public void unbind() {
  }
}
