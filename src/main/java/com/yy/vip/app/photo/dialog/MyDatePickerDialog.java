/*
 * Click listener and date callback bound to one EditText. setEditTextBirthday registers this
 * object on the field, stores a starting date and writes it into the field. A click on the view
 * with id id_edittext_birthday opens a DatePickerDialog seeded with the stored date, and onDateSet
 * saves the chosen date and rewrites the field. setEditTextBirthday must come before any click or
 * onDateSet, since both use the stored field.
 */
package com.yy.vip.app.photo.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AndroidCustomOSUtil;

/**
 * 点击生日输入框时弹出日期选择框，并把选中的日期写回输入框
 */
public class MyDatePickerDialog implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private EditText m_edit_text_birthday = null;
	/**
	 * These defaults are used by the one-argument setter, which shows "1990-1-1".
	 */
	private int m_year = 1990;
	private int m_month = 0;
	private int m_day = 1;

	public void setEditTextBirthday(EditText edit_text_birthday,  int year, int month, int day) {
		m_edit_text_birthday = edit_text_birthday;
		m_edit_text_birthday.setOnClickListener(this);
		
		m_year = year;
    	m_month = month;
    	m_day = day;
    	
		m_edit_text_birthday.setText(getDate());
	}
	
	public void setEditTextBirthday(EditText edit_text_birthday) {
		setEditTextBirthday(edit_text_birthday, m_year, m_month, m_day);
	}
	@Override
	public void onClick(View v) {
		// Views with any other id are ignored.
		switch(v.getId())
		{
		case R.id.id_edittext_birthday:
			DatePickerDialog dp = null;
			// THEME_HOLO_LIGHT exists only from Honeycomb, so older versions use the constructor
			// that takes no theme.
			if (AndroidCustomOSUtil.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
			{//小于3.0的用这个
				dp = new DatePickerDialog(m_edit_text_birthday.getContext(), this, m_year, m_month, m_day);
			}
			else
			{
				dp = new DatePickerDialog(m_edit_text_birthday.getContext(), AlertDialog.THEME_HOLO_LIGHT, this, m_year, m_month, m_day);
			}
			dp.setTitle("生日");
			dp.show();
			break;
		}
	}
	static String getDate(int year, int monthOfYear, int dayOfMonth) {
		// The month is stored zero-based and shown one-based, without zero padding: getDate(1990,
		// 0, 5) gives "1990-1-5".
		return year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
	}
	
	public String getDate() {
		return getDate(m_year, m_month, m_day);
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		m_year = year;
    	m_month = monthOfYear;
    	m_day = dayOfMonth;
    	
        m_edit_text_birthday.setText(getDate());
	}

	

	public int get_year() {
		return m_year;
	}

	/**
	 * These setters change only the stored date; the field text stays the same until the next
	 * onDateSet or setEditTextBirthday, but the next picker opens on the new value.
	 */
	public void set_year(int m_year) {
		this.m_year = m_year;
	}

	public int get_month() {
		return m_month;
	}

	public void set_month(int m_month) {
		this.m_month = m_month;
	}

	public int get_day() {
		return m_day;
	}

	public void set_day(int m_day) {
		this.m_day = m_day;
	}

}
