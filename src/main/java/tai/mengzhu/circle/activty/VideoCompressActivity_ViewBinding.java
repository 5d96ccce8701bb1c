/*
 * Connects VideoCompressActivity's view fields to its layout and sends taps on sixteen clickable
 * views to the activity's handlers, then reverses all of it on unbind. Plain fields are only
 * looked up. Clickable ones are looked up, cast into their field, remembered in a private field
 * and given a debouncing click listener. Each option group shares one handler, which receives the
 * tapped TextView so the activity can tell which option was chosen. unbind clears the twenty-two
 * activity fields and every stored listener, and it may run only once.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Implements ButterKnife's Unbinder, so the owner releases all bindings with a single unbind call.
 */
public class VideoCompressActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null; a repeated unbind is detected from that null.
   */
  private VideoCompressActivity target;

  /**
   * Each clickable view is kept here so that unbind can reach it and remove its listener, even
   * after the matching activity field has been set to null.
   */
  private View selectVideoView;
  private View res1080pView;
  private View res720pView;
  private View res480pView;
  private View bitrateHighView;
  private View bitrateMediumView;
  private View bitrateLowView;
  private View fps24View;
  private View fps30View;
  private View qualityLowView;
  private View qualityMediumView;
  private View qualityHighView;
  private View formatMp4View;
  private View formatAviView;
  private View compressView;
  private View saveView;

  /**
   * source is the root view searched by id. Every lookup is required, so a missing id or a view of
   * an incompatible class throws during construction, and the quoted field and method names go
   * into the message.
   */
  public VideoCompressActivity_ViewBinding(VideoCompressActivity target, View source) {
    this.target = target;
    // The top bar is only assigned and gets no click binding.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);

 // The local view is reused for each clickable view. For each one it is looked up, cast into
 // the activity field, stored in its own field, and then given its listener.
 View view=Utils.findRequiredView(source, R.id.tv_select_video, "field 'tvSelectVideo' and method 'onSelectVideoClick'");
// castView narrows the found view to a TextView for the field, while the untyped reference is the
// one stored and given the listener.
target.tvSelectVideo = Utils.castView(view, R.id.tv_select_video, "field 'tvSelectVideo'", TextView.class);
    selectVideoView = view;
    // Select-video calls a handler with no argument. The debouncing wrapper drops taps that come
    // in before it re-arms after a handled tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onSelectVideoClick();
      }
    });

// The options container and the original-video list are not clickable, so no reference to them is
// kept for unbind.
target.llCompressOptions = Utils.findRequiredViewAsType(source, R.id.ll_compress_options, "field 'llCompressOptions'", LinearLayout.class);

target.rvOriginalVideos = Utils.findRequiredViewAsType(source, R.id.rv_original_videos, "field 'rvOriginalVideos'", RecyclerView.class);

 // The three resolution views share onResolutionClick, and each passes itself, so the handler
 // works out the choice from which TextView arrives.
 view=Utils.findRequiredView(source, R.id.tv_res_1080p, "field 'tvRes1080p' and method 'onResolutionClick'");
target.tvRes1080p = Utils.castView(view, R.id.tv_res_1080p, "field 'tvRes1080p'", TextView.class);
    res1080pView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        // castParam casts the clicked view to the handler's TextView parameter. The other
        // arguments describe the call site for the error message if the cast fails.
        target.onResolutionClick(Utils.castParam(v, "doClick", 0, "onResolutionClick", 0, TextView.class));
      }
    });

 // Same pattern as 1080p: field, stored reference and a shared resolution handler.
 view=Utils.findRequiredView(source, R.id.tv_res_720p, "field 'tvRes720p' and method 'onResolutionClick'");
target.tvRes720p = Utils.castView(view, R.id.tv_res_720p, "field 'tvRes720p'", TextView.class);
    res720pView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onResolutionClick(Utils.castParam(v, "doClick", 0, "onResolutionClick", 0, TextView.class));
      }
    });

 // Last of the three resolution options; it also calls onResolutionClick with itself.
 view=Utils.findRequiredView(source, R.id.tv_res_480p, "field 'tvRes480p' and method 'onResolutionClick'");
target.tvRes480p = Utils.castView(view, R.id.tv_res_480p, "field 'tvRes480p'", TextView.class);
    res480pView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onResolutionClick(Utils.castParam(v, "doClick", 0, "onResolutionClick", 0, TextView.class));
      }
    });

 // The bitrate group repeats the resolution pattern: high, medium and low all call onBitrateClick
 // with the tapped view.
 view=Utils.findRequiredView(source, R.id.tv_bitrate_high, "field 'tvBitrateHigh' and method 'onBitrateClick'");
target.tvBitrateHigh = Utils.castView(view, R.id.tv_bitrate_high, "field 'tvBitrateHigh'", TextView.class);
    bitrateHighView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onBitrateClick(Utils.castParam(v, "doClick", 0, "onBitrateClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_bitrate_medium, "field 'tvBitrateMedium' and method 'onBitrateClick'");
target.tvBitrateMedium = Utils.castView(view, R.id.tv_bitrate_medium, "field 'tvBitrateMedium'", TextView.class);
    bitrateMediumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onBitrateClick(Utils.castParam(v, "doClick", 0, "onBitrateClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_bitrate_low, "field 'tvBitrateLow' and method 'onBitrateClick'");
target.tvBitrateLow = Utils.castView(view, R.id.tv_bitrate_low, "field 'tvBitrateLow'", TextView.class);
    bitrateLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onBitrateClick(Utils.castParam(v, "doClick", 0, "onBitrateClick", 0, TextView.class));
      }
    });

 // Only two frame-rate options, 24 and 30, are bound, and both call onFramerateClick.
 view=Utils.findRequiredView(source, R.id.tv_fps_24, "field 'tvFps24' and method 'onFramerateClick'");
target.tvFps24 = Utils.castView(view, R.id.tv_fps_24, "field 'tvFps24'", TextView.class);
    fps24View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onFramerateClick(Utils.castParam(v, "doClick", 0, "onFramerateClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_fps_30, "field 'tvFps30' and method 'onFramerateClick'");
target.tvFps30 = Utils.castView(view, R.id.tv_fps_30, "field 'tvFps30'", TextView.class);
    fps30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onFramerateClick(Utils.castParam(v, "doClick", 0, "onFramerateClick", 0, TextView.class));
      }
    });

 // The quality group binds low, medium and high to onQualityClick, each passing its own TextView.
 view=Utils.findRequiredView(source, R.id.tv_quality_low, "field 'tvQualityLow' and method 'onQualityClick'");
target.tvQualityLow = Utils.castView(view, R.id.tv_quality_low, "field 'tvQualityLow'", TextView.class);
    qualityLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onQualityClick(Utils.castParam(v, "doClick", 0, "onQualityClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_quality_medium, "field 'tvQualityMedium' and method 'onQualityClick'");
target.tvQualityMedium = Utils.castView(view, R.id.tv_quality_medium, "field 'tvQualityMedium'", TextView.class);
    qualityMediumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onQualityClick(Utils.castParam(v, "doClick", 0, "onQualityClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_quality_high, "field 'tvQualityHigh' and method 'onQualityClick'");
target.tvQualityHigh = Utils.castView(view, R.id.tv_quality_high, "field 'tvQualityHigh'", TextView.class);
    qualityHighView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onQualityClick(Utils.castParam(v, "doClick", 0, "onQualityClick", 0, TextView.class));
      }
    });

 // The two format options, MP4 and AVI, share onFormatClick.
 view=Utils.findRequiredView(source, R.id.tv_format_mp4, "field 'tvFormatMp4' and method 'onFormatClick'");
target.tvFormatMp4 = Utils.castView(view, R.id.tv_format_mp4, "field 'tvFormatMp4'", TextView.class);
    formatMp4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onFormatClick(Utils.castParam(v, "doClick", 0, "onFormatClick", 0, TextView.class));
      }
    });

 view=Utils.findRequiredView(source, R.id.tv_format_avi, "field 'tvFormatAvi' and method 'onFormatClick'");
target.tvFormatAvi = Utils.castView(view, R.id.tv_format_avi, "field 'tvFormatAvi'", TextView.class);
    formatAviView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onFormatClick(Utils.castParam(v, "doClick", 0, "onFormatClick", 0, TextView.class));
      }
    });

 // Compress, like select-video and save, calls a handler with no argument, so the tapped view is
 // not passed on.
 view=Utils.findRequiredView(source, R.id.tv_compress, "field 'tvCompress' and method 'onCompressButtonClick'");
target.tvCompress = Utils.castView(view, R.id.tv_compress, "field 'tvCompress'", TextView.class);
    compressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onCompressButtonClick();
      }
    });

// The progress bar, the progress text and the compressed-video list are display-only fields with
// no listeners.
target.pbCompress = Utils.findRequiredViewAsType(source, R.id.pb_compress, "field 'pbCompress'", ProgressBar.class);

target.tvCompressProgress = Utils.findRequiredViewAsType(source, R.id.tv_compress_progress, "field 'tvCompressProgress'", TextView.class);

target.rvCompressedVideos = Utils.findRequiredViewAsType(source, R.id.rv_compressed_videos, "field 'rvCompressedVideos'", RecyclerView.class);

 // Save is the last clickable binding, and its stored view is the sixteenth reference that unbind
 // clears.
 view=Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSaveClick'");
target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
       public void doClick(View v) {
        target.onSaveClick();
      }
    });
  }

  /**
   * Reverses the constructor. The bound fields are nulled first, then each stored clickable view
   * loses its listener and its reference.
   */
  @Override
  public void unbind() {
    VideoCompressActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the activity reachable for the rest of this method after the field has
    // been cleared.
    this.target = null;
// All twenty-two bound fields are nulled, the clickable ones included, so the activity keeps no
// views. Nulling a field does not remove a listener; the blocks below do that.
target.topbar = null;
target.tvSelectVideo = null;
target.llCompressOptions = null;
target.rvOriginalVideos = null;
target.tvRes1080p = null;
target.tvRes720p = null;
target.tvRes480p = null;
target.tvBitrateHigh = null;
target.tvBitrateMedium = null;
target.tvBitrateLow = null;
target.tvFps24 = null;
target.tvFps30 = null;
target.tvQualityLow = null;
target.tvQualityMedium = null;
target.tvQualityHigh = null;
target.tvFormatMp4 = null;
target.tvFormatAvi = null;
target.tvCompress = null;
target.pbCompress = null;
target.tvCompressProgress = null;
target.rvCompressedVideos = null;
target.tvSave = null;

// Every stored view was set when construction completed, so on the single allowed unbind each of
// these blocks runs. Removing the listener drops the view's reference to the activity through the
// click handler.
if (selectVideoView != null) {
      selectVideoView.setOnClickListener(null);
      selectVideoView=null;
    }

if (res1080pView != null) {
      res1080pView.setOnClickListener(null);
      res1080pView=null;
    }

if (res720pView != null) {
      res720pView.setOnClickListener(null);
      res720pView=null;
    }

if (res480pView != null) {
      res480pView.setOnClickListener(null);
      res480pView=null;
    }

// The bitrate, frame-rate, quality and format views are released the same way as the resolution
// views above.
if (bitrateHighView != null) {
      bitrateHighView.setOnClickListener(null);
      bitrateHighView=null;
    }

if (bitrateMediumView != null) {
      bitrateMediumView.setOnClickListener(null);
      bitrateMediumView=null;
    }

if (bitrateLowView != null) {
      bitrateLowView.setOnClickListener(null);
      bitrateLowView=null;
    }

if (fps24View != null) {
      fps24View.setOnClickListener(null);
      fps24View=null;
    }

if (fps30View != null) {
      fps30View.setOnClickListener(null);
      fps30View=null;
    }

if (qualityLowView != null) {
      qualityLowView.setOnClickListener(null);
      qualityLowView=null;
    }

if (qualityMediumView != null) {
      qualityMediumView.setOnClickListener(null);
      qualityMediumView=null;
    }

if (qualityHighView != null) {
      qualityHighView.setOnClickListener(null);
      qualityHighView=null;
    }

if (formatMp4View != null) {
      formatMp4View.setOnClickListener(null);
      formatMp4View=null;
    }

if (formatAviView != null) {
      formatAviView.setOnClickListener(null);
      formatAviView=null;
    }

// The compress and save buttons are released last, which leaves every stored reference null.
if (compressView != null) {
      compressView.setOnClickListener(null);
      compressView=null;
    }

if (saveView != null) {
      saveView.setOnClickListener(null);
      saveView=null;
    }
  }
}
