/*
 * Connects PhotoFilterActivity's view fields and click handlers to its inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it. It
 * then attaches debouncing click listeners that call onSaveClick, onPreviewClick and
 * onReselectClick. A missing id makes the lookup throw, with a message naming the field or method.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicImageView;

public class PhotoFilterActivity_ViewBinding implements Unbinder {
  /**
   * The save, preview and reselect views get click listeners, and the binder keeps a reference to
   * each one.
   */
  private View saveView;

  private View previewView;

  private View reselectView;

  public PhotoFilterActivity_ViewBinding(final PhotoFilterActivity target, View source) {
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.magicImageView = Utils.findRequiredViewAsType(source, R.id.magic_image_view, "field 'magicImageView'", MagicImageView.class);
    target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSaveClick'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    saveView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview, "field 'ivPreview' and method 'onPreviewClick'");
    target.ivPreview = Utils.castView(view, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewClick();
      }
    });
    // tv_reselect only has a click handler, with no field.
    view = Utils.findRequiredView(source, R.id.tv_reselect, "method 'onReselectClick'");
    reselectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReselectClick();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
