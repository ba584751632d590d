package com.yy.android.udbopensdk.callback;

/**
 * Marker of the results the SDK hands to an OnResultListener (LoginAck, GetPicCodeAck,
 * SendSmsCodeAck).
 */
public interface IUdbResult {
}
