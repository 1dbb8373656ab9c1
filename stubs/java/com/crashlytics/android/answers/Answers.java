// Stand-in for the Crashlytics Answers SDK: sends nothing anywhere; keeps the logged events in memory.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	private final List<CustomEvent> events = new ArrayList<CustomEvent>();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public synchronized void logCustom(CustomEvent event) {
		events.add(event);
	}
}
