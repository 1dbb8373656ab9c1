// Stand-in for the Fiksu install tracking SDK: sends nothing anywhere; keeps the registration events in
// memory.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FiksuTrackingManager {

	private static final List<String> registrations = new ArrayList<String>();

	public static void initialize(Application application) {
	}

	public static synchronized void uploadRegistrationEvent(Context context, String username) {
		registrations.add(username);
	}
}
