/*
 * Formats millisecond timestamps and describes them relative to today, counting calendar days
 * between midnights in the default time zone. getTimeState and getSessionTime both rely on
 * daysBetween, which rounds the gap between the two days' start-of-day instants. strToDate parses
 * strict yyyyMMdd text.
 */
package com.lorrilio.view.utils;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，参数均为毫秒
 */
public class TimeUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * 当前时间按 pattern 格式化
	 */
	public static String getCurrentTime(String pattern) {
		return getTimesIntToStr(System.currentTimeMillis(), pattern);
	}

	/**
	 * 毫秒转 "yyyy-MM-dd HH:mm"
	 */
	public static String getStrToDate(long millis) {
		return getTimesIntToStr(millis, "yyyy-MM-dd HH:mm");
	}

	public static String getTimesIntToStr(long millis, String pattern) {
		// A new SimpleDateFormat is created on each call, because that class is not thread-safe
		// and no instance is shared.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 相对今天：今天、昨天、N天前（将来为 N天后）
	 */
	public static String getTimeState(long millis) {
		// Positive days means millis falls on an earlier day than today. Negative days means a
		// later day.
		int days = daysBetween(new Date(millis), new Date());
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days > 1) {
			return days + "天前";
		}
		return (-days) + "天后";
	}

	/**
	 * 会话列表时间：今天显示 HH:mm，昨天显示 昨天 HH:mm，今年显示 M月d日，更早显示 yyyy/M/d
	 */
	public static String getSessionTime(long millis) {
		int days = daysBetween(new Date(millis), new Date());
		if (days == 0) {
			return getTimesIntToStr(millis, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + getTimesIntToStr(millis, "HH:mm");
		}
		// Past yesterday, and for any future day, the year decides between the short and the full
		// form.
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return getTimesIntToStr(millis, "M月d日");
		}
		return getTimesIntToStr(millis, "yyyy/M/d");
	}

	/**
	 * 解析 "yyyyMMdd"，空、"0" 或格式不对时返回 null
	 */
	public static Date strToDate(String s) {
		// The length check alone rejects "0" and other short input before any parsing.
		if (TextUtils.isEmpty(s) || s.length() != 8) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		// Non-lenient parsing rejects values such as month 13 or day 32, instead of rolling them
		// into the next month or year.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(s, pos);
		// parse(String, ParsePosition) can stop early, so the index check rejects text that was
		// not fully consumed.
		if (date == null || pos.getIndex() != s.length()) {
			return null;
		}
		return date;
	}

	/**
	 * from 到 to 相隔的自然日数，to 在前为负；任一为 null 返回 -99999
	 */
	public static int daysBetween(Date from, Date to) {
		if (from == null || to == null) {
			return -99999;
		}
		// Across a daylight-saving change a day is 23 or 25 hours, so the quotient is not whole.
		// For example, 23/24 is about 0.96, which rounds to 1.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
