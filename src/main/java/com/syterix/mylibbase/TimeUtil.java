package com.syterix.mylibbase;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Clocks of the servers and the time formats the pages show.
 * <p>
 * Three clocks are kept: the general one (timeSynchronization / currentTimeMillis), the Aqua
 * PaaS one and the WFES (Tif) one. Each synchronization stores the difference between the
 * server time it is given and the local clock at that moment; the clock then answers local time
 * plus that difference. Until a clock is synchronized it answers local time.
 */
public class TimeUtil {
	private static Logger Log = Logger.getLogger(TimeUtil.class);

	private static volatile long timeOffset = 0;
	private static volatile long aquaTimeOffset = 0;
	private static volatile long wfesTifTimeOffset = 0;

	public static void timeSynchronization(long serverTimeMillis) {
		timeOffset = serverTimeMillis - System.currentTimeMillis();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis() + timeOffset;
	}

	public static void aquaTimeSynchronization(long serverTimeMillis) {
		aquaTimeOffset = serverTimeMillis - System.currentTimeMillis();
	}

	public static long aquaCurrentTimeMillis() {
		return System.currentTimeMillis() + aquaTimeOffset;
	}

	public static void wfesTifTimeSynchronization(long serverTimeMillis) {
		wfesTifTimeOffset = serverTimeMillis - System.currentTimeMillis();
	}

	public static long wfesTifCurrentTimeMillis() {
		return System.currentTimeMillis() + wfesTifTimeOffset;
	}

	/**
	 * A monotonic, ever-changing number used to make names unique.
	 */
	public static long nanoTime() {
		return System.nanoTime();
	}

	/**
	 * Parses a server time string (local time zone) with the given pattern, e.g. "yyyy-MM-dd
	 * HH:mm:ss". Returns 0 when it cannot be parsed.
	 */
	public static long formatStrToMillis(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return 0;
	}

	/**
	 * Formats a millisecond time with the given pattern.
	 */
	public static String formatRingingDayTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * The date that lies the given number of days after date, formatted with pattern.
	 */
	public static String formDateToDayFormatString(Date date, long days, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, (int) days);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * First day of a month given as "yyyy-MM", as "yyyy-MM-dd"; "" when the month cannot be read.
	 */
	public static String getMonthFirstDay(String month) {
		Calendar calendar = parseMonth(month);
		if (calendar == null)
			return "";
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * Last day of a month given as "yyyy-MM", as "yyyy-MM-dd"; "" when the month cannot be read.
	 */
	public static String getMonthLastDay(String month) {
		Calendar calendar = parseMonth(month);
		if (calendar == null)
			return "";
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private static Calendar parseMonth(String month) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			sdf.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(month));
			return calendar;
		} catch (ParseException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return null;
	}

	/**
	 * A play position in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
	 */
	public static String secondsToString(long seconds) {
		if (seconds < 0)
			seconds = 0;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format("%02d:%02d:%02d", h, m, s);
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * How long ago ctime was, measured on the general clock.
	 */
	public static String formatMillisecond(long ctime) {
		return formatMillisecond(ctime, currentTimeMillis());
	}

	/**
	 * How long before now ctime was: "刚刚" under a minute (or in the future), "N分钟前" under an
	 * hour, "N小时前" under a day, else the date and time "yyyy-MM-dd HH:mm".
	 */
	public static String formatMillisecond(long ctime, long now) {
		long diff = now - ctime;
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 60 * 60 * 1000L)
			return (diff / (60 * 1000L)) + "分钟前";
		if (diff < 24 * 60 * 60 * 1000L)
			return (diff / (60 * 60 * 1000L)) + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ctime));
	}

	/**
	 * ctime by calendar day, against the general clock.
	 */
	public static String formatTime(long ctime) {
		return formatTime(ctime, currentTimeMillis());
	}

	/**
	 * ctime by calendar day relative to now: "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" within the
	 * same year, else "yyyy-MM-dd HH:mm".
	 */
	public static String formatTime(long ctime, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ctime);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String hm = new SimpleDateFormat("HH:mm").format(c.getTime());
		if (sameDay(c, today))
			return "今天 " + hm;
		if (sameDay(c, yesterday))
			return "昨天 " + hm;
		if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd HH:mm").format(c.getTime());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
