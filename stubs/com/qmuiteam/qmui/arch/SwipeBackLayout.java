/*
 * Stand-in for the SwipeBackLayout of QMUI's arch module (not served; the app's screens don't use
 * that module's swipe-back container): a plain layout, with no swipe-back to switch off.
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
