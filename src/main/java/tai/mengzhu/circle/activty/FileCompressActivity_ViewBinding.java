/*
 * Binds the layout's views into FileCompressActivity's fields by id and routes clicks on the three
 * buttons to its handlers. Each required lookup fails with a message naming the field, and the
 * method where there is one, when the id is missing. Each listener is a DebouncingOnClickListener,
 * which drops a repeat click that arrives before the previous one has been handled.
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

public class FileCompressActivity_ViewBinding implements Unbinder {
  /**
   * The three clickable views, kept for the lifetime of this binding.
   */
  private View viewSelectFiles;
  private View viewCompress;
  private View viewCancel;

  public FileCompressActivity_ViewBinding(final FileCompressActivity target, View view) {
    target.topBar = Utils.findRequiredViewAsType(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.tvSelectedFiles = Utils.findRequiredViewAsType(view, R.id.tv_selected_files, "field 'tvSelectedFiles'", TextView.class);
    target.pbProgress = Utils.findRequiredViewAsType(view, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(view, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    View view1;
    // Each button is looked up once and serves both as the field and as the click target.
    view1 = Utils.findRequiredView(view, R.id.btn_select_files, "field 'btnSelectFiles' and method 'onSelectFilesClick'");
    target.btnSelectFiles = Utils.castView(view1, R.id.btn_select_files, "field 'btnSelectFiles'", Button.class);
    viewSelectFiles = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFilesClick();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.btn_compress, "field 'btnCompress' and method 'onCompressClick'");
    target.btnCompress = Utils.castView(view1, R.id.btn_compress, "field 'btnCompress'", Button.class);
    viewCompress = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompressClick();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view1, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewCancel = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  /**
   * Empty, so the fields and listeners stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
