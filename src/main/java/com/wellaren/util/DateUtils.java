/*
 * Formats a Date with the device's date and time patterns, joined by a space, in a chosen time
 * zone.
 */
package com.wellaren.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
	/** The date and time in the device's formats, in the given time zone. */
	public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
		java.text.DateFormat day = DateFormat.getDateFormat(context);
		java.text.DateFormat time = DateFormat.getTimeFormat(context);
		// Both formats need the zone, or they use the device's default one.
		day.setTimeZone(timeZone);
		time.setTimeZone(timeZone);
		return day.format(date) + " " + time.format(date);
	}
}
