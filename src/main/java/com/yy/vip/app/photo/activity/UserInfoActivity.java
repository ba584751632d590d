/*
 * Shows a profile form prefilled from an AppUser passed in the intent under "uinfo", lets the user
 * pick a cropped logo through CommonTakePhotoActivity, and posts the form as a registration
 * request. onCreate wires the views and listeners. onActivityResult records the cropped file path
 * and sets logoUploaded, which the finish button requires before it sends anything. The finish
 * handler reads the nickname, sex, location and the date picker's birthday, builds FormEntry
 * fields and posts them with AsyncHttp. On a successful result the returned user becomes the login
 * user and MainActivity replaces the whole task.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fasterxml.jackson.databind.JsonNode;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.FileUtil;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.LocateSelector;
import com.yy.vip.app.photo.common.LocateUtil;
import com.yy.vip.app.photo.common.TimeUtil;
import com.yy.vip.app.photo.common.WidgetUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.dialog.MyDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends CustomeTitleActionBarActivity {

	/**
	 * Bound by ButterKnife.inject in onCreate.
	 */
	@InjectView(R.id.id_edittext_birthday)
	EditText etBirthday;
	LocateSelector locate_selector;
	/**
	 * Created at the end of onCreate; the finish handler reads its year, month and day when the
	 * button is pressed.
	 */
	private MyDatePickerDialog date_picker;
	private ImageView logo;
	/**
	 * Set only in onActivityResult after a crop result arrives; until then the finish button
	 * refuses to submit.
	 */
	private boolean logoUploaded = false;
	private String logoFile;
	/**
	 * Path taken from the crop result Uri; if a result carries no extras it keeps its previous
	 * value.
	 */
	private String logoCropFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uinfo);
		
		// Must run after setContentView so the birthday field can be found in the inflated layout.
		ButterKnife.inject(this);

		// Supplies the prefilled values and the mobile, password and external ids sent at
		// registration; the code assumes the extra is present.
		final AppUser appUser = (AppUser) getIntent().getSerializableExtra(
				"uinfo");

		logo = (ImageView) findViewById(R.id.logo);

		String logoUrl = appUser.getLogoUrl();
		// The check is case-sensitive for exactly these two suffixes, so a URL ending in ".Gif" is
		// kept as it is.
		if (logoUrl.endsWith(".gif") || logoUrl.endsWith(".GIF")) {
			// GIF 头像替换为默认的静态头像
			logoUrl = "http://img.example/default_logo.png";
			// Writing it back matters because the finish handler sends appUser.getLogoUrl() as the
			// logoUrl field.
			appUser.setLogoUrl(logoUrl);
		}
		// 上传头像
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						CommonTakePhotoActivity.class);

				// The timestamp makes each capture path unique, e.g. a click at 1000 ms yields
				// timely_photo_logo_1000.jpg under the default image path.
				String captureFile = AppConstants.DEFAULT_IMAGE_PATH + "timely_photo_logo_"
						+ System.currentTimeMillis() + ".jpg";

				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(FileUtil.createFile(captureFile)));
				// Asks the photo activity for a 200 by 200 crop.
				intent.putExtra("output_crop_image_width", 200);
				intent.putExtra("output_crop_image_height", 200);

				// The result comes back to onActivityResult under this request code.
				startActivityForResult(intent, AppConstants.PICK_FROM_CAMERA);
			}

		});

		final FloatLabelEditText nick = (FloatLabelEditText) findViewById(R.id.nick_name);
		final RadioGroup sex = (RadioGroup) findViewById(R.id.sex);
		final EditText etLocation = (EditText) findViewById(R.id.id_location_edittext);
		Button finishBtn = (Button) findViewById(R.id.finish_regist);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickString = nick.getText().toString();
				// trim() rejects names made only of spaces, e.g. "  " has a trimmed length of 0.
				if (nickString == null || nickString.trim().length() == 0) {
					Toast.makeText(
							UserInfoActivity.this,
							getResources().getString(
									R.string.toast_userinfo_nicknameempty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!logoUploaded) {
					Toast.makeText(UserInfoActivity.this, "请上传头像",
							Toast.LENGTH_SHORT).show();
					return;
				}

				int sex_in_int = 0;// 0为女生1为男生
				// Any other checked id, including none, leaves the value at 0.
				if (sex.getCheckedRadioButtonId() == R.id.boy_id) {
					sex_in_int = 1;
				}
				// Modal progress dialog; the callback dismisses it first, whatever the outcome.
				final ProgressDialog dialog = ProgressDialog.show(
						UserInfoActivity.this,
						"",
						getResources()
								.getString(R.string.process_tips));

				List<FormEntry> postData = new ArrayList<FormEntry>();
				postData.add(new FormEntry(FormEntry.Type.String, "nickName",
						nickString));
				// Concatenating with an empty string turns the mobile into text whatever its type.
				postData.add(new FormEntry(FormEntry.Type.String, "mobile", ""
						+ appUser.getMobile()));
				postData.add(new FormEntry(FormEntry.Type.String, "sex",
						String.valueOf(sex_in_int)));
				postData.add(new FormEntry(FormEntry.Type.String, "password",
						appUser.getPassword()));

				postData.add(new FormEntry(FormEntry.Type.String, "location",
						etLocation.getText().toString()));
				postData.add(new FormEntry(FormEntry.Type.String, "logoUrl",
						appUser.getLogoUrl()));

				// The birthday comes from the picker's stored fields, not from the etBirthday
				// text, and is sent as its decimal string.
				long birthday = TimeUtil.getUnixTimeStampFromYMD(
						date_picker.get_year(), date_picker.get_month(),
						date_picker.get_day());
				postData.add(new FormEntry(FormEntry.Type.String, "birthDay", ""
						+ birthday));
				postData.add(new FormEntry(FormEntry.Type.String,
						"externalUid", String.valueOf(appUser
								.getExternalUid())));
				postData.add(new FormEntry(FormEntry.Type.String,
						"externalType", String.valueOf(appUser
								.getExternalType())));
				postData.add(new FormEntry(FormEntry.Type.String, "sign", ""));

				// Forwarded unchanged from the intent that opened this screen; getStringExtra
				// gives null if the extra was never set.
				postData.add(new FormEntry(FormEntry.Type.String, "validCode",
						getIntent().getStringExtra("validCode")));

				// The file part is added only when a crop path is known; logoUrl is sent either
				// way.
				if (UserInfoActivity.this.logoFile != null
						&& UserInfoActivity.this.logoFile.length() > 0) {
					postData.add(new FormEntry(FormEntry.Type.File,
							"logoFile",
							UserInfoActivity.this.logoFile));
				}
				
				AsyncHttp.post("https://api.example/service/photo/auth/register", postData,

				new AsyncHttp.Callback() {

					@Override
					public void onResult(String url, boolean success,
							int mStatusCode, String result) {
						dialog.dismiss();

						// Both the transport flag and a 200 status are required; anything else
						// shows the generic network error toast.
						if (success && mStatusCode == 200) {
							JsonNode rsp = JsonUtil
									.nativeJsonObjectFromString(result);
							// The server's boolean result decides between logging in and showing
							// its desc text.
							if (rsp.get("result").asBoolean()) {

								JsonNode data = rsp.get("data");
								// Shadows the outer appUser; the returned record, not the form
								// data, becomes the login user.
								AppUser appUser = JsonUtil.jsonNode2Object(
										data, AppUser.class);
								AppData.getInstance().setLoginUser(appUser);
								
								Intent intent = new Intent(
										UserInfoActivity.this,
										com.yy.vip.app.photo.activity.MainActivity.class);
								// CLEAR_TASK together with NEW_TASK drops every activity in the
								// task, so Back from MainActivity cannot return to this form.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();

							} else {
								Toast.makeText(UserInfoActivity.this,
										rsp.get("desc").asText(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									UserInfoActivity.this,
									getResources().getString(
											R.string.toast_userinfo_networkerror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		});

		nick.getEditText().setText(appUser.getNickName());

		WidgetUtil.changeHintFontSize(nick.getEditText());

		// Only sex 1 preselects boy; every other value, including 0, selects girl.
		if (appUser.getSex() == 1) {
			sex.check(R.id.boy_id);
		} else {
			sex.check(R.id.girl_id);
		}
		
		// 自动根据GPS信息定位到默认的省市（省市之间两个空格，同 LocateUtil.makeLocate）
		String gpsProvince = AppData.getInstance().getProvince();
		String gpsCity = AppData.getInstance().getCity();
		// The GPS prefill is skipped when either the province or the city is null or empty.
		if (gpsProvince != null && gpsCity != null && !gpsProvince.isEmpty()
				&& !gpsCity.isEmpty()) {
			ArrayList<String> province_list = LocateUtil.getInst(UserInfoActivity.this)
					.getProvince(gpsProvince, "");
			// Each lookup must return more than one entry before its first entry is used; e.g. a
			// province list of size 1 leaves the location field empty.
			if (province_list != null && province_list.size() > 1) {
				ArrayList<String> city_list = LocateUtil.getInst(UserInfoActivity.this)
						.getCity(province_list.get(0), gpsCity, "");
				if (city_list != null && city_list.size() > 1) {
					etLocation.setText(province_list.get(0) + "  "
							+ city_list.get(0));
				}
			}
		}
		
		locate_selector = new LocateSelector(etLocation);
		date_picker = new MyDatePickerDialog();
		date_picker.setEditTextBirthday(etBirthday);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request code is handled, and only with RESULT_OK; cancelled results
		// change nothing.
		if (requestCode == AppConstants.PICK_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					Toast.makeText(UserInfoActivity.this, "无法获得图片数据，请稍后重试",
							Toast.LENGTH_LONG).show();
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The crop path comes from the "extract_crop_file" extra as a Uri.
						Uri uri = (Uri) bundle.get("extract_crop_file");
						logoCropFile = uri.getPath();
					}

					// The preview is loaded from the local crop path through a file Uri.
					ImageLoader.getInstance().displayImage(
							Uri.fromFile(FileUtil.createFile(logoCropFile))
									.toString(), logo);

					// Both fields are set together so the finish button accepts the form and
					// attaches this file.
					logoUploaded = true;
					logoFile = logoCropFile;
				}
			}
		}
	}
}
