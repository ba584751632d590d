/*
 * Date helpers: a relative "time ago" label from a millisecond timestamp, and conversions between
 * year/month/day, Unix seconds and Calendar. Both use the device's default time zone.
 */
package com.yy.vip.app.photo.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * createTime is in epoch milliseconds. Any span under 60 s, including a future time, gives the
	 * one-minute label. 5400 s gives 1 hour, 20 days gives 2 weeks, and 65 days gives 2 months,
	 * with a month counted as 30 days.
	 */
	public static String getTimeTips(long createTime) {

		Date now = new Date();
		long timeSpan = now.getTime() - createTime;
		timeSpan = timeSpan / 1000;
		if (timeSpan < 60) {
			return "1分钟前";
		} else if (60 <= timeSpan && timeSpan < 3600) {
			return (int) (timeSpan / 60) + "分钟前";
		} else if (3600 <= timeSpan && timeSpan < 24 * 3600) {
			return (int) (timeSpan / 3600) + "小时前";
		} else if (24 * 3600 <= timeSpan && timeSpan < 7 * 24 * 3600) {
			return (int) (timeSpan / (24 * 3600)) + "天前";
		} else if (7 * 24 * 3600 <= timeSpan && timeSpan < 30 * 24 * 3600) {
			return (int) (timeSpan / (7 * 24 * 3600)) + "周前";
		} else {
			return (int) (timeSpan / (30 * 24 * 3600)) + "个月前";
		}
	}

	/**
	 * Returns null when parsing fails; uses the default locale and time zone.
	 */
	public static Date getDateByPattern(String dateStr, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		Date date = null;
		try {
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Example: (2020, 0, 5) builds "20200105" and returns local midnight of that day in seconds.
	 * If parsing fails, date is null and getTime throws.
	 */
	public static long getUnixTimeStampFromYMD(int year, int month, int day) {

		// month is zero-based
		String ms;
		if (month + 1 >= 10) {
			ms = (month + 1) + "";
		} else {
			ms = "0" + (month + 1);
		}

		String ds;
		if (day >= 10) {
			ds = day + "";
		} else {
			ds = "0" + day;
		}

		String dateString = year + ms + ds;

		Date date = getDateByPattern(dateString, "yyyyMMdd");

		return date.getTime() / 1000;
	}

	/**
	 * Formatting and parsing back with a date-only pattern drops the time of day, so the Calendar
	 * holds local midnight of that date.
	 */
	public static Calendar getDateFromUnixtTimeStamp(long stamp) throws Exception {

		long millis = stamp * 1000L;
		String result;
		SimpleDateFormat format;
		format = new SimpleDateFormat("yyyyMMdd");
		result = format.format(millis);
		Date date = format.parse(result);
		Calendar cal_ = Calendar.getInstance();
		cal_.setTime(date);
		return cal_;
	}

}
