/*
 * Lets the user pick a province and city from two spinner wheels in a dialog opened by tapping the
 * given edit text, and writes the joined location into that edit text on confirm. The constructor
 * stores the starting values and seeds a per-province history of the last chosen city. onClick
 * inflates the dialog, binds the wheels, fills the province wheel and then the city wheel through
 * LocateUtil. While the dialog is open, onChanged keeps m_province and m_city in step with the
 * wheels and rebuilds the city wheel when the province changes. initProvince and initCity use the
 * wheel fields, so they can only run after onClick has bound them.
 */
package com.yy.vip.app.photo.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.yy.vip.app.photo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LocateSelector implements View.OnClickListener, OnWheelChangedListener {
	private EditText locationEdittext;
	private AbstractWheel locationProvince;
	private AbstractWheel locationCity;
	String[] ProvinceList;
	String[] CityList;

	private String m_province = "";
	private String m_city = "";
	/**
	 * Maps each province to the city last chosen under it, so scrolling back to a province
	 * restores that city.
	 */
	private HashMap<String, String> m_localeHistory;

	public LocateSelector(EditText edit_text_location, String default_province,
			String default_city) {
		locationEdittext = edit_text_location;
		locationEdittext.setOnClickListener(this);

		m_localeHistory = new HashMap<String, String>();
		// default_province must not be null because isEmpty is called on it; an empty province
		// adds no history entry.
		if (!default_province.isEmpty()) {
			m_localeHistory.put(default_province, default_city);
		}

		m_province = default_province;
		m_city = default_city;
	}

	public LocateSelector(EditText edit_text_location) {
		this(edit_text_location, "", "");
	}

	private String initProvince(String currentProvince) {
		String gpsProvince = AppData.getInstance().getProvince();
		if (gpsProvince == null) {
			gpsProvince = "";
		}

		// Current selection and GPS province act as hints that LocateUtil moves to the front of
		// the list.
		ArrayList<String> als = LocateUtil.getInst(locationProvince.getContext()).getProvince(
				currentProvince, gpsProvince);

		ProvinceList = new String[als.size()];
		als.toArray(ProvinceList);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(locationProvince.getContext(),
				ProvinceList);
		adapter.setItemResource(R.layout.dialog_wheel_text);
		adapter.setItemTextResource(R.id.id_wheel_text);
		locationProvince.setViewAdapter(adapter);
		locationProvince.setCyclic(true);

		// Item 0 is the best hint match: the current province first, then the GPS one, otherwise
		// the first map entry.
		locationProvince.setCurrentItem(0);
		locationProvince.addChangingListener(this);
		locationProvince.setVisibleItems(5);

		// The result becomes m_province. It is ProvinceList[0] only when two or more provinces are
		// loaded; otherwise it is empty.
		return ProvinceList != null && ProvinceList.length > 1 ? ProvinceList[0] : "";
	}

	private String initCity(String province, String currentCity) {
		String gpsCity = AppData.getInstance().getCity();
		if (gpsCity == null) {
			gpsCity = "";
		}

		// Reset first, so an empty or unknown province falls through to the one-blank-entry
		// fallback below.
		CityList = null;
		if (province != null && !province.isEmpty()) {
			ArrayList<String> als = LocateUtil.getInst(locationCity.getContext()).getCity(
					province, currentCity, gpsCity);
			if(als != null){
				CityList = new String[als.size()];
				als.toArray(CityList);
			}
		}
		if(CityList == null){
			// A single blank entry keeps CityList[0] and CityList[newValue] valid, and makeLocate
			// then yields only the province.
			CityList = new String[]{""};
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(locationCity.getContext(),
				CityList);
		adapter.setItemResource(R.layout.dialog_wheel_text);
		adapter.setItemTextResource(R.id.id_wheel_text);
		locationCity.setViewAdapter(adapter);
		// Wrapping is turned on only when the list has at least as many entries as the five
		// visible rows.
		if(CityList.length >= 5){
			locationCity.setCyclic(true);			
		}else{
			locationCity.setCyclic(false);
		}

		if(CityList.length > 0)
			locationCity.setCurrentItem(0);

		locationCity.addChangingListener(this);
		locationCity.setVisibleItems(5);

		return CityList.length >= 1 ? CityList[0] : "";
	}

	@Override
	public void onClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				locationEdittext.getContext());

		// The edit text's context must be a CustomeTitleActionBarActivity, or this cast throws
		// ClassCastException.
		CustomeTitleActionBarActivity act = (CustomeTitleActionBarActivity) locationEdittext.getContext();
		View layout = act.getLayoutInflater().inflate(R.layout.dialog_location, null);
		builder.setView(layout);

		locationProvince = (AbstractWheel) layout
				.findViewById(R.id.id_location_province);
		locationCity = (AbstractWheel) layout
				.findViewById(R.id.id_location_city);

		// The province is resolved first because initCity needs it. Both fields are replaced at
		// once, even before the user moves a wheel.
		m_province = initProvince(m_province);
		m_city = initCity(m_province, m_city);
		// 取消时恢复打开时的选择
		final String openProvince = m_province, openCity = m_city;

		builder.setTitle(R.string.title_location);
		builder.setPositiveButton("确认所在地", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Reads the fields that onChanged has kept current while the wheels moved.
				locationEdittext.setText(getLocate());

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the two fields are restored; history entries written while the dialog was
				// open remain.
				m_province = openProvince;
				m_city = openCity;
			}
		});
		builder.show();

	}

	public String getLocate() {
		return LocateUtil.makeLocate(m_province, m_city);
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// The wheels are told apart by their layout ids.
		if (wheel.getId() == R.id.id_location_province) {
			String province = ProvinceList[newValue];
			// Compares references, not contents; list entries and m_province both come from the
			// loaded map keys.
			if (m_province != province) {
				m_province = province;

				// With no saved city, an empty hint leaves only the GPS city to decide which city
				// comes first.
				String city = m_localeHistory.get(m_province);
				if (city == null) {
					city = "";
				}

				m_city = initCity(province, city);
			}
		} else if (wheel.getId() == R.id.id_location_city) {
			String city = CityList[newValue];
			m_city = city;
			// Records the pick so that returning to this province later preselects it.
			m_localeHistory.put(m_province, m_city);
		}
	}
}
