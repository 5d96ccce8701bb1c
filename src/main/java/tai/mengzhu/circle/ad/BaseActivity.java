package tai.mengzhu.circle.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of the tool screens: sets getLayoutId()'s layout, binds ButterKnife and calls init(). No
 * ad SDK is part of the app, so showAd() shows none and goes straight on to onViewReady(), and
 * showBanner() shows nothing.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity activity;
    protected Context mContext;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    protected void showLoading(String message) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showErrorTip(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    protected void showNormalTip(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    protected void showAd() {
        onViewReady();
    }

    /**
     * Runs once the ad that showAd() would show has closed.
     */
    protected void onViewReady() {
    }

    protected void showBanner(FrameLayout container, ViewGroup banner) {
    }
}
