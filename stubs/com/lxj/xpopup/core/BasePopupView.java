/*
 * Stand-in for XPopup (not served): a view shown over the activity in a dialog. Subclasses give
 * their layout and set it up in onCreate.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private final Dialog dialog;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        dialog = new Dialog(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    public void setDismissOptions(boolean onBackPressed, boolean onTouchOutside) {
        dialog.setCancelable(onBackPressed);
        dialog.setCanceledOnTouchOutside(onTouchOutside);
    }

    public BasePopupView show() {
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            dialog.setContentView(this);
            onCreate();
            created = true;
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
