/*
 * Receives one request's result object, or a text saying why it failed.
 */
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {

    void onResult(IUdbResult iUdbResult);

    void onFail(String failMsg);
}
