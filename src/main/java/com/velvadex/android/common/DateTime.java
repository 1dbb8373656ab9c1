/*
 * Wraps one Calendar in the handset's default time zone. Every constructor starts from now and
 * then overrides the time when it is given one. The setters change that calendar in place, so a
 * DateTime is mutable and references that share it see each other's changes. Formatting uses a new
 * SimpleDateFormat on each call, and equality and hashing use only the epoch milliseconds.
 */
package com.velvadex.android.common;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time in the handset's time zone, as the app passes it around: workout start and end,
 * birth dates, cache dates. Months are 0-based (0 = January), as in Calendar and DatePicker.
 */
public class DateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Forms accepted by setDateTimeTimeZone: ISO 8601 with an offset ("Z", "+02:00" or "+0200"). */
	private static final String[] ZONED_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ssZ",
		"yyyy-MM-dd HH:mm:ss Z",
	};

	private final Calendar calendar;

	/** Now. */
	public DateTime() {
		calendar = Calendar.getInstance();
	}

	/** The given epoch milliseconds. */
	public DateTime(long timeInMillis) {
		this();
		calendar.setTimeInMillis(timeInMillis);
	}

	/** A copy of other; now when other is null (a profile with no birth date). */
	public DateTime(DateTime other) {
		this();
		if (other != null) {
			calendar.setTimeInMillis(other.getTimeInMillis());
		}
	}

	/** The given date; now when date is null. */
	public DateTime(Date date) {
		this();
		if (date != null) {
			calendar.setTime(date);
		}
	}

	/**
	 * Sets the day, keeping the time of day.
	 *
	 * @param month 0-based: 0 is January, 11 December
	 */
	public void setDate(int year, int month, int day) {
		// Calendar.set(year, month, day) leaves hour, minute and second alone; setDate(1977, 1, 1)
		// gives February 1, 1977 at the same time of day.
		calendar.set(year, month, day);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 0-based: 0 is January. */
	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	/** Day of the month, from 1. */
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void setDateTime(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
	}

	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}

	public Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Sets the time from a server value with a time zone offset, such as
	 * "2012-05-23T14:36:00-05:00".
	 *
	 * @throws IllegalArgumentException if the value has none of the accepted forms
	 */
	public void setDateTimeTimeZone(String value) {
		if (value != null) {
			String text = value.trim();
			// Patterns are tried in order, non-lenient, and a match must consume the whole trimmed
			// text: "2012-05-23T14:36:00-05:00" fails the first pattern, which needs milliseconds,
			// and matches the second.
			for (String pattern : ZONED_PATTERNS) {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				ParsePosition position = new ParsePosition(0);
				Date date = format.parse(text, position);
				if (date != null && position.getIndex() == text.length()) {
					calendar.setTime(date);
					return;
				}
			}
		}
		// A null value and text that matches no pattern both end here, leaving the calendar
		// unchanged.
		throw new IllegalArgumentException("Not a date and time with a time zone: " + value);
	}

	/** The day as the user's locale writes it, for example "Feb 1, 1977". */
	public String getDisplayDate() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
	}

	/** The day as the server takes it: "yyyy-MM-dd", in the handset's time zone. */
	public String getServerDate() {
		return format("yyyy-MM-dd");
	}

	/** The time of day as the server takes it: "HH:mm:ss" (24 hours), in the handset's time zone. */
	public String getServerTime() {
		return format("HH:mm:ss");
	}

	private String format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Formatting in the calendar's own zone keeps the day and time of day as the calendar
		// holds them.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).getTimeInMillis() == getTimeInMillis();
	}

	@Override
	public int hashCode() {
		long t = getTimeInMillis();
		// Folds the 64-bit milliseconds into an int the way Long.hashCode does, which stays
		// consistent with equals.
		return (int) (t ^ (t >>> 32));
	}

	@Override
	public String toString() {
		// Example: "2012-05-23T14:36:00-0500" on a handset five hours behind UTC.
		return format("yyyy-MM-dd'T'HH:mm:ssZ");
	}
}
