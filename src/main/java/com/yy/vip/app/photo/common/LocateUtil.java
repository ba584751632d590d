/*
 * Loads a raw text resource that lists provinces and their cities into a map, once, and serves
 * ordered lists for the location wheels. getInst builds one shared instance on its first call. The
 * two-hint getProvince and getCity put entries that match the hints first and then the rest in map
 * order. The static helpers join and split a location string, using two spaces between province
 * and city.
 */
package com.yy.vip.app.photo.common;

import android.content.Context;

import com.yy.vip.app.photo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocateUtil {

	/**
	 * Stays null if reading the resource throws IOException, so the next getInst call tries again.
	 */
	private static LocateUtil Inst = null;
	private Map<String, ArrayList<String>> m_mapProvinceCity;

	/**
	 * Only the first call's context is used for loading; later context arguments are ignored.
	 */
	public static LocateUtil getInst(Context context) {
		if (Inst == null) {
			try {
				Inst = new LocateUtil(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Inst;
	}

	private LocateUtil(Context context) throws IOException {

		InputStream is = context.getResources().openRawResource(R.raw.locate);
		m_mapProvinceCity = new HashMap<String, ArrayList<String>>();

		// All chunks are collected before decoding, so a UTF-8 character split across two 128-byte
		// reads still decodes correctly.
		byte[] buf = new byte[128];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ret = 0;
		try {
			while (true) {
				ret = is.read(buf, 0, buf.length);
				if (ret > 0) {
					baos.write(buf, 0, ret);
				}
				if (ret <= 0) {
					break;
				}
			}
		} catch (IOException e) {
		}
		is.close();

		// Each line has the form "province(city1|city2|...)"
		String string = new String(baos.toByteArray(), "UTF8");
		// For example, "A(x|y)\nB(z)\n" splits into "A(x|y" and "B(z"; the trailing empty piece is
		// dropped by split.
		String[] lines = string.split("\\)\n");
		for (int i = 0; i < lines.length; ++i) {
			String province = "";
			ArrayList<String> citys = new ArrayList<String>();

			// "A(x|y" gives ["A", "x|y"]: province A with cities x and y.
			String[] tmp = lines[i].split("\\(");
			if (tmp.length > 0) {
				province = tmp[0];
			}
			if (tmp.length > 1) {
				String[] array_citys = tmp[1].split("\\|");
				for (int j = 0; j < array_citys.length; ++j) {
					// Blank names are skipped; names that are not blank are stored untrimmed.
					if (!array_citys[j].trim().isEmpty()) {
						citys.add(array_citys[j]);
					}
				}
			}
			// An empty province is dropped, and a repeated province replaces its earlier city
			// list.
			if (!province.isEmpty()) {
				m_mapProvinceCity.put(province, citys);
			}
		}
	}

	/**
	 * Order follows the HashMap, not the file.
	 */
	public ArrayList<String> getProvince() {
		ArrayList<String> result = new ArrayList<String>();
		for (Map.Entry<String, ArrayList<String>> entry : m_mapProvinceCity
				.entrySet()) {
			String province = entry.getKey();
			result.add(province);
		}
		return result;
	}
	
	/**
	 * A key matches a hint when either string contains the other. With keys A, B, C and hints "B"
	 * and "", the result is B followed by A and C in map order. When only one hint is set, the
	 * loop runs to the end, so the last matching key wins. Hints must be non-null.
	 */
	public ArrayList<String> getProvince(String currentProvince1, String currentProvince2) {
		ArrayList<String> result = new ArrayList<String>();
		
		String province1 = "";
		String province2 = "";
		Iterator<Map.Entry<String, ArrayList<String>>> iterator = m_mapProvinceCity.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = iterator.next();			
			String province = entry.getKey();
			
			if(!currentProvince1.isEmpty() && (province.indexOf(currentProvince1) >= 0 || currentProvince1.indexOf(province) >= 0)){
				province1 = province;
			}
			if(!currentProvince2.isEmpty() && (province.indexOf(currentProvince2) >= 0 || currentProvince2.indexOf(province) >= 0)){
				province2 = province;
			}
			
			if(!province1.isEmpty() && !province2.isEmpty()){
				break;
			}			
		}
		
		if(!province1.isEmpty()){
			result.add(province1);
		}
		// Reference checks work because province1 and province2 hold the map's own key objects; a
		// key matching both hints is added once.
		if(!province2.isEmpty() && province2 != province1){
			result.add(province2);
		}
				
		iterator = m_mapProvinceCity.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = iterator.next();			
			String province = entry.getKey();

			if(province != province1 && province != province2){
				result.add(province);
			}
		}
		
		return result;
	}

	public ArrayList<String> getCity(String province) {
		return m_mapProvinceCity.get(province);
	}

	/**
	 * Same ordering as the two-hint getProvince, applied to one province's cities; an unknown
	 * province returns null.
	 */
	public ArrayList<String> getCity(String province, String currentCity1, String currentCity2) {
		ArrayList<String> orgCitys = m_mapProvinceCity.get(province);
		if(orgCitys != null){
			ArrayList<String> result = new ArrayList<String>();
			
			String city1 = "";
			String city2 = "";

			for(String city: orgCitys){
				if(!currentCity1.isEmpty() && (city.indexOf(currentCity1) >= 0 || currentCity1.indexOf(city) >= 0)){
					city1 = city;
				}
				if(!currentCity2.isEmpty() && (city.indexOf(currentCity2) >= 0 || currentCity2.indexOf(city) >= 0)){
					city2 = city;
				}
				
				if(!city1.isEmpty() && !city2.isEmpty()){
					break;
				}	
			}
			
			if(!city1.isEmpty()){
				result.add(city1);
			}
			if(!city2.isEmpty() && city1 != city2){
				result.add(city2);
			}
	
			for(String city: orgCitys){
				if(city != city1 && city != city2){
					result.add(city);
				}
			}
			
			return result;			
		}
		return null;
	}

	public static String makeLocate(String province, String city) {
		if (city == null || city.isEmpty()) {
			return province;
		} else {
			return province + "  " + city;
		}
	}

	public static String getProvinceFromLocate(String locate){
		// The pattern matches two spaces, so "P  C" gives ["P", "C"] and "P" gives ["P"]. split
		// never returns null.
		String[] string_array = locate.split("\\  ");
		return string_array != null && string_array.length != 0?string_array[0]:"";
	}
	
	public static String getCityFromLocate(String locate){
		String[] string_array = locate.split("\\  ");
		// No separator means no city, so "" is returned.
		return string_array != null && string_array.length>1?string_array[1]:"";
	}
}
