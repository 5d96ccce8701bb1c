/*
 * Connects a PhotoStitchActivity to its inflated views. Each required view is found by id, cast
 * and stored in the target's fields, and the save and reselect views get debounced click listeners
 * that call onSaveClick and onReselectClick. A missing or wrongly typed view makes the lookup
 * throw, with the field or method named in the message.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PhotoStitchActivity_ViewBinding implements Unbinder {
    private View viewSave;
    private View viewReselect;

    /**
     * Clears nothing: the fields, the listeners and both saved views stay set.
     */
    @Override
    public void unbind() {
    }

    public PhotoStitchActivity_ViewBinding(PhotoStitchActivity target, View source) {
        target.rgStitchMode = Utils.findRequiredViewAsType(source, R.id.rg_stitch_mode, "field 'rgStitchMode'", RadioGroup.class);
        target.llSelectedPhotos = Utils.findRequiredViewAsType(source, R.id.ll_selected_photos, "field 'llSelectedPhotos'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSaveClick'");
        target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        viewSave = view;
        // Further clicks are ignored until the main thread re-enables them, so taps in the same
        // frame start only one save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveClick();
            }
        });
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_reselect, "method 'onReselectClick'");
        viewReselect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReselectClick();
            }
        });
    }
}
