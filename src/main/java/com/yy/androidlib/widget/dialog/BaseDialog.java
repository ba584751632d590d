/*
 * DialogFragment base that removes the window title and applies the width and outside-touch
 * setting of its Builder, which must be set before the dialog is built. show adds the fragment
 * under its class name and sets a shown flag; dismiss, dismissAllowingStateLoss and onDismiss all
 * clear it, so isShown follows each way the dialog can close.
 */
package com.yy.androidlib.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * DialogFragment base of the library's dialogs: no window title (each layout has its own), the width
 * and outside-touch setting of its {@link Builder}, and show/isShown for the caller.
 */
public class BaseDialog extends DialogFragment {

    /**
     * Read without a null check in onCreateDialog and onStart.
     */
    protected Builder builder;
    private boolean shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A width of 0 or less keeps the theme's window width; height always wraps the content.
        if (builder.width > 0 && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentActivity activity) {
        shown = true;
        // Allowing state loss lets show run after the activity has saved its state, at the cost of
        // the transaction not being restored with it.
        activity.getSupportFragmentManager().beginTransaction().add(this, getClass().getName())
                .commitAllowingStateLoss();
    }

    /** True from show() until the dialog is dismissed. */
    public boolean isShown() {
        return shown;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // Covers closing by back or by an outside touch, which do not go through dismiss().
        shown = false;
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        shown = false;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        shown = false;
        super.dismissAllowingStateLoss();
    }

    public static class Builder {
        /**
         * Width in px; read by BaseDialog, which has no setter for it here.
         */
        int width;
        int requestCode;
        boolean canceledOnTouchOutside = true;
        private String title;

        public Builder setCanceledOnTouchOutside(boolean flag) {
            canceledOnTouchOutside = flag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }
    }
}
