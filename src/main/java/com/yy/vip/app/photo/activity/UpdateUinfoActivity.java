/*
 * Lets the logged-in user edit their nickname, location, birthday and avatar, then posts the
 * changes as a form and stores the returned user. onCreate fills the form from AppData's login
 * user, locks the sex buttons, and builds the location selector and date picker. Tapping the
 * avatar opens CommonTakePhotoActivity for a 200x200 crop, and onActivityResult records the
 * cropped file in logoFile. The finish button reads logoFile and date_picker, posts everything,
 * and on success replaces the login user in AppData and closes after a confirmation dialog.
 */
package com.yy.vip.app.photo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import java.util.Calendar;
import java.util.List;

public class UpdateUinfoActivity  extends  CustomeTitleActionBarActivity{
	@InjectView(R.id.textView1)
	TextView title;
	@InjectView(R.id.logo)
	ImageView logo;
	@InjectView(R.id.nick_name)
	FloatLabelEditText nickName;
	@InjectView(R.id.sex)
	RadioGroup sex;
	@InjectView(R.id.finish_regist)
	Button finishBtn; 
	@InjectView(R.id.sex_label)
	TextView sexLabel;
	@InjectView(R.id.girl_id)
	RadioButton girlBtn;
	@InjectView(R.id.boy_id)
	RadioButton boyBtn;
	 
	private       LocateSelector  locate_selector;
	@InjectView(R.id.id_edittext_birthday)
	EditText              et_birthday;
	private       MyDatePickerDialog date_picker; 
	
	/**
	 * Stays null until a crop comes back; the submit handler adds it as a file entry only when it
	 * is non-empty.
	 */
	private String logoFile = null;
	/**
	 * Keeps the path from the last crop result.
	 */
	private String logoCropFile = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uinfo);
		ButterKnife.inject(this);
		title.setText("更新个人资料");
		sexLabel.setText("性别(无法更改)");
		// Read once when the screen is created, so the uid and logoUrl that get posted come from
		// this copy; the network callback declares its own appUser, which shadows this one.
		final AppUser  appUser =  AppData.getInstance().getLoginUser();
		nickName.getEditText().setText(appUser.getNickName());
		String locate =  appUser.getLocation();
		String  province = LocateUtil.getProvinceFromLocate(locate);
		String  city = LocateUtil.getCityFromLocate(locate);;
		final EditText  etLocation = (EditText)findViewById(R.id.id_location_edittext);
		etLocation.setText(locate);
		// The selector is seeded with the province and city split from the stored location, and it
		// writes into etLocation, which is read back on submit.
		locate_selector = new LocateSelector(etLocation, province, city);
		WidgetUtil.changeHintFontSize(nickName.getEditText());
		// Only sex value 1 checks the boy button; every other value, 0 included, checks the girl
		// button.
		if(appUser.getSex() ==1){
			sex.check(R.id.boy_id);
		}else{
			sex.check(R.id.girl_id);
		}
		// Both buttons are disabled so the sex can't change, as the label says, but the checked
		// value is still posted.
		girlBtn.setEnabled(false);
		boyBtn.setEnabled(false);
		ImageLoader.getInstance().displayImage(appUser.getLogoUrl(), logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdateUinfoActivity.this,CommonTakePhotoActivity.class);
				// A fresh timestamped path is chosen on every tap, so an earlier capture file is
				// never overwritten; logoFile changes only when a crop comes back.
				String captureFile =AppConstants.DEFAULT_IMAGE_PATH+"timely_photo_logo_"+System.currentTimeMillis()+".jpg";
				// The camera activity writes to this file URI and returns a crop sized by the two
				// extras below.
				intent.putExtra("output", Uri.fromFile(FileUtil.createFile(captureFile)));
				intent.putExtra("output_crop_image_width", 200);
				intent.putExtra("output_crop_image_height", 200);
				startActivityForResult(intent, AppConstants.PICK_FROM_CAMERA);		
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String nickString = nickName.getText().toString();
				// The trim check also rejects a name made only of spaces, such as "  ".
				if(nickString == null || nickString.trim().length() == 0){
					
					Toast.makeText(UpdateUinfoActivity.this, getResources().getString(R.string.toast_update_nicknameempty), Toast.LENGTH_SHORT).show();
					return; 
				}
				// The default is 0; only a checked boy button sends 1.
				int sexValue = 0;
				if(sex.getCheckedRadioButtonId() ==R.id.boy_id){
					sexValue =1; 
				}
				// The dialog is shown before the request and dismissed first in the callback,
				// whatever the outcome.
				final ProgressDialog  dialog = ProgressDialog.show(UpdateUinfoActivity.this, "",getResources().getString(R.string.process_tips));
				List<FormEntry>   postData =  new ArrayList<FormEntry>();
				postData.add(new FormEntry(FormEntry.Type.String, "nickName",nickString));
				postData.add(new FormEntry(FormEntry.Type.String, "uid",""+appUser.getUid()));
				postData.add(new FormEntry(FormEntry.Type.String, "sex",String.valueOf(sexValue)));
				postData.add(new FormEntry(FormEntry.Type.String, "location",etLocation.getText().toString()));
				// The current logo URL is always sent; a new image is added on top only if
				// logoFile is set.
				postData.add(new FormEntry(FormEntry.Type.String, "logoUrl",appUser.getLogoUrl()));
				//发送生日数据
				long  birthday = TimeUtil.getUnixTimeStampFromYMD(date_picker.get_year(), date_picker.get_month(), date_picker.get_day()) ;
				postData.add(new FormEntry(FormEntry.Type.String, "birthDay", ""+birthday));			
				if(logoFile != null && logoFile.length() >0){					
						postData.add(new FormEntry(FormEntry.Type.File, "logoFile", logoFile));					
				}
				AsyncHttp.post("http://photo.example/service/photo/uinfo/update", postData, new AsyncHttp.Callback() {
					@Override
					public void onResult(String url, boolean success,int mStatusCode, String result) {
						dialog.dismiss();
						// A transport failure or any status other than 200 shows the network-error
						// toast; a 200 whose "result" is false shows the server's "desc" text
						// instead.
						if(success && mStatusCode == 200){
							JsonNode rsp = JsonUtil.nativeJsonObjectFromString(result);
							if(rsp.get("result").asBoolean()){
								JsonNode data = rsp.get("data");
								AppUser appUser = JsonUtil.jsonNode2Object(data, AppUser.class);
								// The deserialized "data" node becomes the new login user, so
								// later calls to getLoginUser see the updated profile.
								AppData.getInstance().setLoginUser(appUser);
								AlertDialog  alertDialog = new AlertDialog.Builder(UpdateUinfoActivity.this).setTitle("提示").setMessage(rsp.get("desc").asText()).create();
								// Not cancelable, so the neutral button is the only way out, and
								// it finishes the activity.
								alertDialog.setCancelable(false);
								alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
																				
										UpdateUinfoActivity.this.finish();	
								
									}
								});
								alertDialog.show();
								
								
								
							}else{
								Toast.makeText(UpdateUinfoActivity.this, rsp.get("desc").asText(), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(UpdateUinfoActivity.this, getResources().getString(R.string.toast_update_networkerror), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	
			  
			  
			// A birthday of 0 is treated as unset and replaced by the picker's default date.
			long  num_birthday = appUser.getBirthDay();
	 
			date_picker = new MyDatePickerDialog();//初始化数据，会得到一个默认日期--系统实时日期	
				
			if(num_birthday == 0){ 
				num_birthday = TimeUtil.getUnixTimeStampFromYMD(date_picker.get_year(), date_picker.get_month(), date_picker.get_day()) ;
			}
			
			// If the conversion throws, myCalendar stays null and the picker is bound without a
			// preset date.
			Calendar  myCalendar = null;
			try {
				myCalendar = TimeUtil.getDateFromUnixtTimeStamp(num_birthday) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			if(myCalendar != null)
				date_picker.setEditTextBirthday(et_birthday, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) , myCalendar.get(Calendar.DAY_OF_MONTH));				
			else	
			   date_picker.setEditTextBirthday(et_birthday);
			
	}
	 
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// 头像拍照/裁剪返回结果
		if (requestCode == AppConstants.PICK_FROM_CAMERA && resultCode == RESULT_OK) {
			// A null result intent means no image came back; logoFile keeps the image chosen
			// before, if any.
			if(data == null){
				//失败，返回为空
				Toast.makeText(this, "无法获得图片数据，请稍后重试", Toast.LENGTH_LONG).show();
				return;
			}
			
			// The crop URI comes back under "extract_crop_file"; when extras is null, logoCropFile
			// keeps whatever it held before.
			Bundle extras = data.getExtras();
			Uri  logoImage = null;
			if (extras != null) { 
				logoImage = (Uri)extras.get("extract_crop_file");
				logoCropFile = logoImage.getPath();
             }
			// The image is shown from a file URI built from the crop path, and logoFile then
			// points to that file so the next submit uploads it.
			ImageLoader.getInstance().displayImage(Uri.fromFile(FileUtil.createFile(logoCropFile)).toString(), logo);	
			logoFile = logoCropFile;
		}
			  
	}
	 


}
