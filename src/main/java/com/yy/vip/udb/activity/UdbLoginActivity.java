/*
 * Shows a username/password login screen that sends credentials through the login SDK on a
 * background thread and handles its result in one shared listener. A username passed in the
 * starting intent instead triggers a password-less login and is prefilled. A successful result
 * either finishes the screen or lets a caller-supplied serializable listener decide; results
 * needing extra verification go on to TwiceConfirmActivity. A drop-down popup lists the SDK's
 * saved accounts, built once and cached in fields, and a row tap fills the username field.
 */
package com.yy.vip.udb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yy.android.sdkServices.ContextInfo;
import com.yy.android.tools.ShowMsg;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.vip.udb.R;
import com.yy.vip.udb.adapter.MyPopAdapter;
import com.yy.vip.udb.common.UdbLoginActivitySuccessListener;

import java.util.List;

public class UdbLoginActivity extends ActionBarActivity {

	private final static String TAG = "UdbLoginActivity";

	private EditText edit_pwd;

	private EditText edit_uname;

	private CheckBox chk_show_pwd;

	private View layout_uname_parent;

	public static final String UDB_LOGIN_SUCCESS_LISTENER = "successListener";

	private List<AccountData> userlist = null;

	OnResultListener onResultListener = new OnResultListener() {

		@Override
		public void onResult(IUdbResult result) {
			// A null result or one that is not a LoginAck falls to the generic error message
			// below.
			if (result != null && result instanceof LoginAck) {
				LoginAck loginAck = (LoginAck) result;
				// Stored in the shared context before branching, so later screens can read the
				// latest acknowledgement whatever the result code.
				ContextInfo.getContext().setLastLogAck(loginAck);
				LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
				Intent it = new Intent(getApplicationContext(),
						TwiceConfirmActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				// The caller's listener travels as a serializable extra and is copied onto the
				// next intent, so the confirmation screen can receive it too.
				UdbLoginActivitySuccessListener uls = (UdbLoginActivitySuccessListener) getIntent()
						.getSerializableExtra(UDB_LOGIN_SUCCESS_LISTENER);

				if (uls != null) {
					it.putExtra(UDB_LOGIN_SUCCESS_LISTENER, uls);
				}
				// Result code 0 finishes here; codes 1 and 2 both hand this screen and its result
				// over to the second confirmation step; any other code shows the SDK's own
				// description of that code.
				switch (loginAck.resCode) {
				case LoginAck.SUC:
					// Defaults to finishing; a listener returning false keeps the screen open. The
					// listener is not called when loginData is null.
					boolean isfinish = true;
					if (loginDataAck != null) {
						LogUtil.e(TAG, " loginDataAck = %s ", loginDataAck.toString());
						if (uls != null) {
							isfinish = uls.loginSuccess(UdbLoginActivity.this);
						}

					}
					if (isfinish) {
						finish();
					}

					break;
				case LoginAck.NEED_VERIFY:
					startActivity(it);
					finish();
					break;
				case LoginAck.NEED_DYNAMIC_VERIFY:
					startActivity(it);
					finish();
					break;
				default:
					ShowMsg.showMsg(getApplicationContext(),
							loginAck.getResCodeInfo());
					break;
				}
			} else {
				ShowMsg.showMsg(getApplicationContext(), "登入失败，未知错误"
						+ result);
			}

		}

		@Override
		public void onFail(String failMsg) {
			// Only logged; the user sees no message on this path.
			Log.e(TAG, " failMsg = " + failMsg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyudb_login);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_uname = (EditText) findViewById(R.id.edit_uname);
		chk_show_pwd = (CheckBox) findViewById(R.id.chk_show_pwd);
		layout_uname_parent = findViewById(R.id.layout_uname_parent);
		String uname = "";

		Bundle extras = getIntent().getExtras();
		// A non-empty "uname" extra starts a login without a password right away, then the name is
		// also shown in the field.
		if (extras != null) {
			uname = extras.getString("uname");
			if (uname != null && uname.length() > 0) {
				quitLogin(uname);
			}
		}
		// getString returns null when the extra is missing, and reloaduserList calls equals on its
		// argument, so null is turned into "".
		if (uname == null) {
			uname = "";
		}
		reloaduserList(uname);
		chk_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checked shows the password as plain text using the visible-password variation;
				// unchecked masks it again, and the box label is swapped to match.
				if (chk_show_pwd.isChecked()) {
					chk_show_pwd.setText(R.string.yyudb_chk_show_pwd);
					int inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

					edit_pwd.setInputType(inputType);
				} else {
					int inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD;

					edit_pwd.setInputType(inputType);
					chk_show_pwd.setText(R.string.yyudb_chk_hidden_pwd);
				}

			}
		});
		closeRetrun(this);
	}

	private void closeRetrun(final Activity currActivity) {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currActivity.finish();
			}
		});
	}

	/**
	 * With no given name, prefills the first saved account's name and password; an empty saved
	 * list leaves both fields untouched. A given name fills only the username field.
	 */
	private void reloaduserList(String uname) {
		userlist = OpenUdbSdk.INSTANCE.getSelfLoginList();
		if (uname.equals("")) {
			if (userlist.size() > 0) {
				edit_uname.setText(userlist.get(0).getAccount());
				edit_pwd.setText(userlist.get(0).getPwd());
				edit_pwd.setFocusable(true);
				edit_pwd.requestFocus();
			}
		} else {
			edit_uname.setText(uname);
			edit_pwd.setFocusable(true);
			edit_pwd.requestFocus();
		}
	}

	/**
	 * 找回密码.
	 * 
	 * @param v
	 */
	public void findpw(View v) {
		Intent it = new Intent(Intent.ACTION_VIEW);

		it.setData(Uri.parse("https://account-security.example/p/pwd/fgt/m/index.do"));

		it = Intent.createChooser(it, null);
		startActivity(it);
	}

	/**
	 * 注册调转方法.
	 * 
	 * @param v
	 */
	public void regedit(View v) {
		String appid = UdbConfig.INSTANCE.getAppId();
		// Registration needs the SDK's app id in the query string, so a missing or empty id shows
		// a message instead of opening a browser.
		if (appid == null || appid.length() == 0) {
			ShowMsg.showMsg(getApplicationContext(), "跳转到注册页面失败，请优先设置appid");
		} else {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri
					.parse("https://signup.example/reg/wap/reg4Wap.do?appid=" + appid
							+ "&mode=wap&action=3"));

			it = Intent.createChooser(it, null);
			startActivity(it);
		}
	}

	/**
	 * 使用已知用户名无痕登录.
	 */
	@SuppressWarnings("deprecation")
	private void quitLogin(final String uname) {
		// Off the main thread, as login(View) does: the SDK connects on the calling thread.
		new Thread() {
			@Override
			public void run() {
				OpenUdbSdk.INSTANCE.staticLogin(uname, onResultListener);
			}
		}.start();
	}

	/**
	 * 使用已知用户名密码登录.
	 */
	@SuppressWarnings("deprecation")
	public void login(View v) {

		final String uname = edit_uname.getText().toString();

		final String pwd = edit_pwd.getText().toString();
		// Both fields are checked after trimming, but the password is sent untrimmed. Each valid
		// tap starts a new thread and login.
		if (uname == null || uname.trim().length() <= 0) {
			ShowMsg.showMsg(getApplicationContext(), "输入用户名");
			edit_uname.setFocusable(true);
			edit_uname.requestFocus();
		} else {
			if (pwd == null || pwd.trim().length() <= 0) {
				ShowMsg.showMsg(getApplicationContext(), "输入密码");
				edit_pwd.setFocusable(true);
				edit_pwd.requestFocus();
			} else {
				new Thread() {
					@Override
					public void run() {
						OpenUdbSdk.INSTANCE.staticLogin(uname, pwd,
								onResultListener);
					}
				}.start();

			}
		}

	}

	private PopupWindow pop = null;
	private ListView my_pop_listview = null;
	private List<AccountData> myAccountList = null;

	public void showuserlist(View v) {
		// The popup and its adapter are built only on the first call; later calls reuse them, so
		// the account list is fetched only once. An empty list returns before building, so the
		// next call tries again.
		if (pop == null) {
			myAccountList = OpenUdbSdk.INSTANCE.getSelfLoginList();
			// width of pop
			int width = edit_pwd.getWidth();
			if (myAccountList.size() == 0) {
				return;
			}
			// height of pop
			int height = 0;
			if (myAccountList.size() > 3) {
			}
			// 计算视图展开时的高度
			height = getElemHeightPixel(myAccountList.size());
			LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.yyudb_pop_window, null);
			my_pop_listview = (ListView) popView.findViewById(R.id.lv_pop_list);

			pop = new PopupWindow(popView, width, height, true);

			MyPopAdapter mypoadapter = new MyPopAdapter(this, myAccountList,
					inflater, edit_uname, pop);

			my_pop_listview.setAdapter(mypoadapter);

		}

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		// A background is set so that touches outside the popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());

		// ...设置显示动画
		pop.setAnimationStyle(0);

		// ...设置好参数之后再show
		pop.showAsDropDown(layout_uname_parent, 0, 0);

	}

	/**
	 * 根据popwindow显示的条目，换算成高度.
	 * 
	 * @param elem_c
	 * @return
	 */
	private int getElemHeightPixel(int elem_c) {

		// 50 dp per row plus 4 dp; three accounts give 154 dp, which at density 2.0 becomes
		// (int)(308 + 0.5) = 308 pixels.
		int elemHeight = 50 * elem_c + 2 + 2;

		// 将dp转换成 Pixel 像素值

		float scale = getResources().getDisplayMetrics().density;

		return (int) (elemHeight * scale + 0.5f);

	}

}
