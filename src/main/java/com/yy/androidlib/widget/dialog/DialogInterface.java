package com.yy.androidlib.widget.dialog;

public interface DialogInterface {
    /**
     * 确认对话框按钮点击的回调接口
     */
    public interface ConfirmDialogListener {
        /**
         * 确认对话框点击了右侧按钮
         * @param requestCode 即传入的requestCode
         */
        void onPositiveButtonClicked(int requestCode);

        /**
         * 确认对话框点击了左侧按钮
         * @param requestCode 即传入的requestCode
         */
        void onNegativeButtonClicked(int requestCode);
    }
}
