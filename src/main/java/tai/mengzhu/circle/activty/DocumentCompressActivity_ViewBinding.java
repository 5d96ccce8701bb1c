/*
 * Binds the activity's views and click methods by id when it is built with the activity and its
 * root view. Every lookup is required, so a missing id or wrong view type throws while the screen
 * is being set up. Each of the three buttons gets a DebouncingOnClickListener that forwards to the
 * matching activity method and drops clicks arriving in quick succession.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class DocumentCompressActivity_ViewBinding implements Unbinder {
  /**
   * Kept for the lifetime of this binding. unbind is empty, so neither these nor the activity's
   * fields are cleared.
   */
  private View selectDocumentsView;
  private View compressView;
  private View cancelView;
  
  public DocumentCompressActivity_ViewBinding(DocumentCompressActivity target, View view) {
    target.topBar = Utils.findRequiredViewAsType(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.tvSelectedFiles = Utils.findRequiredViewAsType(view, R.id.tv_selected_files, "field 'tvSelectedFiles'", TextView.class);
    target.pbProgress = Utils.findRequiredViewAsType(view, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(view, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    
    // The view is looked up once and then cast, because it serves both a field and a click method.
    // The description string names both for the error message.
    View selectDocumentsButton = Utils.findRequiredView(view, R.id.btn_select_documents, "field 'btnSelectDocuments' and method 'onSelectDocumentsClick'");
    target.btnSelectDocuments = Utils.castView(selectDocumentsButton, R.id.btn_select_documents, "field 'btnSelectDocuments'", Button.class);
    selectDocumentsView = selectDocumentsButton;
    selectDocumentsButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDocumentsClick();
      }
    });
    
    View compressButton = Utils.findRequiredView(view, R.id.btn_compress, "field 'btnCompress' and method 'onCompressClick'");
    target.btnCompress = Utils.castView(compressButton, R.id.btn_compress, "field 'btnCompress'", Button.class);
    compressView = compressButton;
    compressButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompressClick();
      }
    });
    
    View cancelButton = Utils.findRequiredView(view, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(cancelButton, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    cancelView = cancelButton;
    cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  /**
   * No fields or listeners are released here.
   */
  @Override
  public void unbind() {
  }
}
