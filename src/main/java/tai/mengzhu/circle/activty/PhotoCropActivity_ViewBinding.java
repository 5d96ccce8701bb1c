/*
 * Binds the layout's views into PhotoCropActivity's fields and routes clicks on the save and
 * reselect views to onSaveClick and onReselectClick. The constructor does every lookup and all the
 * wiring, while unbind only detaches the two click listeners and drops the references kept for
 * that.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * PhotoCropActivity 绑定类
 */
public class PhotoCropActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can remove the listeners.
     */
    private View viewSave;
    private View viewReselect;
    
    public PhotoCropActivity_ViewBinding(final PhotoCropActivity target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.ivOriginal = Utils.findRequiredViewAsType(source, R.id.iv_original, "field 'ivOriginal'", ImageView.class);
        target.rgCropRatio = Utils.findRequiredViewAsType(source, R.id.rg_crop_ratio, "field 'rgCropRatio'", RadioGroup.class);
        target.ivCropPreview = Utils.findRequiredViewAsType(source, R.id.iv_crop_preview, "field 'ivCropPreview'", ImageView.class);
        // findRequiredView fails with the given description if the id is missing, and castView
        // checks the type. The same view serves both the tvSave field and the save click.
        View view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onSaveClick'");
        target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        viewSave = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // which keeps a quick double tap from starting two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.tv_reselect, "method 'onReselectClick'");
        viewReselect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReselectClick();
            }
        });
    }

    @Override
    public void unbind() {
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewReselect.setOnClickListener(null);
        viewReselect = null;
    }
}
