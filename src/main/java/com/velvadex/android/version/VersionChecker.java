/*
 * Checks in the background whether the running version is outdated, then prompts on the main
 * thread. checkVersion builds the status URL from the package's versionCode and reads the whole
 * response as JSON. Anything other than a status of 1 together with output.outdated set to true
 * counts as not outdated. A stored override, kept in UserInfo under its own key, can replace the
 * API address.
 */
package com.velvadex.android.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velvadex.android.R;
import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.config.AppStoreHelper;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.storage.UserInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the server whether this version of the app is outdated, and if so offers the update. A
 * check that fails says nothing. The version-status URL is the API's unless overridden (Hidden
 * Settings).
 */
public class VersionChecker {

	private static final String KEY_URL_OVERRIDE = "versionStatusUrl";

	private final Activity activity;

	public VersionChecker(Activity activity) {
		this.activity = activity;
	}

	public String getVersionStatusUrlOverride() {
		return UserInfo.getUserInfoDataString(KEY_URL_OVERRIDE);
	}

	/**
	 * A blank URL removes the override.
	 */
	public void setVersionStatusUrlOverride(String url) {
		// Blank input is stored as null, so the empty check in getVersionStatusUrl falls back to
		// the API URL.
		UserInfo.setUserInfoDataString(KEY_URL_OVERRIDE, Utils.isEmpty(url) ? null : url);
	}

	public void checkVersion() {
		new ExecutorTask<Void, Void, Boolean>() {
			@Override
			protected Boolean onExecute(Void... params) {
				try {
					// Any failure here, whether network, missing result object or malformed JSON,
					// is caught below and counts as not outdated.
					JSONObject result = new JSONObject(read(getVersionStatusUrl())).getJSONObject("result");
					JSONObject output = result.optJSONObject("output");
					// All three conditions must hold: status 1 with no output object gives false,
					// and so does status 0 with outdated set to true.
					return result.optInt("status") == 1 && output != null && output.optBoolean("outdated");
				} catch (Exception e) {
					MmfLogger.warn("Version check failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean outdated) {
				// Skipped while the activity is finishing, so no dialog is attached to an activity
				// that is going away.
				if (Boolean.TRUE.equals(outdated) && !activity.isFinishing()) {
					showUpdatePrompt();
				}
			}
		}.execute();
	}

	private String getVersionStatusUrl() throws Exception {
		MMFAPIParameters params = new MMFAPIParameters("json");
		// The installed versionCode is the only parameter this code adds to the request.
		params.put("version_code", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
		String override = getVersionStatusUrlOverride();
		if (Utils.isEmpty(override)) {
			return MMFAPI.composeUrl("version/", "status", params.getParameters());
		}
		// The parameters are joined with & when the override already has a query string and with ?
		// otherwise; an override containing ?a=1 gets them after an &.
		return override + (override.contains("?") ? "&" : "?") + MMFAPI.composeParams(params.getParameters());
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the entire
			// body as one token. An empty body throws, which checkVersion catches.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			// Closing in finally releases the stream even when reading throws.
			in.close();
		}
	}

	private void showUpdatePrompt() {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.versionOutdatedTitle)
			.setMessage(activity.getString(R.string.versionOutdatedMessage, Branding.txtProductName))
			.setPositiveButton(R.string.versionUpdate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The update button opens the store URL with ACTION_VIEW; the later button
					// only dismisses the dialog.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new AppStoreHelper().getAppStoreUrl())));
				}
			})
			.setNegativeButton(R.string.versionLater, null)
			.show();
	}
}
