/*
 * Runs after the account SDK reports a login. loginSuccess reads the SDK account and loads the RSA
 * public key from assets into a static field once per process. It shows a progress dialog and
 * posts the uid and current millis, joined by "-" and Base64 URL-safe encoded, as "data" to the
 * callback service. On a 200 reply the dialog closes and the activity finishes with RESULT_OK and
 * the Intent built by callbackResult; otherwise a network-error toast shows.
 */
package com.yy.vip.app.photo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Base64;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.CryptUtil;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.udb.common.UdbLoginActivitySuccessListener;

import java.security.Key;
import java.util.Arrays;
import java.util.Date;

public class UdbLoginSuccessListener implements UdbLoginActivitySuccessListener{

	private static final long serialVersionUID = -7232621285702188435L;
	
	/**
	 * Loaded lazily; if loading throws it stays null and the next call tries again.
	 */
	private static Key RSA_PUBKEY = null;
	
	/**
	 * Set only when the context passed in is an Activity; the dialog text and the reply callback
	 * both read it.
	 */
	private Activity activity;
	
	ProgressDialog dialog = null;
	
	@Override
	public boolean loginSuccess(Context cxt) {
		AccountData accountData = OpenUdbSdk.INSTANCE.getAccount();
		if(RSA_PUBKEY == null) {
			AssetManager am = cxt.getAssets();
			try {
				RSA_PUBKEY = CryptUtil.loadPublicKey(am.open("public.key"));
			} catch (Exception e) {
			}
		}
		Long uid = accountData.getYyUid();
		if(cxt instanceof Activity){
			this.activity = (Activity) cxt;
		}
		
		dialog = ProgressDialog.show(cxt, "",
				activity.getResources().getString(R.string.process_tips));
		// For uid 12345 and time 1000 the source is "12345-1000", so each call sends a different
		// value.
		String source = uid + "-" + new Date().getTime();
		String data = null;
		try {
			data = Base64.encodeToString(source.getBytes("UTF-8"), Base64.URL_SAFE);
		} catch (Exception e) {
		}
		
		AsyncHttp.post("https://api.photoapp.example/service/photo/oauth/yy/callback", 
						Arrays.asList(new FormEntry(FormEntry.Type.String, "data", data)), 
				new AsyncHttp.Callback() {
			
					@Override
					public void onResult(String url, boolean success,
							int code, String result) {
						// The dialog closes before either branch, so it never stays up after a
						// reply.
						dialog.dismiss();
						if(success && code == 200){
							Intent resultData = callbackResult(result, 1);
							activity.setResult(Activity.RESULT_OK,resultData);
							activity.finish();
						}else{
							Toast.makeText(activity,activity.getResources().getString(R.string.toast_login_networkerror) ,5).show();
						}
					}
		});
		// The result is always false; completion is signalled by finishing the activity in the
		// callback.
		return false;
	}

	/**
	 * The result of an outside login's callback reply (this SDK's, or Weibo's in OAuthActivity): the
	 * account as "uinfo" and "code" (1: it is registered here already, and then it is logged in), which
	 * LoginActivity.onActivityResult reads; no extras when the reply failed.
	 */
	static Intent callbackResult(String result, int externalType) {
		JsonNode rsp = JsonUtil.nativeJsonObjectFromString(result);
		Intent resultData = new Intent();
		// A reply whose "result" is false gives an Intent with no extras.
		if(rsp.get("result").asBoolean()){
			AppUser user = new AppUser();
			JsonNode data = rsp.get("data");
			user.setExternalType(externalType);
			user.setExternalUid(data.get("uid").asLong());
			user.setNickName(data.get("nickName").asText());
			user.setSex(data.get("sex").asInt());
			user.setLogoUrl(data.get("logoUrl").asText());
			user.setSign(data.get("sign").asText());
			if (rsp.get("code").asInt() == 1) {
				// For code 1 the user built above is replaced by the object jsonNode2Object maps
				// from the full "data", and that object becomes the logged-in user.
				user = JsonUtil.jsonNode2Object(data, AppUser.class);
				AppData.getInstance().setLoginUser(user);
			}
			resultData.putExtra("uinfo", user);
			resultData.putExtra("code", rsp.get("code").asInt());
		}
		return resultData;
	}
}
