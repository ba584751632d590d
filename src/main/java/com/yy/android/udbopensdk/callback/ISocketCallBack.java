package com.yy.android.udbopensdk.callback;

/**
 * Told the outcome of one request on the socket; accountData is what the request's
 * ISocketParams.getAccountData made of the result.
 */
public interface ISocketCallBack {

    /**
     * accountData is null whenever getAccountData gives null, as it always does for UdbGetPicReq.
     */
    void onResult(IUdbResult iUdbResult, Object accountData);

    void onFail(String failMsg);
}
