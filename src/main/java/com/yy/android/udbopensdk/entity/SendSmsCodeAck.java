package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * Reply to a request for an SMS code; resCode 0 means the code was sent.
 */
public class SendSmsCodeAck implements IUdbResult {

    public int resCode;
    public String context;
    public String extension;
    public String reason;

    public String getResCodeInfo() {
        // A non-empty reason wins. Otherwise the fixed text depends only on whether resCode is 0.
        if (!TextUtils.isEmpty(reason)) {
            return reason;
        }
        return resCode == 0 ? "短信已发送" : "短信发送失败";
    }
}
