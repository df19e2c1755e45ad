/*
 * Parses 24-hour "HH:mm" text into a Date on the epoch day in the default time zone, returning
 * null when parsing fails.
 */
package com.selbetor.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	// 把 "07:30" 这样的时间转成 Date, 无法解析时返回 null
	public static Date stringToDate(String time) {
		// A new formatter is made on each call; SimpleDateFormat instances are not thread-safe, so
		// none is shared.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			return sdf.parse(time);
		} catch (ParseException e) {
			Log.e("DateUtil", e.toString());
			return null;
		}
	}
}
