/*
 * Wires ImageCompressActivity's bound fields and click methods to the views found in source. Each
 * field is looked up by id and cast to its declared type. Three clickable text views get debounced
 * listeners that call onSelectImageClick, onCompressClick and onSaveClick. The Utils lookup
 * helpers throw when a required view is missing or has the wrong type, naming the field in the
 * message.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Assigns the activity's package-private fields directly, which works because both classes share a
 * package.
 */
public class ImageCompressActivity_ViewBinding implements Unbinder {
    /**
     * The views that received click listeners, kept by the binding instance.
     */
    private View viewSelectImage;
    private View viewCompress;
    private View viewSave;

    /**
     * All lookups run once, at construction, against the given root view.
     */
    public ImageCompressActivity_ViewBinding(ImageCompressActivity target, View source) {
        View view;
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.ivOriginal = Utils.findRequiredViewAsType(source, R.id.iv_original, "field 'ivOriginal'", ImageView.class);
        target.tvOriginalSize = Utils.findRequiredViewAsType(source, R.id.tv_original_size, "field 'tvOriginalSize'", TextView.class);
        target.ivCompressed = Utils.findRequiredViewAsType(source, R.id.iv_compressed, "field 'ivCompressed'", ImageView.class);
        target.tvCompressedSize = Utils.findRequiredViewAsType(source, R.id.tv_compressed_size, "field 'tvCompressedSize'", TextView.class);
        target.tvCompressRatio = Utils.findRequiredViewAsType(source, R.id.tv_compress_ratio, "field 'tvCompressRatio'", TextView.class);
        // The view is fetched untyped first because it serves both the field cast and the listener
        // registration.
        view = Utils.findRequiredView(source, R.id.tv_select_image, "field 'tvSelectImage' and method 'onSelectImageClick'");
        target.tvSelectImage = Utils.castView(view, R.id.tv_select_image, "field 'tvSelectImage'", TextView.class);
        viewSelectImage = view;
        // ButterKnife's debouncing listener drops clicks that arrive before the previous one has
        // been handled, so a double tap calls the method once.
        viewSelectImage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSelectImageClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_compress, "field 'tvCompress' and method 'onCompressClick'");
        target.tvCompress = Utils.castView(view, R.id.tv_compress, "field 'tvCompress'", TextView.class);
        viewCompress = view;
        viewCompress.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCompressClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSaveClick'");
        target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        viewSave = view;
        viewSave.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSaveClick();
            }
        });
        // An ordinary field lookup; it has no click handler.
        target.llCompressOptions = Utils.findRequiredViewAsType(source, R.id.ll_compress_options, "field 'llCompressOptions'", LinearLayout.class);
    }

    public void unbind() {
    }
}
