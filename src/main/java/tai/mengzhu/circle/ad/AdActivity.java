package tai.mengzhu.circle.ad;

import android.widget.FrameLayout;

/**
 * A screen with ad slots. No ad SDK is part of the app, so the slots stay empty.
 */
public abstract class AdActivity extends BaseActivity {
    protected void loadAd(FrameLayout container, FrameLayout container2) {
    }
}
