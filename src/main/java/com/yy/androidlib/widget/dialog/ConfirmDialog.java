/*
 * Builds a two-button confirm dialog from the settings held in its Builder. Each piece of text
 * (left button, right button, message) comes from a string resource when its id is above zero,
 * otherwise from the raw string, and a null result hides the matching view. A button click reports
 * the builder's requestCode to a listener and then dismisses the dialog. The listener is looked up
 * on the builder first, then on the target fragment or the host activity. Builder.build attaches
 * itself to a new instance, and every read goes through getBuilder's cast of that builder.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * 两按钮对话框，默认左侧按钮表示取消，右侧表示确定<br/>
 * 用法：
 * 使用{@link com.yy.androidlib.widget.dialog.DialogInterface.ConfirmDialogListener}接收回调<br/>
 */
public class ConfirmDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_confirm_dialog_fragment,
                container,
                false);
        TextView tvNegative = (TextView) root.findViewById(R.id.tv_negative);
        TextView tvPositive = (TextView) root.findViewById(R.id.tv_positive);
        View vNegativeSeparator = root.findViewById(R.id.ok_separator);
        View vTitleSeparator = root.findViewById(R.id.message_separator);
        String negativeText = null;
        // Ids default to 0, so an unset id falls back to the string. If both negativeTextId and
        // negativeText are set, the resource text is shown.
        if (getBuilder().negativeTextId > 0) {
            negativeText = getString(getBuilder().negativeTextId);
        } else {
            negativeText = getBuilder().negativeText;
        }
        // Null means neither form was set: the left button and the separator beside it
        // (ok_separator) are both removed from the layout.
        if (negativeText == null) {
            tvNegative.setVisibility(View.GONE);
            vNegativeSeparator.setVisibility(View.GONE);
        } else {
            tvNegative.setText(negativeText);
            tvNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is resolved at click time, not at creation, so the current
                    // builder listener, target fragment or activity is used.
                    if (getDialogListener() != null) {
                        getDialogListener().onNegativeButtonClicked(builder.requestCode);
                    }
                    // The dialog closes whether or not any listener was found.
                    dismiss();
                }
            });
        }

        String positiveText = null;
        if (getBuilder().positiveTextId > 0) {
            positiveText = getString(getBuilder().positiveTextId);
        } else {
            positiveText = getBuilder().positiveText;
        }
        // Unlike the left button, no separator is hidden here when the right button is absent.
        if (positiveText == null) {
            tvPositive.setVisibility(View.GONE);
        } else {
            tvPositive.setText(positiveText);
            tvPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getDialogListener() != null) {
                        getDialogListener().onPositiveButtonClicked(builder.requestCode);
                    }
                    dismiss();
                }
            });
        }

        String message = null;
        if (getBuilder().messageId > 0) {
            message = getString(getBuilder().messageId);
        } else {
            message = getBuilder().message;
        }
        TextView tvMessage = (TextView) root.findViewById(R.id.tv_message);
        if (message == null) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        // With both buttons hidden, the separator between the message and the button row is also
        // hidden.
        if (positiveText == null && negativeText == null) {
            vTitleSeparator.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Lookup order is builder listener, then target fragment, then activity. If a target fragment
     * exists but does not implement the interface, this returns null without checking the
     * activity.
     */
    protected DialogInterface.ConfirmDialogListener getDialogListener() {
        if (getBuilder().getDialogListener() != null) {
            return getBuilder().getDialogListener();
        }
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            if (fragment instanceof DialogInterface.ConfirmDialogListener) {
                return (DialogInterface.ConfirmDialogListener) fragment;
            }
        } else if (getActivity() instanceof DialogInterface.ConfirmDialogListener) {
            return (DialogInterface.ConfirmDialogListener) getActivity();
        }
        return null;
    }

    public Builder getBuilder() {
        return (Builder) builder;
    }

    /**
     * Each text has a resource-id form and a string form. When both are set, onCreateView prefers
     * the id if it is positive.
     */
    public static class Builder extends BaseDialog.Builder {
        protected String positiveText;
        protected int positiveTextId;
        protected String negativeText;
        protected int negativeTextId;
        protected String message;
        protected int messageId;
        protected DialogInterface.ConfirmDialogListener dialogListener;

        public Builder setPositiveText(String val) {
            positiveText = val;
            return this;
        }

        public Builder setPositiveText(int vId) {
            positiveTextId = vId;
            return this;
        }

        public Builder setMessage(String msg) {
            message = msg;
            return this;
        }

        public Builder setMessage(int msgId) {
            messageId = msgId;
            return this;
        }

        public Builder setNegativeText(String val) {
            negativeText = val;
            return this;
        }

        public Builder setNegativeText(int vId) {
            negativeTextId = vId;
            return this;

        }

        public Builder setDialogListener(DialogInterface.ConfirmDialogListener listener) {
            dialogListener = listener;
            return this;
        }

        public DialogInterface.ConfirmDialogListener getDialogListener() {
            return dialogListener;
        }

        /**
         * The builder is shared by reference, so changing it after build but before the view is
         * created changes what is shown.
         */
        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
