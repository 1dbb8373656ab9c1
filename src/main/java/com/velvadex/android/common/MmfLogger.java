/*
 * Sends each message to logcat under the tag MMF and then through the synchronized write, which
 * adds a timestamp and any stack trace and appends the line to the log file. writeFile creates the
 * directory each time and opens, writes and closes the file for every line. A failure to write the
 * file only goes to logcat, so logging never throws an IOException to its caller.
 */
package com.velvadex.android.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide logger. Every line goes to android.util.Log and is appended to the log file under
 * LOGDIR, which ReportIssue attaches and a new recording empties.
 */
public class MmfLogger {

	private static final String TAG = "MMF";

	/** Directory on external storage holding the log file (and the raw GPS files HiddenSettings lists). */
	public static final String LOGDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/velvadex/logs";

	private static final String LOGFILE = "log.txt";

	/**
	 * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static void debug(String msg) {
		Log.d(TAG, msg);
		write("D", msg, null);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
		write("I", msg, null);
	}

	public static void warn(String msg) {
		warn(msg, null);
	}

	public static void warn(String msg, Throwable t) {
		Log.w(TAG, msg, t);
		write("W", msg, t);
	}

	public static void error(String msg) {
		error(msg, null);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
		write("E", msg, t);
	}

	/**
	 * Logs an error that was caught and handled, with its stack trace, so it shows in the log
	 * file that goes with a problem report.
	 */
	public static void reportError(String msg, Exception e) {
		error(msg, e);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String getLatestLogFilePath() {
		return new File(LOGDIR, LOGFILE).getAbsolutePath();
	}

	/**
	 * Empties the log file, so it holds only what is logged from now on.
	 */
	public static synchronized void resetLogFile() {
		// Writing an empty string without append truncates the file to zero length.
		writeFile("", false);
	}

	private static synchronized void write(String level, String msg, Throwable t) {
		StringBuilder line = new StringBuilder(TIME_FORMAT.format(new Date()));
		line.append(' ').append(level).append(' ').append(msg).append('\n');
		if (t != null) {
			line.append(getStackTrace(t));
		}
		writeFile(line.toString(), true);
	}

	private static void writeFile(String text, boolean append) {
		File dir = new File(LOGDIR);
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, LOGFILE), append);
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// Reports through Log.w directly rather than warn, which would call writeFile again.
			Log.w(TAG, "Cannot write the log file " + getLatestLogFilePath(), e);
		}
	}
}
