// Stand-in for the Google Analytics v2 SDK's ExceptionReporter: an uncaught exception handler that
// keeps the exception's description as a hit in the Tracker's memory, then hands the exception on
// to the handler it wraps.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler previous;
	private ExceptionParser parser;

	ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous) {
		this.tracker = tracker;
		this.previous = previous;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = parser != null ? parser.getDescription(thread.getName(), throwable) : throwable.toString();
		tracker.send("exception", description, Boolean.TRUE);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
