/*
 * Attaches a PhoneCleanActivity to its inflated layout inside the constructor. Each view is found
 * by id within source, checked against the target field's type and assigned. The three action
 * buttons get listeners that call the matching click handler on the target. A lookup that finds no
 * view, or a view of the wrong type, fails with an error that names the field from its description
 * string.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PhoneCleanActivity_ViewBinding implements Unbinder {
    /**
     * The three views that received click listeners, kept for the life of this binding.
     */
    private View cleanCacheView;
    private View cleanBgProcessesView;
    private View analyzeStorageView;

    public PhoneCleanActivity_ViewBinding(PhoneCleanActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.tvStorageInfo = Utils.findRequiredViewAsType(source, R.id.tv_storage_info, "field 'tvStorageInfo'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.btn_clean_cache, "field 'btnCleanCache' and method 'onCleanCacheClick'");
        target.btnCleanCache = Utils.castView(view, R.id.btn_clean_cache, "field 'btnCleanCache'", Button.class);
        cleanCacheView = view;
        // DebouncingOnClickListener drops a tap that arrives before the previous one has been
        // handled, so rapid taps do not start a burst of tasks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCleanCacheClick();
            }
        });
        // Separate locals view2 and view3 keep each listener wired to the view found in its own
        // lookup.
        View view2 = Utils.findRequiredView(source, R.id.btn_clean_bg_processes, "field 'btnCleanBgProcesses' and method 'onCleanBgProcessesClick'");
        target.btnCleanBgProcesses = Utils.castView(view2, R.id.btn_clean_bg_processes, "field 'btnCleanBgProcesses'", Button.class);
        cleanBgProcessesView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCleanBgProcessesClick();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.btn_analyze_storage, "field 'btnAnalyzeStorage' and method 'onAnalyzeStorageClick'");
        target.btnAnalyzeStorage = Utils.castView(view3, R.id.btn_analyze_storage, "field 'btnAnalyzeStorage'", Button.class);
        analyzeStorageView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAnalyzeStorageClick();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tvCleanProgress = Utils.findRequiredViewAsType(source, R.id.tv_clean_progress, "field 'tvCleanProgress'", TextView.class);
        target.llCleanControls = Utils.findRequiredViewAsType(source, R.id.ll_clean_controls, "field 'llCleanControls'", LinearLayout.class);
        // emptyView is declared as a plain View, so it needs no cast step.
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    }

    @Override
    public void unbind() {
    }
}
