/*
 * Abstract base for dialogs whose content a subclass inflates in onCreateView. Each instance gets
 * a plain BaseDialog.Builder in its constructor. Callers then set width and
 * cancel-on-outside-touch through the setters here instead of a builder.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用来自定义dialog的style，重写onCreateView来自定义内容
 */
public abstract class CustomDialog extends BaseDialog {
    public CustomDialog() {
        super();
        builder = new BaseDialog.Builder();

    }

    public void setWidth(int width) {
        builder.width = width;
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void setCancelableOnTouchOutside(boolean flag) {
        this.builder.setCanceledOnTouchOutside(flag);
    }
}
