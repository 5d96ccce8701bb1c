/*
 * Binds the dictionary screen's top bar, input field, search button and five result text views to
 * DictionaryActivity's fields under the given root, failing if any id is missing or of the wrong
 * type. Only the search button gets a debounced listener, and it calls onSearchClick.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class DictionaryActivity_ViewBinding implements Unbinder {
  public DictionaryActivity_ViewBinding(final DictionaryActivity target, View source) {
    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.etWord = Utils.findRequiredViewAsType(source, R.id.et_word, "field 'etWord'", EditText.class);
    // The button is found as a plain view first because the same view both fills btnSearch and
    // receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onSearchClick'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", Button.class);
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
    target.tvDefinition = Utils.findRequiredViewAsType(source, R.id.tv_definition, "field 'tvDefinition'", TextView.class);
    target.tvExample = Utils.findRequiredViewAsType(source, R.id.tv_example, "field 'tvExample'", TextView.class);
    target.tvSynonyms = Utils.findRequiredViewAsType(source, R.id.tv_synonyms, "field 'tvSynonyms'", TextView.class);
    target.tvAntonyms = Utils.findRequiredViewAsType(source, R.id.tv_antonyms, "field 'tvAntonyms'", TextView.class);
  }

  /**
   * Holds the view carrying the search listener, kept apart from the activity's typed field.
   */
  private View viewBtnSearch;

  @Override
  public void unbind() {
  }
}
