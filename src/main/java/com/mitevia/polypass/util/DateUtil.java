/*
 * Date helpers for service times and display text. getMillis pulls epoch milliseconds out of
 * service time strings, getCommonDate and getRemainTime build display text from them, and
 * getTwoDateMinus renders a span as days, hours and minutes. The minute format in minuteSdf is
 * shared by the current-time and yesterday methods.
 */
package com.mitevia.polypass.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	static SimpleDateFormat minuteSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public static String getDate(String date){
		// The suffix starts at the first "-", so "2015-04" gives "-04" and "30". Any suffix not
		// listed, such as "-02" or the "-04-01" of a full date, falls through to "28".
		String day =date.substring(date.indexOf("-"),date.length());
		String days;
		if (day.equals("-01")||day.equals("-03")||day.equals("-05")
				||day.equals("-07")||day.equals("-08")||day.equals("-10")
				||day.equals("-12")) {
			days = "31";
		} else if (day.equals("-04")||day.equals("-06")||day.equals("-09")
				||day.equals("-11")){
			days = "30";
		} else {
			days = "28";
		}
		return days;
	}

	// 时间转换方法
	public static String addZeroForSingleDigit(int number) {
		// 7 gives "07", and 12 gives "12".
		return number < 10 ? "0" + String.valueOf(number) : String.valueOf(number);
	}

	/**
	 * 
	 * 方法说明：获取当前时间字符串 格式为yyyy-MM-dd HH:mm
	 * 
	 * @return
	 * 
	 */

	public static String getCurrentFormatTime() {
		return minuteSdf.format(new Date());
	}

	/**
	 * 
	 * 方法说明：获取前一天当前时间字符串
	 * 
	 * @return
	 * 
	 */
	public static String getYesterdayCommonDate() {
		String yesterday;
		Calendar calendar = Calendar.getInstance();
		// Subtracting one DAY_OF_MONTH keeps the time of day, so the result is the same minute one
		// day earlier.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		yesterday = minuteSdf.format(new Date(calendar.getTimeInMillis()));

		return yesterday;
	}

	/**
	 * 
	 * 方法说明：返回正常时间年月日时分秒
	 * 
	 * @param timeStr
	 * @return
	 * 
	 */
	public static String getCommonDate(String timeStr) {
		String time;
		if (TextUtils.isEmpty(timeStr)) {
			time = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long longTime = getMillis(timeStr);
			// A negative millisecond value is shown as "" rather than formatted.
			if (longTime < 0)
				time = "";
			else {
				time = sdf.format(new Date(longTime));
			}
		}
		return time;
	}

	/**
	 * Reads the epoch milliseconds after "(" of a service time such as "/Date(1000+0800)/", so
	 * "(1000+0800)", "(1000-0500)" and "(1000)" give 1000 and the zone part is ignored.
	 */
	public static long getMillis(String timeStr) {
		// When the string has no "(" followed by digits, replaceAll leaves it unchanged and
		// parseLong throws NumberFormatException unless the whole string is a number.
		return Long.parseLong(timeStr.replaceAll(".*\\((-?\\d+).*", "$1"));
	}

	/**
	 * 
	 * 方法说明：返回剩余时间
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 * 
	 */
	public static String getRemainTime(String startTime, String endTime) {
		String remainTime;
		long longStartTime = 0;
		if (!TextUtils.isEmpty(startTime)) {
			longStartTime = getMillis(startTime);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayTime = calendar.getTimeInMillis();
		long currentTime = new Date().getTime();
		long longEndTime = getMillis(endTime);
		// An empty startTime leaves 0, which is replaced by the current time, so registration
		// counts as already open.
		if (longStartTime == 0) {
			longStartTime = currentTime;
		}

		System.out.println("currentTime=" + currentTime + ",endTime="
				+ longEndTime + ",remainTime=" + (longEndTime - currentTime));
		// The end check compares against yesterdayTime, so registration reads as ended only once
		// the end is more than a day past. Example: with the end two days after now, the span end
		// minus yesterdayTime is about three days, shown as roughly "剩余:3天0小时0分".
		if (currentTime < longStartTime) {
			remainTime = "报名还未开始";
		} else if (yesterdayTime > longEndTime) {
			remainTime = "报名已结束";
		} else {
			remainTime = "剩余:"
					+ getTwoDateMinus(longEndTime - yesterdayTime);
		}

		return remainTime;
	}

	public static String getTwoDateMinus(long diff) {
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		// Example: 90,061,000 ms is 1 day with 3,661,000 ms left, which is 1 hour and 1 minute,
		// giving "1天1小时1分". Seconds are dropped.
		long day = diff / nd;// 计算差多少天
		long hour = diff % nd / nh;// 计算差多少小时
		long min = diff % nd % nh / nm;// 计算差多少分钟
		return day + "天" + hour + "小时" + min + "分";
	}
}
