/*
 * Starts a login: with a saved self-login list it logs in the first account silently, so that
 * failures open UdbLoginActivity; with a null or empty list it opens that activity directly,
 * passing the caller's listener under "successListener".
 */
package com.yy.vip.udb.common;

import android.content.Context;
import android.content.Intent;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.vip.udb.activity.UdbLoginActivity;

import java.util.List;

/**
 * Udb 公共类
 *
 */
public class UdbLoginHelper {
	
	public static void autoLogin(final Context context, final UdbLoginActivitySuccessListener listener){
		List<AccountData> loginHistory = OpenUdbSdk.INSTANCE.getSelfLoginList();
		if(loginHistory != null && loginHistory.size() > 0){
			final AccountData accountData = loginHistory.get(0);
			// The SDK login call runs off the caller's thread, and its outcome is handled by the
			// listener passed to it.
			new Thread(){
				@Override
				public void run() {
					OpenUdbSdk.INSTANCE.staticLogin(accountData.getAccount(), new UdbLoginResultListener(context, true, listener));
				}
			}.start();
		}else{
			Intent intent = new Intent(context, UdbLoginActivity.class);
			intent.putExtra("successListener", listener);
			context.startActivity(intent);
		}
	}
	
}
