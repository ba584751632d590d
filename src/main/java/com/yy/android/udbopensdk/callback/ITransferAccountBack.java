/*
 * Receives accounts in TransferAccount form on success, or an integer failure code.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.TransferAccount;

import java.util.List;

public interface ITransferAccountBack {

    void onSuc(List<TransferAccount> list);

    void onFail(int failCode);
}
