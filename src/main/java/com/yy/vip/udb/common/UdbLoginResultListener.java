/*
 * Handles the outcome of an SDK login call for a given context and success listener. A success ack
 * that carries login data calls the listener; the two verification codes open TwiceConfirmActivity
 * with the listener bundled; other outcomes show a message or, when silent, open UdbLoginActivity
 * instead.
 */
package com.yy.vip.udb.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.android.sdkServices.ContextInfo;
import com.yy.android.tools.ShowMsg;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.vip.udb.activity.TwiceConfirmActivity;
import com.yy.vip.udb.activity.UdbLoginActivity;

class UdbLoginResultListener implements OnResultListener {
	 
	/**
	 * When true, failures open the login screen instead of showing a message; autoLogin sets it to
	 * true.
	 */
	private boolean silent = false;

	private Context context = null;
	
	private UdbLoginActivitySuccessListener loginListener;
	
	public UdbLoginResultListener(Context context, boolean silent, UdbLoginActivitySuccessListener loginListener) {
		this.silent = silent;
		this.context = context;
		this.loginListener = loginListener;
	}

	public  UdbLoginResultListener(Context context, UdbLoginActivitySuccessListener loginListener){
		this(context, false, loginListener);
	}
	
	@Override
	public void onFail(String error) {
		if (silent){
			gotoUdbLoginActivity();
		}else {
			ShowMsg.showMsg(context, error);
		}
	}

	@Override
	public void onResult(IUdbResult iUdbResult)  {
		if (iUdbResult != null && iUdbResult instanceof LoginAck) {
			LoginAck loginAck = (LoginAck) iUdbResult;
			// Every LoginAck is stored on the shared context info before its result code is
			// checked, failed ones included.
			ContextInfo.getContext().setLastLogAck(loginAck);
			LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
			// Built for both verification cases; the other cases leave this intent unused.
			Intent intent = new Intent(context,TwiceConfirmActivity.class);
			Bundle bundle = new  Bundle();			
			bundle.putSerializable("successListener", loginListener);
			intent.putExtras(bundle);
			switch (loginAck.resCode) {
				case LoginAck.SUC:
					// A success code without login data is treated like a failed login.
					if(loginDataAck != null){
						loginListener.loginSuccess(context);
					}else{
						if (!silent){
							ShowMsg.showMsg(context, "\u767b\u5f55\u5931\u8d25\uff0c\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
						}else{
							gotoUdbLoginActivity();
						}
					}
					break;
				case LoginAck.NEED_VERIFY:
					context.startActivity(intent);
					break;
				case LoginAck.NEED_DYNAMIC_VERIFY:
					context.startActivity(intent);
					break;
				default:
					if (!silent){
						ShowMsg.showMsg(context, loginAck.getResCodeInfo());
					}else{
						gotoUdbLoginActivity();
					}
			}
		} else {
			// Reached for a null result or any result that is not a LoginAck.
			if (!silent){
				ShowMsg.showMsg(context, "\u767b\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef" + iUdbResult);
			}else{
				gotoUdbLoginActivity();
			}
		}
	}
	
	private void gotoUdbLoginActivity(){
		// Carries the caller's listener, as the empty-history path of UdbLoginHelper does.
		context.startActivity(new Intent(context, UdbLoginActivity.class).putExtra("successListener", loginListener));
	}

}
