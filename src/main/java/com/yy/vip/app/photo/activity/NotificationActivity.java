/*
 * Shows and saves notification settings: a master switch, sound and vibration switches, and a
 * do-not-disturb switch with start and end times. onCreate reads each value from the
 * SharedPreferences held by AppData and puts it into the injected widgets, and only then attaches
 * listeners, so loading never writes anything back. Each listener commits its own key as soon as
 * the user changes it. The master switch also hides or shows the dependent rows through
 * notificationCheckChange. Chosen times are kept in the hour and minute fields so that a time
 * picker opens on the last value.
 */
package com.yy.vip.app.photo.activity;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;

public class NotificationActivity extends CustomeTitleActionBarActivity {
	/**
	 * Preference keys. The two time keys hold text of the form hour:minute without zero padding,
	 * e.g. 7:5 for 07:05.
	 */
	private static final String NOTIFICATION_CHECK = "notificationCheck";
	private static final String NOTIFICATION_VOICE = "notificationVoice";
	private static final String NOTIFICATION_VIBRATE = "notificationVibrate";
	private static final String SILENT_CHECK = "silentCheck";
	private static final String SILENT_END_TIME = "silentEndTime";
	private static final String SILENT_START_TIME = "silentStartTime";

	// 保存在SharedPreferences里面的数据
	private SharedPreferences preference = null;

	//提醒开关
	private boolean recive = true;
	//提醒声音
	private boolean voice = true;
	//提醒震动
	private boolean vibrate = true;

	//免打扰时段的开始小时
	private int startHour = 0;
	//免打扰时段的开始分钟
	private int startMinute = 0;
	//免打扰时段的结束小时
	private int endHour = 9;
	//免打扰时段的结束分钟
	private int endMinute = 0;

	@InjectView(R.id.notification_check)
	SwitchCompat notificationCheck;
	@InjectView(R.id.notification_voice_check)
	SwitchCompat notificationVoiceVoiceCheck;
	@InjectView(R.id.notification_vibrate_check)
	SwitchCompat notificationVibrateVibrateCheck;
	@InjectView(R.id.notification_voice_container)
	LinearLayout voiceContainer;
	@InjectView(R.id.notification_vibrate_container)
	LinearLayout vibrateContainer;
	@InjectView(R.id.silent_container)
	LinearLayout silentContainer;
	@InjectView(R.id.silent_check)
	SwitchCompat silentCheck;
	@InjectView(R.id.silent_time_container)
	LinearLayout silentTimeContainer;
	@InjectView(R.id.start_time)
	LinearLayout startTime;
	@InjectView(R.id.end_time)
	LinearLayout endTime;
	@InjectView(R.id.start_time_text)
	TextView startTimeText;
	@InjectView(R.id.end_time_text)
	TextView endTimeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		// Must run after setContentView and before any view field below is used, because it fills
		// those fields from the current layout.
		ButterKnife.inject(this);

		// With no preferences object, the field defaults (0:00 to 9:00, all notification switches
		// on) are shown and no change is ever stored, since every listener checks for null.
		preference = AppData.getInstance().getPreferences();
		if (preference != null) {
			recive = preference.getBoolean(NOTIFICATION_CHECK,true);
			voice = preference.getBoolean(NOTIFICATION_VOICE,true);
			vibrate = preference.getBoolean(NOTIFICATION_VIBRATE,true);
			notificationCheck.setChecked(recive);
			notificationVoiceVoiceCheck.setChecked(voice);
			notificationVibrateVibrateCheck.setChecked(vibrate);
			silentCheck.setChecked(preference.getBoolean(SILENT_CHECK,false));
			// The text is used only if splitting on the colon gives exactly two parts. Each part
			// is parsed in its own try, so a bad hour still lets a valid minute load; e.g. x:30
			// keeps startHour at 0 but sets startMinute to 30.
			String[] datas = preference.getString(SILENT_START_TIME, "0:0").split(":");
			if (datas.length == 2) {
				try {
					startHour = Integer.parseInt(datas[0]);
				} catch (Exception e) {
				}
				try {
					startMinute = Integer.parseInt(datas[1]);
				} catch (Exception e) {
				}
			}
			datas = preference.getString(SILENT_END_TIME, "9:0").split(":");
			if (datas.length == 2) {
				try {
					endHour = Integer.parseInt(datas[0]);
				} catch (Exception e) {
				}
				try {
					endMinute = Integer.parseInt(datas[1]);
				} catch (Exception e) {
				}
			}
		}

		// 显示保存的免打扰时段（原先只在选择后才显示，重新打开时是布局里的默认时间）
		startTimeText.setText(translateTime(startHour, startMinute));
		endTimeText.setText(translateTime(endHour, endMinute));

		// Applies the loaded master state to the dependent rows. silentCheck already holds its
		// stored value here, so the time row follows it.
		notificationCheckChange(recive);
		// commit writes synchronously, so the new value is stored before the handler returns.
		notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notificationCheckChange(isChecked);
				if (preference != null) {
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean(NOTIFICATION_CHECK, isChecked);
					editor.commit();
				}
			}
		});
		notificationVoiceVoiceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (preference != null) {
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean(NOTIFICATION_VOICE, isChecked);
					editor.commit();
				}
			}
		});
		notificationVibrateVibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (preference != null) {
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean(NOTIFICATION_VIBRATE, isChecked);
					editor.commit();
				}
			}
		});
		// Unlike silentTimeAreaChange, this shows or hides the time row without checking whether
		// silentContainer is visible.
		silentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					silentTimeContainer.setVisibility(View.VISIBLE);
				} else {
					silentTimeContainer.setVisibility(View.GONE);
				}
				if (preference != null) {
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean(SILENT_CHECK, isChecked);
					editor.commit();
				}
			}
		});
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the current start time in 24-hour mode. The choice is saved
				// first, then copied into the fields so that the label and the next dialog both
				// show it.
				TimePickerDialog dialog = new TimePickerDialog(NotificationActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if (preference != null) {
							SharedPreferences.Editor editor = preference.edit();
							editor.putString(SILENT_START_TIME, hourOfDay + ":" + minute);
							editor.commit();
						}
						startHour = hourOfDay;
						startMinute = minute;
						startTimeText.setText(translateTime(hourOfDay, minute));
					}
				}, startHour, startMinute, true);
				dialog.show();
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog dialog = new TimePickerDialog(NotificationActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if (preference != null) {
							SharedPreferences.Editor editor = preference.edit();
							editor.putString(SILENT_END_TIME, hourOfDay + ":" + minute);
							editor.commit();
						}
						endHour = hourOfDay;
						endMinute = minute;
						endTimeText.setText(translateTime(hourOfDay, minute));
					}
				}, endHour, endMinute, true);
				dialog.show();
			}
		});
	}

	//提醒开关变化
	private void notificationCheckChange(boolean isChecked) {
		// Off hides every dependent row, including the time row. On shows the rows and lets
		// silentTimeAreaChange set the time row from the silent switch.
		if (isChecked) {
			voiceContainer.setVisibility(View.VISIBLE);
			vibrateContainer.setVisibility(View.VISIBLE);
			silentContainer.setVisibility(View.VISIBLE);
			silentTimeAreaChange(silentCheck.isChecked());
		} else {
			voiceContainer.setVisibility(View.GONE);
			vibrateContainer.setVisibility(View.GONE);
			silentContainer.setVisibility(View.GONE);
			silentTimeContainer.setVisibility(View.GONE);
		}
	}

	private void silentTimeAreaChange(boolean isChecked) {
		// Acts only while the silent row is visible; otherwise the time row keeps whatever state
		// notificationCheckChange gave it.
		if (silentContainer.getVisibility() == View.VISIBLE) {
			if (isChecked) {
				silentTimeContainer.setVisibility(View.VISIBLE);
			} else {
				silentTimeContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the label from a period-of-day word chosen by hour range, then the hour on a 12-hour
	 * face and the minute, both padded to two digits. For 19:05 the hour becomes 7, giving the
	 * evening word plus 07:05. For 12:30 the hour stays 12, and midnight prints as 00. Hours
	 * outside 0 to 23 get no word.
	 */
	private String translateTime(int datetimeHour, int datetimeMinute) {
		StringBuilder build = new StringBuilder();
		if (datetimeHour >= 0 && datetimeHour <= 6) {
			build.append("凌晨");
		} else if (datetimeHour >= 7 && datetimeHour <= 11) {
			build.append("上午");
		} else if (datetimeHour == 12) {
			build.append("中午");
		} else if (datetimeHour > 12 && datetimeHour <= 18) {
			build.append("下午");
		} else if (datetimeHour >= 19 && datetimeHour <= 23) {
			build.append("晚上");
		}
		build.append(String.format("%02d", datetimeHour > 12 ? (datetimeHour - 12) : datetimeHour)).append(":").append(String.format("%02d", datetimeMinute));
		return build.toString();
	}
}
