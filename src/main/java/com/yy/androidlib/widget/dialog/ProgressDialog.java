/*
 * Shows a loading view whose message text is the builder's title, when one is set. The builder's
 * build turns off canceling on outside touch before attaching itself to the new dialog.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Progress dialog for loading
 */
public class ProgressDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params from the layout file
        // are not applied.
        View root = inflater.inflate(R.layout.layout_progress_dialog, null);
        TextView textView = (TextView) root.findViewById(R.id.tv_message);
        // Without a title, the text from the layout file stays.
        if (builder.getTitle() != null) {
            textView.setText(builder.getTitle());
        }
        return root;
    }

    public static class Builder extends BaseDialog.Builder {
        public ProgressDialog build() {
            ProgressDialog pro = new ProgressDialog();
            setCanceledOnTouchOutside(false);
            pro.builder = this;
            return pro;
        }
    }
}
