/*
 * Keeps the CarePass connection as one boolean in UserInfo under KEY_CONNECTED.
 * startCarePassOauth2 launches OAuth2Activity, which sets the flag and returns RESULT_OK, and
 * disconnect clears the flag. postWorkout reads the flag to decide whether the workout is logged
 * and what its listener is told, and it answers the listener before returning.
 */
package com.velvadex.android.carepass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.storage.UserInfo;

/**
 * The connection to CarePass, a health service offered in the US: the user connects through its
 * OAuth2 sign-in, and each saved workout is then sent to it.
 * <p>
 * CarePass is a sign-in service and is not rebuilt here: its OAuth2 step is a plain stand-in that
 * grants the connection at once, without network, and a workout sent to it is only logged.
 */
public class CarePass {

	private static final String KEY_CONNECTED = "carePassConnected";

	/**
	 * Hears whether a workout was sent to CarePass.
	 */
	public interface PostWorkoutListener {
		public void onResult(boolean success);
	}

	/**
	 * Reads the flag that OAuth2Activity sets and disconnect clears.
	 */
	public static boolean isConnected() {
		return UserInfo.getUserInfoDataBoolean(KEY_CONNECTED);
	}

	public static void disconnect() {
		UserInfo.setUserInfoDataBoolean(KEY_CONNECTED, false);
	}

	/**
	 * Starts the OAuth2 sign-in for a result: RESULT_OK once connected.
	 */
	public static void startCarePassOauth2(int requestCode, Activity caller) {
		// After OAuth2Activity finishes, the caller's onActivityResult receives this requestCode
		// with RESULT_OK.
		caller.startActivityForResult(new Intent(caller, OAuth2Activity.class), requestCode);
	}

	/**
	 * Sends a finished workout to CarePass.
	 */
	public static void postWorkout(Context context, int activityTypeId, String name, DateTime start, int durationSeconds,
			float distanceMeters, int calories, PostWorkoutListener listener) {
		boolean connected = isConnected();
		if (connected) {
			MmfLogger.info("CarePass workout: type " + activityTypeId + ", " + name + ", start " + start.getTimeInMillis()
					+ ", " + durationSeconds + " s, " + distanceMeters + " m, " + calories + " kcal");
		}
		// The listener is called before postWorkout returns, with true only when connected; start
		// is dereferenced only in the connected case.
		listener.onResult(connected);
	}

	public static PostWorkoutListener getDefaultListener(Context context) {
		return new PostWorkoutListener() {
			public void onResult(boolean success) {
				// Only a failure is logged; a success is silent.
				if (!success) {
					MmfLogger.warn("CarePass workout not sent");
				}
			}
		};
	}

	/**
	 * The OAuth2 sign-in step (stand-in): grants the connection and returns RESULT_OK.
	 */
	public static class OAuth2Activity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The flag is stored before setResult and finish, so the caller already sees
			// isConnected() true when its result arrives.
			UserInfo.setUserInfoDataBoolean(KEY_CONNECTED, true);
			setResult(RESULT_OK);
			finish();
		}
	}
}
