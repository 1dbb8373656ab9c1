// Stand-in for the Google Analytics v2 SDK's ExceptionParser: describes an uncaught exception for
// the ExceptionReporter.
package com.google.analytics.tracking.android;

public interface ExceptionParser {

	String getDescription(String threadName, Throwable throwable);
}
