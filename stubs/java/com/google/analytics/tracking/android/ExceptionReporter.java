// Stand-in for the Google Analytics v2 SDK's ExceptionReporter: an uncaught exception handler that
// reports nothing and hands the exception on to the handler it wraps.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	/**
	 * Ignores the parser, which the Google Analytics reporter uses to describe exceptions.
	 */
	public void setExceptionParser(ExceptionParser parser) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
