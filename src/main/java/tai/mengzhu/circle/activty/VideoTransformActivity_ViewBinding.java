/*
 * Binds the activity's views by id and connects six clickable views to its click handlers. The
 * constructor looks up each view in source, casts it to the field's type and assigns it to the
 * target. It fails with the quoted field or method description if an id is absent or the view has
 * another type. The clickable views are also kept in fields, but unbind does nothing with them.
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

public class VideoTransformActivity_ViewBinding implements Unbinder {
  /**
   * References to the six views given click listeners; unbind leaves them set.
   */
  private View selectVideoView;

  private View targetFormatView;

  private View startView;

  private View cancelView;

  private View saveView;

  private View shareView;

  /**
   * source must already contain the activity's layout, since each lookup requires its id to be
   * present.
   */
  public VideoTransformActivity_ViewBinding(VideoTransformActivity target, View source) {
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_select_video, "field 'tvSelectVideo' and method 'onSelectVideoClick'");
    target.tvSelectVideo = Utils.castView(view, R.id.tv_select_video, "field 'tvSelectVideo'", TextView.class);
    selectVideoView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // dispatched, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectVideoClick();
      }
    });
    target.tvVideoInfo = Utils.findRequiredViewAsType(source, R.id.tv_video_info, "field 'tvVideoInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_target_format, "field 'tvTargetFormat' and method 'onTargetFormatClick'");
    target.tvTargetFormat = Utils.castView(view, R.id.tv_target_format, "field 'tvTargetFormat'", TextView.class);
    targetFormatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTargetFormatClick();
      }
    });
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    // Start, cancel, save and share follow the same steps: look up, cast, store, then wire to the
    // matching click method.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onStartClick'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSaveClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onShareClick'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", Button.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  /**
   * Does nothing, so neither the activity's fields nor the listeners are cleared.
   */
  @Override
  public void unbind() {
  }
}
