/*
 * Plain Dialog that adds one optional callback, fired when its window is detached, after the
 * framework's own handling.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CustomDialog extends Dialog {

    /**
     * Only one listener is kept: setting another replaces it, and null turns the callback off.
     */
    CustomDialogOnDetachListener mCustomDialogOnDetachListener;

    public void setOnDetachedFromWindowListener(CustomDialogOnDetachListener mCustomDialogOnDetachListener) {
        this.mCustomDialogOnDetachListener = mCustomDialogOnDetachListener;
    }

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Framework handling runs before the listener is told.
        super.onDetachedFromWindow();
        if (mCustomDialogOnDetachListener != null) mCustomDialogOnDetachListener.onDetachedFromWindow();
    }

    public interface CustomDialogOnDetachListener {
        public void onDetachedFromWindow();
    }
}
