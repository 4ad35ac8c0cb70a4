/*
 * Date helpers using SimpleDateFormat and Calendar in the device's default locale and time zone.
 */
package cn.dranoren.app.tnwy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getFormatTime(long millis, String pattern) {
		// A new formatter is built per call, so concurrent callers share no SimpleDateFormat
		// state.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** 今天零点的毫秒数 */
	public static long getTodayStartTime() {
		Calendar c = Calendar.getInstance();
		// Zeroing hour, minute, second and millisecond turns the current instant into local
		// midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 解析失败时返回null */
	public static Date parse(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
