/*
 * Runs the second verification step of a login, driven by the last login result kept in
 * ContextInfo. onCreate reads that result's dynamicStra and asks showViewByType for a matching
 * form: picture code (1), mobile token (2), hardware token (4), SMS (8) or security question (16).
 * Each form is inflated into hiddenLayout. Each form's button reads the field and calls OpenUdbSdk
 * on a new Thread. The callback stores the new LoginAck in ContextInfo, then hands success to the
 * Intent's success listener or shows the error. showList offers a dialog of the five methods, and
 * DialogInterfaceListener maps the chosen position to a type code and swaps the form through
 * changeView, which keeps CurrView in step with hiddenLayout.
 */
package com.yy.vip.udb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.yy.android.sdkServices.ContextInfo;
import com.yy.android.tools.ShowMsg;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck;
import com.yy.vip.udb.R;
import com.yy.vip.udb.common.UdbLoginActivitySuccessListener;

import java.util.ArrayList;

/**
 * 二次确认界面
 */
public class TwiceConfirmActivity extends Activity {
	
	/**
	 * Position of the method last picked in the chooser dialog. showList passes it as the
	 * preselected item, so the dialog reopens on the last choice; it starts at 0, the picture
	 * entry.
	 */
	private int defultselected = 0;
	/**
	 * Copy of AllItems used as the dialog's entries; it is only set after onCreate passes its
	 * login check, so it stays null when onCreate returns early.
	 */
	private String[] items;
	private LinearLayout hiddenLayout;
	/**
	 * The form now shown in hiddenLayout; changeView removes the old form by this reference, so it
	 * must always point at the view last added.
	 */
	private View CurrView;
	private LayoutInflater inflater;
	/**
	 * A single listener instance serves every chooser dialog that showList builds.
	 */
	private DialogInterfaceListener dilListener;
	/**
	 * Dialog labels, in the order DialogInterfaceListener maps positions to type codes: 0→1, 1→2,
	 * 2→4, 3→8, 4→16.
	 */
	private String[] AllItems = new String[] { "图片验证码", "手机令牌验证", "硬件令牌验证", "短信验证", "密保验证" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyudb_login_twiceconfrim);
		
		hiddenLayout = (LinearLayout) this.findViewById(R.id.myrootlinearLayout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dilListener = new DialogInterfaceListener();
		// The back button is wired before the login check, so it still works when no form is
		// added.
		closeRetrun(this);
		// With no earlier login result there is no strategy to show; the activity stays open with
		// only the back button usable.
		if(ContextInfo.getContext().getLastLogAck() ==null){
			ShowMsg.showMsg(this.getApplicationContext(), "没有登入怎么能跳转到这里来？");
			return;
		}
		// The type code chosen by the first login step picks the first form; for example 8 gives
		// the SMS view.
		int dynamicStra = ContextInfo.getContext().getLastLogAck().dynamicStra;
		
		items = AllItems.clone();
		CurrView = showViewByType(dynamicStra);
		// Only the first form is added here; every later swap goes through changeView.
		hiddenLayout.addView(CurrView);
	}
	/**
	 * 改变布局层
	 */
	private void changeView(View newView){
		// The old form is removed before CurrView is reassigned; otherwise it would stay in the
		// container beside the new one.
		hiddenLayout.removeView(CurrView);
		CurrView = newView;
		hiddenLayout.addView(CurrView);
	}
	/**
	 * 得到视图
	 */
	private View getlLayout(int layout){
		// Inflated without a parent; callers attach the result through addView.
		return inflater.inflate(layout, null);
	}
	/**
	 * 按验证方式生成对应的视图
	 * @param type  验证方式
	 * @return 目标层
	 */
	private View showViewByType(int type){
		// Type codes are 1, 2, 4, 8 and 16; any other value reaches default. Each case builds a
		// fresh DynamicToken, so a form never shares input with an earlier form.
		switch (type) {
		//图片验证码
		case 1:
		{
			// The refresh callback and the login button both use this one object, so a refreshed
			// picture's picId replaces the one sent on the next submit.
			final DynamicToken pic = new DynamicToken();
			pic.loginPicCode = new DynamicToken.LoginPicCode();
			View view = getlLayout(R.layout.yyudb_login_twiceconfrim_pic);
			///////////////////////------WEIDGET-------/////////////////////////
			final ImageView imgView = (ImageView) view.findViewById(R.id.IdentifyCode_img);
			final EditText IdentifyCode_input = (EditText) view.findViewById(R.id.IdentifyCode_input);
			///////////////////////------DATA-------/////////////////////////
			if (ContextInfo.getContext().getLastLogAck().resCode == LoginAck.NEED_VERIFY) {
				Bitmap bm = BitmapFactory.decodeByteArray(ContextInfo.getContext().getLastLogAck().nextNeedPicCode.picCode, 0, ContextInfo.getContext().getLastLogAck().nextNeedPicCode.picCode.length);
				// Shows the byte length of the received picture as a toast.
				ShowMsg.showMsg(getApplicationContext(),ContextInfo.getContext().getLastLogAck().nextNeedPicCode.picCode.length+"");
				imgView.setImageBitmap(bm);
				imgView.setBackgroundColor(0xFFFFFF);
				pic.loginPicCode.picId = ContextInfo.getContext().getLastLogAck().nextNeedPicCode.picId;
			}
			// Tapping the image fetches a new code on a background thread.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						@Override
						public void run() {
							OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {
								@Override
								public void onResult(IUdbResult iUdbResult) {
									// Results that are not a GetPicCodeAck, and onFail, leave the
									// current image and picId unchanged.
									if(iUdbResult != null && iUdbResult instanceof GetPicCodeAck){
										GetPicCodeAck getPicCodeAck = (GetPicCodeAck) iUdbResult;
										Bitmap bm = BitmapFactory.decodeByteArray(getPicCodeAck.imgByte, 0, getPicCodeAck.imgByte.length);
										imgView.setImageBitmap(bm);
										imgView.setBackgroundColor(0xFFFFFF);
										pic.loginPicCode.picId = getPicCodeAck.strInternalId;
									}
								}
								@Override
								public void onFail(String failMsg) {
								}
							});
						}
					}.start();
				}
			});
			//////////////////DATA------
			view.findViewById(R.id.bt_login_pic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field stops here with a prompt and focus, before any SDK call.
					pic.loginPicCode.valiCode = IdentifyCode_input.getText().toString();
					if(pic.loginPicCode.valiCode==null||pic.loginPicCode.valiCode.length()==0){
						ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "请输入验证码");
						IdentifyCode_input.setFocusable(true);
						IdentifyCode_input.requestFocus();
						return;
					}
					
					// One listener serves both SDK paths chosen below.
					final OnResultListener ltListener = new OnResultListener() {
						@Override
						public void onResult(IUdbResult iUdbResult) {
							if(iUdbResult != null && iUdbResult instanceof LoginAck){
								LoginAck loginAck = (LoginAck) iUdbResult;
								// The stored result replaces the one read later, such as the
								// NEED_VERIFY test on the next submit and the check in showList.
								ContextInfo.getContext().setLastLogAck(loginAck);
								LoginAck.LoginDataAck loginData = loginAck.loginData;
								// SUC ends through the success listener. NEED_DYNAMIC_VERIFY and
								// IMAGE_VERIFICATION_CODE_ERROR go on to show nextNeedContext and
								// rebuild the form from the new dynamicStra; for example, a result
								// with dynamicStra 2 swaps in the mobile token form. Any other
								// code shows its info and keeps this form.
								switch (loginAck.resCode) {
								case LoginAck.SUC:
									/////////获取监听///////////
									boolean back = true;
									// The listener comes from the Intent extra "successListener"
									// and returns whether to close; with no listener, back stays
									// true and the screen closes.
									UdbLoginActivitySuccessListener listener = (UdbLoginActivitySuccessListener) getIntent().getSerializableExtra("successListener");
									if(listener != null)
										back = listener.loginSuccess(TwiceConfirmActivity.this);
									if(back)
										finish();
									return;
								case LoginAck.NEED_DYNAMIC_VERIFY:
									break;
								case LoginAck.IMAGE_VERIFICATION_CODE_ERROR:
									IdentifyCode_input.setFocusable(true);
									IdentifyCode_input.requestFocus();
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "验证码错误");
									break;
								default:
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), loginAck.getResCodeInfo());
									return;
								}
								ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(),loginAck.nextNeedContext);
								//绑定新的视图
								changeView(showViewByType(loginAck.dynamicStra)); 
							}else{
								ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入失败，未知错误");
							}
						}
						@Override
						public void onFail(String failMsg) {
						}
					};
					
					// When the stored result still demands a picture code, the code goes through
					// staticVerification; otherwise the picture was picked as a dynamic method and
					// goes through dynamicLogin with type 1.
					if(ContextInfo.getContext().getLastLogAck().resCode == LoginAck.NEED_VERIFY){
						
						new Thread() {
							@Override
							public void run() {
								OpenUdbSdk.INSTANCE.staticVerification(1, pic, ltListener);
							}
						}.start();
						
					}else{
						new Thread() {
							@Override
							public void run() {
								OpenUdbSdk.INSTANCE.dynamicLogin(1, pic, ltListener);
							}
						}.start();
					}
				}
			});
			return view;
		}
		//手机令牌
		case 2:
		{
			// Only tokenContext is filled for this method.
			final DynamicToken pic = new DynamicToken();
			View view = getlLayout(R.layout.yyudb_login_twiceconfrim_mobletoken);
			///////////////////////------WEIDGET-------/////////////////////////
			final EditText MobileToken_input = (EditText) view.findViewById(R.id.mobiletoken_input);
			///////////////////////------DATA-------/////////////////////////
			view.findViewById(R.id.bt_login_mt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String MobileToken = MobileToken_input.getText().toString();
					if(MobileToken==null||MobileToken.length()==0){
						ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "请输如手机令牌");
						MobileToken_input.setFocusable(true);
						MobileToken_input.requestFocus();
						return;
					}
					pic.tokenContext = MobileToken;
					new Thread() {
						@Override
						public void run() {
							// The type code passed matches this case's value, 2.
							OpenUdbSdk.INSTANCE.dynamicLogin(2, pic, new OnResultListener() {
								@Override
								public void onResult(IUdbResult iUdbResult) {
									if(iUdbResult != null && iUdbResult instanceof LoginAck){
										LoginAck loginAck = (LoginAck) iUdbResult;
										ContextInfo.getContext().setLastLogAck(loginAck);
										LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
										switch (loginAck.resCode) {
										// On success the listener decides, as in the picture view,
										// whether this screen closes.
										case LoginAck.SUC:
											if(loginDataAck != null)
												ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入成功！"+loginDataAck.toString());
											loginSuccess();
											return;
										// After focusing the field, control runs on into default,
										// so the getResCodeInfo toast follows the token message.
										// Unlike the picture form, no code other than SUC changes
										// the view.
										case LoginAck.PHONE_TOKEN_ERROR:
											MobileToken_input.setFocusable(true);
											MobileToken_input.requestFocus();
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "手机令牌错误");
										default:
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), loginAck.getResCodeInfo());
											break;
									}
								}else{
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入失败，未知错误");
								}
							}
							@Override
							public void onFail(String failMsg) {
							}
						});
					}
				}.start();
				}
			});
			return view;
		}
		//硬件令牌
		case 4:
		{
			// Same flow as the mobile token form, with type 4 and its own field.
			final DynamicToken pic = new DynamicToken();
			View view = getlLayout(R.layout.yyudb_login_twiceconfrim_hardwaretoken);
			///////////////////////------WEIDGET-------/////////////////////////
			final EditText hardwaretoken_input = (EditText) view.findViewById(R.id.hardwaretoken_input);
			///////////////////////------DATA-------/////////////////////////
			view.findViewById(R.id.bt_login_hwt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String HardWareToken = hardwaretoken_input.getText().toString();
					if(HardWareToken==null||HardWareToken.length()==0){
						ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "请输如硬件令牌");
						hardwaretoken_input.setFocusable(true);
						hardwaretoken_input.requestFocus();
						return;
					}
					pic.tokenContext = HardWareToken;
					new Thread() {
						@Override
						public void run() {
							// Type code 4 matches this case.
							OpenUdbSdk.INSTANCE.dynamicLogin(4, pic, new OnResultListener() {
								@Override
								public void onResult(IUdbResult iUdbResult) {
									if(iUdbResult != null && iUdbResult instanceof LoginAck){
										LoginAck loginAck = (LoginAck) iUdbResult;
										ContextInfo.getContext().setLastLogAck(loginAck);
										LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
										switch (loginAck.resCode) {
										case LoginAck.SUC:
											if(loginDataAck != null)
												ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入成功！"+loginDataAck.toString());
										//获取监听
										loginSuccess();
										return;
										// As in the mobile token form, this case runs on into
										// default and shows a second toast.
										case LoginAck.HARDWARE_TOKEN_ERROR:
											hardwaretoken_input.setFocusable(true);
											hardwaretoken_input.requestFocus();
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "硬件令牌错误");
										default:
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), loginAck.getResCodeInfo());
											break;
									}
								}else{
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入失败，未知错误");
								}
							}
							@Override
							public void onFail(String failMsg) {
							}
						});
					}
				}.start();
			}
			});
			return view;
		}
		//短信
		case 8:
		{
			final DynamicToken pic = new DynamicToken();
			View view = getlLayout(R.layout.yyudb_login_twiceconfrim_sms);
			///////////////////////------WEIDGET-------/////////////////////////
			final EditText sms_iput = (EditText) view.findViewById(R.id.sms_input);
			// Final because the countdown timer below rewrites this button's label and
			// clickability.
			final Button refresh_sms= (Button) view.findViewById(R.id.refresh_sms);
			Button bt_login_sms = (Button) view.findViewById(R.id.bt_login_sms);
			///////////////////////------DATA-------/////////////////////////
			refresh_sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This SMS request and the login call below run on a new Thread, as in the
					// other views: the SDK connects on the calling thread.
					new Thread() {
						@Override
						public void run() {
					// A SendSmsCodeAck shows its own info; any other result shows a fallback text.
					// Either way the "发送短信!!" toast follows.
					OpenUdbSdk.INSTANCE.sendSMS(new OnResultListener() {
						@Override
						public void onResult(IUdbResult iUdbResult) {
							if(iUdbResult != null && iUdbResult instanceof SendSmsCodeAck){
								SendSmsCodeAck ack = (SendSmsCodeAck) iUdbResult;
								ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), ack.getResCodeInfo());
							}else
								ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "发送短信??");

							ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "发送短信!!");
						}
						@Override
						public void onFail(String failMsg) {
							// A failed send shows one toast; the countdown below has already
							// started either way.
							ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "发送短信失败");
						}
					});
						}
					}.start();
					
					// Sixty-second cooldown, the SDK's own send throttle, ticking once per second; with
					// 25000 ms left the button reads "[25] 秒后可以新下发短信" and stays unclickable until
					// onFinish restores it.
					new CountDownTimer(60000, 1000) {
						// onTick also disables the button on each tick, so it stays unclickable
						// for the whole countdown.
						public void onTick(long millisUntilFinished) {
							refresh_sms.setText("["+millisUntilFinished / 1000 +"] 秒后可以新下发短信");
							refresh_sms.setClickable(false);
						}
						public void onFinish() {
							// Restores the button's label from the string resource when the
							// countdown ends.
							refresh_sms.setText(R.string.yyudb_twiceconfirm_sms_refresh);
							refresh_sms.setClickable(true);
						}
					}.start();
				}
			});
			//////////////////DATA------
			bt_login_sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String smsCode = sms_iput.getText().toString();
					if(smsCode == null || smsCode.length()==0){
						ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "请输入验证码");
						sms_iput.setFocusable(true);
						sms_iput.requestFocus();
						return;
					}
					// The typed SMS code travels as tokenContext, as in the token forms.
					pic.tokenContext = smsCode;
					new Thread() {
						@Override
						public void run() {
					OpenUdbSdk.INSTANCE.dynamicLogin(8, pic, new OnResultListener() {
						@Override
						public void onResult(IUdbResult iUdbResult) {
							if(iUdbResult != null && iUdbResult instanceof LoginAck){
								LoginAck loginAck = (LoginAck) iUdbResult;
								ContextInfo.getContext().setLastLogAck(loginAck);
								LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
								switch (loginAck.resCode) {
								case LoginAck.SUC:
									if(loginDataAck != null)
										ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入成功！"+loginDataAck.toString());
									loginSuccess();
									return;
								// This case also runs on into default, so two toasts appear.
								case LoginAck.MESSAGE_AUTH_ERROR:
									sms_iput.setFocusable(true);
									sms_iput.requestFocus();
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "短信验证验证码错误");
								default:
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), loginAck.getResCodeInfo());
									break;
								}
							}else{
								ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入失败，未知错误");
							}
						}
						@Override
						public void onFail(String failMsg) {
						}
					});
						}
					}.start();
				}
			});
			return view;
		}
		//密保
		case 16:
		{
			final DynamicToken pic = new DynamicToken();
			View view = getlLayout(R.layout.yyudb_login_twiceconfrim_pwtoken);
			///////////////////////------WEIDGET-------/////////////////////////
			Spinner token_questions = (Spinner)view.findViewById(R.id.token_questions);
			final EditText pwtoken_input = (EditText)view.findViewById(R.id.pwtoken_input);
			///////////////////////------DATA-------/////////////////////////
			pic.loginSecq = new DynamicToken.LoginSecq();
			// The list holds a single entry, the last result's nextNeedContext, which serves as
			// the question text.
			ArrayList<String> qulist = new ArrayList<String>();
			qulist.add(ContextInfo.getContext().getLastLogAck().nextNeedContext);
			final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, qulist);
			token_questions.setAdapter(listAdapter);
			// The question is set up front, so a submit without touching the spinner still sends
			// it.
			pic.loginSecq.question = qulist.get(0);
			token_questions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> apapterview, View selectedView, int selectedid, long id) {
					apapterview.setVisibility(View.VISIBLE);
					// Choosing a question also clears the answer field and focuses it.
					pic.loginSecq.question = listAdapter.getItem(selectedid);
					pwtoken_input.setText("");
					pwtoken_input.setFocusable(true);
					pwtoken_input.requestFocus();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			view.findViewById(R.id.bt_login_pwtoken).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pic.loginSecq.answer = pwtoken_input.getText().toString();
					if(pic.loginSecq.answer == null || pic.loginSecq.answer.length()==0){
						ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "请输入选择问题的答案");
						pwtoken_input.setFocusable(true);
						pwtoken_input.requestFocus();
						return;
					}
					// Echoes the typed answer as a toast before sending.
					ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(),pic.loginSecq.answer);
					new Thread() {
						@Override
						public void run() {
							// Type code 16 matches this case.
							OpenUdbSdk.INSTANCE.dynamicLogin(16, pic, new OnResultListener() {
								@Override
								public void onResult(IUdbResult iUdbResult) {
									if(iUdbResult != null && iUdbResult instanceof LoginAck){
										LoginAck loginAck = (LoginAck) iUdbResult;
										ContextInfo.getContext().setLastLogAck(loginAck);
										LoginAck.LoginDataAck loginDataAck = loginAck.loginData;
										switch (loginAck.resCode) {
										case LoginAck.SUC:
											if(loginDataAck != null)
												ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入成功！"+loginDataAck.toString());
											loginSuccess();
											return;
										// As in the other forms, this case runs on into default,
										// which shows the result's info.
										case LoginAck.PASSWORD_VERIFICATION_ERROR:
											pwtoken_input.setFocusable(true);
											pwtoken_input.requestFocus();
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "密保问题答案错误");
										default:
											ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), loginAck.getResCodeInfo());
											break;
									}
								}else{
									ShowMsg.showMsg(TwiceConfirmActivity.this.getApplicationContext(), "登入失败，未知错误");
								}
							}
							@Override
							public void onFail(String failMsg) {
							}
						});
					}
				}.start();
			}
			});
			return view;
		}
		default:
			// The message includes the unknown type number. The returned picture layout has no
			// listeners wired and no image set.
			ShowMsg.showMsg(this.getApplicationContext(), "其他的验证方式："+type+"，但是默认会选择图片方式");
			return getlLayout(R.layout.yyudb_login_twiceconfrim_pic);
		}
	}
	
	/**
	 * A second check passed: the success listener decides whether this screen closes.
	 */
	private void loginSuccess(){
		// Same rule as the picture form: a missing listener, or one returning true, closes the
		// screen.
		UdbLoginActivitySuccessListener listener = (UdbLoginActivitySuccessListener) getIntent().getSerializableExtra("successListener");
		if(listener == null || listener.loginSuccess(this))
			finish();
	}

	private void closeRetrun(final Activity currActivity){
		// bt_back lives in the activity layout, so this must run after setContentView.
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMsg.showMsg(currActivity.getApplicationContext(), "点击了");
				//销毁当前界面
				currActivity.finish();
			}
		});
	}
	
	public void showList(View v) {
		// Without a previous login result, or while a picture code is required (resCode 1), the
		// method chooser is not offered.
		if(ContextInfo.getContext().getLastLogAck() == null || ContextInfo.getContext().getLastLogAck().resCode == LoginAck.NEED_VERIFY){
			ShowMsg.showMsg(this.getApplicationContext(), "没地选择了");
		}else{
			// The dialog preselects defultselected and uses the shared dilListener; Cancel just
			// closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择验证方式");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setSingleChoiceItems(items, defultselected, dilListener);
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
	
	private class DialogInterfaceListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index is saved first, so the next dialog opens on this choice.
			defultselected = which;
			// Maps list positions to type codes in the AllItems order; a position outside 0–4
			// swaps nothing and only closes the dialog.
			switch (which) {
			//图片验证
			case 0:
				changeView(showViewByType(1));
				break;
			//手机令牌验证
			case 1:
				changeView(showViewByType(2));
				break;
			//硬件令牌验证
			case 2:
				changeView(showViewByType(4));
				break;
			//短信验证
			case 3:
				changeView(showViewByType(8));
				break;
			//密保验证
			case 4:
				changeView(showViewByType(16));
				break;
			}
			// Picking an item closes the dialog, since single-choice lists do not close on their
			// own.
			dialog.dismiss();
		}
	}
}
