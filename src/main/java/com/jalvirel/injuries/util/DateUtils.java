/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, epoch-second strings and the current clock, and
 * turns a past time into a relative age in Chinese units. Each method first builds a fresh
 * formatter into the shared static sf and then uses it, so none depends on an earlier call having
 * set it. getDetailTime chains the others: it formats the seconds through getDateToString and
 * compares them with getCurrentDate, parsing both with the same pattern.
 */
package com.jalvirel.injuries.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * Reassigned by each method before use; it holds no state between calls.
	 */
	private static SimpleDateFormat sf = null;

	/* 获取系统时间 格式为："yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentDate() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

	/**
	 * Returns milliseconds, unlike getDateToString and getStringToDate, which work in seconds.
	 */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getDetailTime(String create_time) {
		String pubTime = "";
		// An empty string returns "" at once; null also ends as "", because parseLong fails in
		// getDateToString and the later parse of "" throws ParseException.
		if ("".equals(create_time))
			return pubTime;
		else {

			sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 初始化Formatter的转换格式。
			// 获取日期相差天数
			try {
				pubTime = getDateToString(create_time);
				// Both times go through the same pattern, so the difference has whole-second
				// precision.
				Date now = sf.parse(getCurrentDate()); // 现在
				Date date = sf.parse(pubTime); // 过去
				long cha = now.getTime() - date.getTime();
				// Splits the gap into days, remaining hours, minutes and seconds; for example cha
				// = 90061000 gives days 1, hour 1, min 1, s 1, so the result is "1天之前".
				long days = cha / (1000 * 60 * 60 * 24);
				long hour = (cha / (1000 * 60 * 60) - 24 * days);
				long min = ((cha / (1000 * 60)) - 24 * days * 60 - 60 * hour);
				long s = (cha / 1000 - 24 * days * 60 * 60 - 60 * hour * 60 - 60 * min);

				// 超过三天时保留完整日期
				if (days != 0) {
					// When days is more than 3, pubTime keeps the full formatted date from
					// getDateToString.
					if (days <= 3) {
						pubTime = days + "天之前";
					}
				} else if (days == 0 && hour != 0) {
					pubTime = hour + "小时之前";
				} else if ((days == 0 && hour == 0) && min != 0) {
					pubTime = min + "分钟之前";
				} else if ((days == 0 && hour == 0 && min == 0) && s != 0) {
					pubTime = s + "秒之前";
				}else{
					pubTime="";
				}

			} catch (ParseException e) {
				pubTime = "";
				e.printStackTrace();
			}
		}
		return pubTime;
	}

	public static String getDateToString(String time) {
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = "";
		try {
			// The input is seconds since the epoch, so it is scaled to milliseconds; a non-numeric
			// string is caught and gives "".
			Date d = new Date(Long.parseLong(time) * 1000);
			dateTime = sf.format(d);
		} catch (Exception e) {
			dateTime = "";
			e.printStackTrace();
		}
		return dateTime;
	}

	public static String getStringToDate(String time) {
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Starts at now, so a string that fails to parse returns the current time in seconds.
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Integer division drops the milliseconds.
		return String.valueOf(date.getTime() / 1000);
	}

	/**
	 * 比较两个时间
	 */
	public static boolean compareDate(String s1, String s2) {
		boolean state = false;
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt1 = sf.parse(s1);
			Date dt2 = sf.parse(s2);
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(dt1);
			c2.setTime(dt2);
			// rs is 0 or more when s1 is not earlier than s2, so equal times give true; a parse
			// failure leaves state false.
			int rs = c1.compareTo(c2);
			if (rs >= 0) {
				state = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

}
