// Stand-in for the Fiksu install tracking SDK: sends and keeps nothing.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

public class FiksuTrackingManager {

	public static void initialize(Application application) {
	}

	public static void uploadRegistrationEvent(Context context, String username) {
	}
}
