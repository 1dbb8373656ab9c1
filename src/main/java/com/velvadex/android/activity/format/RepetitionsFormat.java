/*
 * Formats the count with the default locale's integer format, so 1234 shows as "1,234" in a US
 * locale.
 */
package com.velvadex.android.activity.format;

import java.text.NumberFormat;

/**
 * Shows a count of repetitions.
 */
public class RepetitionsFormat {

	public String format(int repetitions) {
		return NumberFormat.getIntegerInstance().format(repetitions);
	}
}
