/*
 * Runs as a client command with the parameters the login page passed. It stores the user's
 * credentials and signed-in flags in UserInfo, refreshes tracking, starts loading the user
 * summary, then replaces the current activity with the Dashboard.
 */
package com.velvadex.android.commands;

import android.app.Activity;

import com.velvadex.android.activity.Dashboard;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.storage.UserInfo;

import java.util.Map;

/**
 * The last step of the login and registration pages:
 * client:login?user_id=..&username=..&user_key=..&password=.. stores the signed-in user and opens
 * the Dashboard in place of the web window, loading the user's summary.
 */
public class Login extends MmfCommand {
	public static final String KEY = "login";

	public Login(Map<String, Object> data) {
		super(data);
	}

	public boolean execute(Activity activity) {
		// All user fields are stored before the summary request below, which reads the id back
		// through UserInfo.getUserIdAsLong; a non-String value in data throws ClassCastException
		// at its cast.
		UserInfo.setUserId((String) data.get("user_id"));
		UserInfo.setUserName((String) data.get("username"));
		UserInfo.setUserKey((String) data.get("user_key"));
		UserInfo.setPassword((String) data.get("password"));
		UserInfo.setIsAuthenticated(true);
		UserInfo.setIsLoggedIn(true);
		MMFApplication.updateTrackingInfo();
		// as Loading does for a user signed in at start, load the summary that the record and edit screens read
		new UserManager().getUserSummary(UserInfo.getUserIdAsLong(), null);

		Dashboard.show(activity);
		// Finishing the caller after showing the Dashboard takes the web window off the back
		// stack.
		activity.finish();
		return true;
	}

	public boolean isAsynchronous() {
		return false;
	}
}
