/*
 * Connects a PdfToImageActivity to its inflated layout. Each required view is looked up by id
 * inside source, checked against its field type and stored on the target. The select and save
 * views also get click listeners that call onSelectPdfClick and onSaveClick. All the work happens
 * in the constructor, so the target's fields are usable as soon as it returns.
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

public class PdfToImageActivity_ViewBinding implements Unbinder {
    /**
     * The two views that received click listeners, kept for the life of this binding.
     */
    private View selectPdfView;
    private View saveView;

    public PdfToImageActivity_ViewBinding(PdfToImageActivity target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        // The description names both the field and the click method, so a failed lookup reports
        // which binding broke. The single found view then feeds the cast, this field and the
        // listener.
        View view = Utils.findRequiredView(source, R.id.tv_select_pdf, "field 'tvSelectPdf' and method 'onSelectPdfClick'");
        target.tvSelectPdf = Utils.castView(view, R.id.tv_select_pdf, "field 'tvSelectPdf'", TextView.class);
        selectPdfView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectPdfClick();
            }
        });
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSaveClick'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
