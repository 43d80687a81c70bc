/*
 * Formats today's and tomorrow's dates as yyyy-MM-dd in the device's time zone, both through one
 * private formatter.
 */
package com.alsavel.wtwdeveloper.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the server expects them, yyyy-MM-dd.
 */
public class CalendarUtil {

	public static String getTodayDateString() {
		return format(Calendar.getInstance());
	}

	public static String getTomorrowDateString() {
		Calendar calendar = Calendar.getInstance();
		// add carries over the ends of months and years.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return format(calendar);
	}

	private static String format(Calendar calendar) {
		// Locale.US keeps the digits ASCII whatever the device language. A new SimpleDateFormat
		// per call means no formatter is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

}
