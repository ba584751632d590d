/*
 * Records the outcome of the SDK's login, SMS, picture-refresh and dynamic-login requests. Each
 * method only writes one info log line with the given type, elapsed time and, on failure, code and
 * message; the result object is never read.
 */
package com.yy.android.udbopensdk;

import android.content.Context;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;

/**
 * Statistics of the SDK's requests. The statistics service can't be had, so each event is only
 * logged.
 */
public enum HiidoHelper {
    /**
     * The single enum constant gives a one-instance holder that needs no construction code, and
     * callers reach every method through INSTANCE.
     */
    INSTANCE;

    private static final String TAG = "HiidoHelper";

    /**
     * Only logs and keeps no Context, so calling it before or after the other methods changes
     * nothing.
     */
    public void init(Context context) {
        LogUtil.i(TAG, "init");
    }

    public void StaticLoginSuccess(IUdbResult result, long time, String type) {
        LogUtil.i(TAG, "StaticLoginSuccess type = %s, time = %s", type, time);
    }

    /**
     * LogUtil formats these arguments with %s, so a null code or msg prints as "null" instead of
     * failing.
     */
    public void StaticLoginFailure(IUdbResult result, long time, String code, String msg, String type) {
        LogUtil.i(TAG, "StaticLoginFailure type = %s, time = %s, code = %s, msg = %s", type, time, code, msg);
    }

    public void sendSMSSuccess(IUdbResult result, long time, String type) {
        LogUtil.i(TAG, "sendSMSSuccess type = %s, time = %s", type, time);
    }

    public void SendSMSFailure(IUdbResult result, long time, String code, String msg, String type) {
        LogUtil.i(TAG, "SendSMSFailure type = %s, time = %s, code = %s, msg = %s", type, time, code, msg);
    }

    public void refreshIdentifySuccess(IUdbResult result, long time) {
        LogUtil.i(TAG, "refreshIdentifySuccess time = %s", time);
    }

    public void refreshIdentifyFailure(IUdbResult result, long time, String code, String msg) {
        LogUtil.i(TAG, "refreshIdentifyFailure time = %s, code = %s, msg = %s", time, code, msg);
    }

    public void DynamicLoginSuccess(IUdbResult result, long time, String dynamicStra) {
        LogUtil.i(TAG, "DynamicLoginSuccess dynamicStra = %s, time = %s", dynamicStra, time);
    }

    public void DynamicLoginFailure(IUdbResult result, long time, String code, String msg, String dynamicStra) {
        LogUtil.i(TAG, "DynamicLoginFailure dynamicStra = %s, time = %s, code = %s, msg = %s", dynamicStra, time, code, msg);
    }
}
