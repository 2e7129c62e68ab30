/*
 * Turns dates into ranges, strings and readable durations with Calendar and SimpleDateFormat in
 * the default time zone and locale. split needs Runtimes.init to have run, since it compares its
 * label with localized resource strings. The begin and end helpers pin the time of day to its
 * first or last second. The relative helpers shift fields on a lenient Calendar, so an overflowing
 * value rolls into the next larger field.
 */
package net.ot24.et.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 截取"今日"、"本周"、"下周"、"全部"为时间段
	 * @param type
	 * @return
	 */
	public static Date[] split(String type) {
		// type must equal one of four localized labels exactly; anything else throws
		// RuntimeException with the date_no text followed by type. Index 0 is the start, left at
		// now except in the weekend branch, and index 1 is the end.
		Date[] reDate = new Date[2];
		Calendar endDateCalendar = Calendar.getInstance();
		endDateCalendar.setTime(new Date());

		reDate[0] = new Date();
		if (Runtimes.getContext().getString(EtR.getStringId("date_today")).equals(type)) { //今日
			
		} else if (Runtimes.getContext().getString(EtR.getStringId("date_weekend")).equals(type)) { //本周
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the range targets the coming
			// Saturday and Sunday: on Saturday it ends tomorrow, and on Sunday before 18:00 it
			// ends today.
			int week = endDateCalendar.get(Calendar.DAY_OF_WEEK);		
			if (week == Calendar.SATURDAY) {
				// 周六
				endDateCalendar.set(Calendar.DATE, endDateCalendar.get(Calendar.DATE) + 1);
			} else if(week == Calendar.SUNDAY && endDateCalendar.get(Calendar.HOUR_OF_DAY) < 18){
				// 周日18点之前
				
			} else {
				// Example: on Wednesday (4) the end moves 8 - 4 = 4 days to Sunday and the start 7
				// - 4 = 3 days to Saturday 00:00:00; on Sunday after 18:00 (1) they move 7 and 6
				// days, to the next weekend.
				endDateCalendar.set(Calendar.DATE, endDateCalendar.get(Calendar.DATE) + (8 - week));
				// The start is cut to midnight in the default zone, as the end below is.
				Calendar fristDate = Calendar.getInstance();
				fristDate.setTime(new Date());
				fristDate.set(Calendar.DATE, fristDate.get(Calendar.DATE) + (7 - week));
				fristDate.set(Calendar.HOUR_OF_DAY, 0);
				fristDate.set(Calendar.MINUTE, 0);
				fristDate.set(Calendar.SECOND, 0);
				reDate[0] = fristDate.getTime();
			}
		} else if (Runtimes.getContext().getString(EtR.getStringId("date_a_week")).equals(type)) { //下周
			endDateCalendar.set(Calendar.DATE, endDateCalendar.get(Calendar.DATE) + 7);
		} else if (Runtimes.getContext().getString(EtR.getStringId("date_all")).equals(type)) { //全部
			endDateCalendar.set(Calendar.YEAR, endDateCalendar.get(Calendar.YEAR) + 1);
		}else{
			throw new RuntimeException(Runtimes.getContext().getString(EtR.getStringId("date_no")) + type);
		}

		// All branches share this step, so the end is 23:59:59 of the chosen day: today, Sunday,
		// seven days on, or a year on.
		endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endDateCalendar.set(Calendar.MINUTE, 59);
		endDateCalendar.set(Calendar.SECOND, 59);
		reDate[1] = endDateCalendar.getTime();

		return reDate;
	}

	/**
	 * 把时间毫秒数转换为中文显示
	 * @param date
	 * @return
	 */
	public static String toChineseShow(long date) throws ParseException {
		// A month counts as 30 days and a year as 360. The loop goes largest unit first, so each
		// unit takes what it can of the remainder.
		long[] ONE = new long[] { 1000L, 1000 * 60L, 1000 * 60 * 60L,
				1000 * 60 * 60 * 24L, 1000 * 60 * 60 * 24 * 30L,
				1000L * 60 * 60 * 24 * 30 * 12, };
		String[] chinese = new String[] { "秒", "分钟", "小时", "天", "个月", "年", };
		long[] showNum = new long[ONE.length];
		StringBuffer re = new StringBuffer();
		for (int i = ONE.length - 1; i >= 0; i--) {
			// An exact unit shows as one of that unit: 60000 gives "1分钟". An input below 1000
			// gives an empty string.
			if (date >= ONE[i]) {
				// Example: 90061000 ms gives 1天 (86400000), then 1小时, 1分钟 and 1秒 from the
				// remainders. Zero units are skipped and anything below a second is dropped.
				showNum[i] = date / ONE[i];
				date -= (showNum[i] * ONE[i]);
				re.append(showNum[i] + "" + chinese[i]);
			}
		}
		return re.toString();
	}

	/** 
	 * 字符串装换日期
	 * @param dateFormat
	 * @param str
	 * @return
	 */
	public static Date StrToBeginDate(String dateFormat, String str) throws ParseException {
		// Same as StrToDate: text that does not match from its start throws ParseException, while
		// trailing text after a match is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.parse(str);
	}

	
	/**
	 * 字符串装换日期 
	 * @param dateFormat
	 * @param str
	 * @return
	 */
	public static Date StrToDate(String dateFormat, String str) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = sdf.parse(str);
		return date;
	}
	
	/** 
	 * 字符串装换日期,并自动填入时间的结束 （"23:59:59"）
	 * @param dateFormat
	 * @param str
	 * @return
	 */
	public static Date StrToEndDate(String dateFormat, String str) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = sdf.parse(str);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// These are set after parsing, so patterns with or without a time part give 23:59:59 on
		// the parsed day.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTime();
	}

	
	/**
	 * 时间转换为字符串
	 * @param dateFormat
	 * @param date
	 * @return
	 */
	public static String DateToStr(String dateFormat, Date date) {
		// A null date gives an empty string, as in DateToBeginStr and DateToEndStr.
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(date);
		} else {
			return "";
		}
	}
	
	/**
	 * 当天开始时间字符串化 
	 * @param dateFormat
	 * @param date
	 * @return
	 */
	public static String DateToBeginStr(String dateFormat, Date date) {
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(calendar.getTime());
		} else {
			return "";
		}
	}
	

	/**
	 * 当天结束时间字符串化 
	 * @param dateFormat
	 * @param date
	 * @return
	 */
	public static String DateToEndStr(String dateFormat, Date date) {
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// 23:59:59.999 here and 00:00:00.000 in DateToBeginStr bound the same local day.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(calendar.getTime());
		} else {
			return "";
		}
	}


	/**
	 * 获取距离当前时间日期的相对时间点
	 * @param year 增加年份
	 * @param month 增加月份
	 * @param day 增加天
	 * @param hour 增加小时
	 * @param minute 增加分钟
	 * @param second 增加秒
	 * @return
	 */
	public static Date getRelativityDate(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Each get after a set makes the lenient Calendar normalize, so offsets apply year first,
		// and overflow or negative values roll into neighbouring fields. Unlike Calendar.add, days
		// are not clamped: day 31 moved one month into a 30-day month becomes day 1 of the month
		// after.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + month);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hour);
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minute);
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + second);
		return calendar.getTime();
	}


	/**
	 * 获取指定时间的相对时间点
	 * @param date 指定时间
	 * @param year 增加年份
	 * @param month 增加月份
	 * @param day 增加天
	 * @param hour 增加小时
	 * @param minute 增加分钟
	 * @param second 增加秒
	 * @return
	 */
	public static Date getRelativityDate(Date date, int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + month);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hour);
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minute);
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + second);
		return calendar.getTime();
	}

	/**
	 * 获取时间前几天的数据
	 * @param before
	 * @return
	 */
	public static Date getBefordDate(int before) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Time of day is kept and lenient fields carry across months: day 2 minus 5 becomes the
		// fourth-last day of the previous month. A negative before moves forward.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - before);
		return calendar.getTime();
	}
	
	/**
	 * 把某个时间变为同一天中的某个时间点
	 * @param date
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static Date setDateTime(Date date, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	/**
	 * 判断两个时间是否是同一天
	 * @param one
	 * @param two
	 * @return
	 */
	public static boolean isTheSomeDay(Date one, Date two) {
		// Both sides are cut to local midnight, so two instants match only on the same calendar
		// day in the default time zone.
		return setDateTime(one, 0, 0, 0).getTime() == setDateTime(two, 0, 0, 0).getTime();
	}

	public static void main(String args[]) throws Exception {
		// The input is longer than the pattern; parse ignores the extra text, so the round trip
		// prints the first nineteen characters.
		System.out.println(DateUtil.DateToStr("yyyy-MM-dd HH:mm:ss", DateUtil.StrToDate("yyyy-MM-dd HH:mm:ss","2010-11-12 12:12:12 00:00:00")));
	}

}
