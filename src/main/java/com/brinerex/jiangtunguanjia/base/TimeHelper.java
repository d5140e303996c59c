/*
 * Formats and parses times with SimpleDateFormat and builds Chinese labels for durations and for
 * the ten-day parts of a month (上旬 is days 1–10, 中旬 is 11–20, 下旬 is 21 on). Callers reach it
 * through the lazily created singleton from getInstance. Each method creates its own formatter, so
 * no formatter state is shared between calls. Every string input goes through stringToDate, which
 * falls back to a date-only pattern and then to the current time, so unreadable text becomes "now"
 * rather than null.
 */
package com.brinerex.jiangtunguanjia.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeHelper {

	private static TimeHelper sInstance = null;

	public static final String FORMAT_24H_Y =  "yyyy";
	public static final String FORMAT_24H_Y_M_D =  "yyyy-MM-dd";
	public static final String FORMAT_24H_H_M = "HH:mm";
	public static final String FORMAT_24H_M_D = "MM-dd";
	public static final String FORMAT_24H_M_D_H_M_S = "MM-dd HH:mm:ss";

	public static final String FORMAT_24H_Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_24H_Y_M_D_H_M = "yyyy-MM-dd HH:mm";


	public static final String FORMAT_24H_Y_M = "yyyy-MM";

	private TimeHelper() {
	}

	public static TimeHelper getInstance() {
		// Double-checked creation: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both passed it from each creating one.
		if (sInstance == null) {
			synchronized (TimeHelper.class) {
				if (sInstance == null) {
					sInstance = new TimeHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Date类型转换为String类型
	 * formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日
	 * data Date类型的时间
	 */
	public String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	public String dateToString(String date, String formatType) {
		// The input is read as yyyy-MM-dd HH:mm:ss. A date-only string still parses through the
		// fallback in stringToDate and gives midnight.
		return dateToString(stringToDate(date, FORMAT_24H_Y_M_D_H_M_S), formatType);
	}

	public String dateToString() {
		// Dashes take the place of the space and colons, so the result contains neither.
		return dateToString(new Date(), "yyyy-MM-dd-HH-mm-ss");
	}

	public String dateLogToString() {
		return dateToString(new Date(), "yyyy-MM-dd-HH:mm:ss:SSS-");
	}

	/**
	 * 将长时间格式字符串转换为时间 formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日
	 */
	public Date stringToDate(String strTime, String formatType) {
		Date date;
		// Any parse failure moves on to the date-only pattern, including the NullPointerException
		// that a null string raises.
		try {
            SimpleDateFormat formatter = new SimpleDateFormat(formatType);
			date = formatter.parse(strTime);
		} catch (Exception ex) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_24H_Y_M_D);
                date = formatter.parse(strTime);
            } catch (Exception e) {
                // Last resort, so the caller always gets a Date.
                date = new Date();
            }
		}
		return date;
	}

	@SuppressWarnings("deprecation")
	public String getCropTime(String time1,String time2) {
		// Both strings are read as yyyy-MM-dd. The deprecated getters give a zero-based month,
		// hence the +1. The same-month tests run in order: days 5 to 15 fail the first three and
		// give "月上中旬", days 12 to 25 give "月中下旬", and days 3 to 28 give the whole month.
		Date createTimeDate = stringToDate(time1, FORMAT_24H_Y_M_D);
		int createYear = createTimeDate.getYear();
		int createMonth = createTimeDate.getMonth() + 1;
		int createDay = createTimeDate.getDate();
		Date closeTimeDate = stringToDate(time2, FORMAT_24H_Y_M_D);
		int closeYear = closeTimeDate.getYear();
		int closeMonth = closeTimeDate.getMonth() + 1;
		int closeDay = closeTimeDate.getDate();
		if (createYear == closeYear && createMonth == closeMonth) {
			if (createDay >= 1 && closeDay <= 10) {
				return createMonth + "月上旬";
			} else if (createDay >= 11 && closeDay <= 20) {
				return createMonth + "月中旬";
			} else if (createDay >= 21 && closeDay <= 31) {
				return createMonth + "月下旬";
			} else if (createDay >= 1 && closeDay <= 20) {
				return createMonth + "月上中旬";
			} else if (createDay >= 11 && closeDay <= 31) {
				return createMonth + "月中下旬";
			} else if ((createDay >= 1 && closeDay <= 31)) {
				return createMonth + "月";
			}
		} else if (createYear == closeYear && createMonth != closeMonth) {
			// Different months in one year label each end separately, e.g. day 25 of month 3 and
			// day 8 of month 4 give "3月下旬-4月上旬".
			return getDayOfMonth(createMonth, createDay) + "-" + getDayOfMonth(closeMonth,closeDay);
		} else if (createYear != closeYear) {
			// Across years, the input strings are joined unchanged.
			return time1+ "-" +time2;
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	private String getDayOfMonth(int month,int day){
		if (day <= 10) {
			return (month) + "月上旬";
		} else if (day <= 20) {
			return (month) + "月中旬";
		} else{
			return (month) + "月下旬";
		}
	}



	@SuppressWarnings("deprecation")
	public String getCropTime(String time) {
		Date createTimeDate = stringToDate(time, FORMAT_24H_Y_M_D);
		int createMonth = createTimeDate.getMonth() + 1;
		int createDay = createTimeDate.getDate();
		if (createDay <= 10) {
			return createMonth + "月上旬";
		} else if (createDay <= 20) {
			return createMonth + "月中旬";
		} else if (createDay <= 31) {
			return createMonth + "月下旬";
		}
		return "";
	}

	/**
	 * 将时间（单位毫秒）转化为指定格式
	 * pattern格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日
	 */
	public String formatDate(String pattern, long time) {
		String cur = new SimpleDateFormat(pattern).format(new Date(time));
		return cur;

	}

	public String getDayTime(long curTime) {
		String cur = formatDate(FORMAT_24H_Y_M_D, curTime);
		return cur;

	}

	/**
	 * 时间类型转为字符串类型
	 */
	public String longToString(long currentTime, String formatType) throws ParseException {
		Date date = longToDate(currentTime, formatType);//long类型转成Date类型
		String strTime = dateToString(date, formatType); // date类型转成String
		return strTime;
	}

	/**
	 * 字符串类型转为long类型
	 */
	public long stringToLong(String strTime, String formatType) throws ParseException {
		Date date = stringToDate(strTime, formatType);// String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	/**
	 * 时间类型转为Date类型
	 */
	public Date longToDate(long currentTime, String formatType) throws ParseException {
		// The format-then-parse round trip drops every field the pattern lacks. For example, with
		// yyyy-MM-dd the result is local midnight of that day.
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
		return date;
	}

	/**
	 * 时间类型转为long类型
	 */
	public long dateToLong(Date date) {
		return date.getTime();
	}

	public String numToDate(int number, String formatType) {
		// number is taken as milliseconds since the epoch, so the int range reaches only about
		// 24.8 days past it.
		Date date = new Date(number);
		SimpleDateFormat sdf = new SimpleDateFormat(formatType);
		return sdf.format(date);
	}

	/**
	 * 计算两个时间差，返回的是天数
	 */
	public long getDays(Date date1, Date date2) {
		long diff = date1.getTime() - date2.getTime();
		if (diff >= 0) {
			// Whole days by truncation, e.g. a 36-hour gap gives 1. A date1 earlier than date2
			// gives 0.
			long days = diff / (1000 * 60 * 60 * 24);
			return days;
		} else {
			return 0;
		}
	}

	/**
	 * 计算两个时间差，返回的是的秒s
	 */
	public long getSecond(String date1, String date2) {
		// date1 is subtracted from date2, so a later date1 gives 0.
		long diff = stringToDate(date2, FORMAT_24H_Y_M_D_H_M_S).getTime() - stringToDate(date1, FORMAT_24H_Y_M_D_H_M_S).getTime();
		if (diff >= 0) {
			long seconds = diff / 1000;
			return seconds;
		} else {
			return 0;
		}
	}

	/**
	 *
	 时分秒转换
	 */
	public String getTime(String date1, String date2) {
		long diff = stringToDate(date2, FORMAT_24H_Y_M_D_H_M_S).getTime() - stringToDate(date1, FORMAT_24H_Y_M_D_H_M_S).getTime();
		// Splits into hours, minutes and seconds, e.g. 3725 gives "1小时2分5秒". There is no floor at
		// 0 here, so a later date1 yields a negative count from the first branch.
		long seconds = diff / 1000;
		if (seconds < 60) {
			return seconds + "秒";
		} else if (seconds < 3600) {
			long min_a = seconds / 60;
			long min_b = seconds - min_a * 60;
			return min_a + "分" + min_b + "秒";
		} else {
			long hour_a = seconds / 3600;
			long min_a = (seconds - hour_a * 3600) /60;
			long min_b = seconds - hour_a * 3600 - min_a * 60;
			return hour_a + "小时" + min_a + "分" + min_b + "秒";
		}
	}

}
