// Stand-in for the maker's repackaged Jackson 1 (com.ua.oss.org.codehaus.jackson): formats a date in
// ISO 8601 by handing on to Jackson 1's org.codehaus.jackson.map.util.ISO8601DateFormat.
package com.ua.oss.org.codehaus.jackson.map.util;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

import java.util.Date;

public class Iso8601DateFormat {

	public static String format(Date date) {
		return new ISO8601DateFormat().format(date);
	}
}
