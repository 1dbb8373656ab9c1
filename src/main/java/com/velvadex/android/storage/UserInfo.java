/*
 * Puts one SharedPreferences file behind static getters and setters. Every read and write goes
 * through prefs(), which reopens the file when the application context changes, and every write
 * goes through commit(). The typed generic accessors underlie the named ones. The social-posting
 * group builds its keys per network from an enum's name, and getSocialPostedInterval and
 * updateSocialPostedInterval together throttle in-progress posts. asynchronousUserAuthentication
 * is the only method that leaves the calling thread: it posts a server check to NetworkThread, and
 * the answer lands in the isAuthenticated flag.
 */
package com.velvadex.android.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.thread.NetworkThread;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * The app's persistent store: the signed-in user, the user's settings and the small values other
 * classes keep between runs, all in the SharedPreferences file "MMFPreferences" (the file that
 * sensor.gps.MockLocationProvider reads "mockGpsUrl" from).
 * <p>
 * Every member is static. The application calls {@link #init(Context)} once at start, before
 * anything reads or writes here; the store itself is opened on first use and dropped by
 * {@link #releaseInstance()}, and opened again by the next call.
 * <p>
 * Writes are committed at once, so a value survives the process being killed right after it is
 * set (UserSpecificId hands out local workout ids from here).
 */
public final class UserInfo {

	/** Name of the SharedPreferences file. */
	public static final String PREFERENCES_NAME = "MMFPreferences";

	/**
	 * These strings are the names stored on disk; changing one leaves the value saved under the
	 * old name unread.
	 */
	static final String KEY_IS_LOGGED_IN = "isLoggedIn";
	static final String KEY_IS_AUTHENTICATED = "isAuthenticated";
	static final String KEY_USER_ID = "userId";
	static final String KEY_USER_NAME = "userName";
	static final String KEY_USER_KEY = "userKey";
	static final String KEY_PASSWORD = "password";
	static final String KEY_VERSION_CODE = "versionCode";
	static final String KEY_MEASUREMENT_UNITS = "measurementUnits";
	static final String KEY_LIVE_TRACKING = "liveTracking";

	/** Values of the measurement units setting. */
	public static final String UNITS_ENGLISH = "english";
	public static final String UNITS_METRIC = "metric";

	/** Values of the social interval unit. */
	public static final String INTERVAL_UNIT_DISTANCE = "distance";
	public static final String INTERVAL_UNIT_TIME = "time";

	/** Interval frequency (miles, km or minutes) before the user picks one. */
	public static final int DEFAULT_INTERVAL_FREQUENCY = 5;

	/**
	 * Exact metres per statute mile, used with METERS_PER_KILOMETER to turn an interval frequency
	 * into metres.
	 */
	static final float METERS_PER_MILE = 1609.344f;
	static final float METERS_PER_KILOMETER = 1000f;
	/**
	 * 60 × 1000 = 60000 ms, which turns a frequency in minutes into the milliseconds of
	 * timeTakenMs.
	 */
	static final int MS_PER_MINUTE = 60 * 1000;

	/**
	 * What {@link #logout()} removes: the signed-in user and everything kept on that user's behalf
	 * (premium cache and OAuth key of dal.user.PremiumDataRetriever, the "sex"/"age" ad targets,
	 * live tracking). Settings of the handset (units, tire size, auto-pause, version code, mock GPS
	 * URL, the local workout id counter, social posting choices) stay.
	 */
	private static final String[] USER_KEYS = {
		KEY_IS_LOGGED_IN, KEY_IS_AUTHENTICATED, KEY_USER_ID, KEY_USER_NAME, KEY_USER_KEY, KEY_PASSWORD,
		KEY_LIVE_TRACKING, "oauthKey", "isPremiumUser", "isPremiumUserDate", "sex", "age",
	};

	/**
	 * Both fields are read and written only inside the synchronized getContext, releaseInstance
	 * and prefs, so they change together under the class lock.
	 */
	private static Context appContext;
	private static SharedPreferences preferences;

	private UserInfo() {
	}

	// ---------------------------------------------------------------- start and release

	/**
	 * The application context MMFApplication.onCreate keeps in MMFApplication.context. Common classes
	 * that need the app's resources outside an activity (Branding, Utils) read them through it.
	 */
	public static synchronized Context getContext() {
		// This is a reference comparison. If MMFApplication.context is still null, getContext
		// returns null and prefs() fails on it, so nothing here works before the application has
		// set it.
		if (MMFApplication.context != appContext) {
			// A new application (a new process, or a new test) opens the store again.
			appContext = MMFApplication.context;
			preferences = null;
		}
		return appContext;
	}

	/**
	 * Drops the open store; values already written stay on disk and the next call opens it again.
	 * MMFApplication.exitApplication calls it last.
	 */
	public static synchronized void releaseInstance() {
		// Only the cached handle is cleared; prefs() opens the file again on its next call.
		preferences = null;
	}

	private static synchronized SharedPreferences prefs() {
		// getContext runs before the null check, so a changed application context clears the cache
		// first and the file is reopened for the new one.
		Context context = getContext();
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private static void commit(SharedPreferences.Editor editor) {
		// commit writes to disk before returning, so every setter here blocks its caller for a
		// file write.
		editor.commit();
	}

	// ---------------------------------------------------------------- generic values

	/** The stored value, or false when none is stored. */
	public static boolean getUserInfoDataBoolean(String key) {
		// A key written with another type makes the typed getters throw ClassCastException, so
		// each key must always be written with one type.
		return prefs().getBoolean(key, false);
	}

	public static void setUserInfoDataBoolean(String key, boolean value) {
		commit(prefs().edit().putBoolean(key, value));
	}

	/** The stored value, or null when none is stored. */
	public static String getUserInfoDataString(String key) {
		return prefs().getString(key, null);
	}

	/** Stores the value; null removes the key. */
	public static void setUserInfoDataString(String key, String value) {
		if (value == null) {
			commit(prefs().edit().remove(key));
		} else {
			commit(prefs().edit().putString(key, value));
		}
	}

	/** The stored value, or 0 when none is stored. */
	public static long getUserInfoDataLong(String key) {
		return prefs().getLong(key, 0L);
	}

	public static void setUserInfoDataLong(String key, long value) {
		commit(prefs().edit().putLong(key, value));
	}

	/** The stored value, or 0 when none is stored. */
	public static float getUserInfoDataFloat(String key) {
		return prefs().getFloat(key, 0f);
	}

	public static void setUserInfoDataFloat(String key, float value) {
		commit(prefs().edit().putFloat(key, value));
	}

	/**
	 * Unlike the public getters, this one takes its default from the caller; the version code
	 * defaults to 0, the interval frequency to 5 and the posted time to 0.
	 */
	private static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	private static void setInt(String key, int value) {
		commit(prefs().edit().putInt(key, value));
	}

	// ---------------------------------------------------------------- the signed-in user

	public static boolean getIsLoggedIn() {
		return getUserInfoDataBoolean(KEY_IS_LOGGED_IN);
	}

	public static void setIsLoggedIn(boolean value) {
		setUserInfoDataBoolean(KEY_IS_LOGGED_IN, value);
	}

	/**
	 * False only after the server has turned the stored login down; MMFBaseActivity then signs the
	 * user out. True when nothing says otherwise, so a start never signs out before the check.
	 */
	public static boolean getIsAuthenticated() {
		// This reads with a default of true directly, because getUserInfoDataBoolean would default
		// to false.
		return prefs().getBoolean(KEY_IS_AUTHENTICATED, true);
	}

	public static void setIsAuthenticated(boolean value) {
		setUserInfoDataBoolean(KEY_IS_AUTHENTICATED, value);
	}

	/** The user's numeric id as text, or null when nobody is signed in. */
	public static String getUserId() {
		return getUserInfoDataString(KEY_USER_ID);
	}

	public static void setUserId(String value) {
		setUserInfoDataString(KEY_USER_ID, value);
	}

	/** The user id as a number, or null when none is stored or it is not a number. */
	public static Long getUserIdAsLong() {
		String id = getUserId();
		if (id == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed first, so " 42 " gives 42. Text such as "abc", or a
			// number beyond the long range, raises NumberFormatException and returns null.
			return Long.valueOf(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String getUserName() {
		return getUserInfoDataString(KEY_USER_NAME);
	}

	public static void setUserName(String value) {
		setUserInfoDataString(KEY_USER_NAME, value);
	}

	/** The user's key on the server (sent as user_key). */
	public static String getUserKey() {
		return getUserInfoDataString(KEY_USER_KEY);
	}

	public static void setUserKey(String value) {
		setUserInfoDataString(KEY_USER_KEY, value);
	}

	/** The password the old API calls send with the user name. */
	public static String getPassword() {
		return getUserInfoDataString(KEY_PASSWORD);
	}

	public static void setPassword(String value) {
		setUserInfoDataString(KEY_PASSWORD, value);
	}

	/**
	 * Checks the stored user name and password (or, without a password, the user key) with the
	 * server in the background. A refusal marks the login as not authenticated, so the next screen
	 * (MMFBaseActivity) signs the user out; no answer changes nothing.
	 */
	public static void asynchronousUserAuthentication(Activity activity) {
		// When offline, the method returns at once and the flag keeps its value.
		if (!NetworkThread.isOnline(activity)) {
			return;
		}
		// The check runs on NetworkThread's looper, never on the caller's thread; getInstance
		// starts that thread if it is not running.
		new Handler(NetworkThread.getInstance().getLooper()).post(new Runnable() {
			@Override
			public void run() {
				MMFAPIParameters parameters = new MMFAPIParameters("json");
				// Without a stored password, no u or p parameter is added.
				if (getPassword() != null) {
					parameters.put("u", getUserName());
					parameters.put("p", getPassword());
				}
				// The body is ignored; only the HTTP status below matters.
				ServerRequest<Void> request = new ServerRequest<Void>() {
					@Override
					public Void parseResponse(InputStream stream) {
						return null;
					}
				};
				try {
					int status = request.doGetRequest(MMFAPI.composeUrl("users/", "authenticate", parameters.getParameters()));
					// Only 200 and 401 change the flag: 200 sets it true and 401 sets it false.
					// Any other status, such as 500, leaves the earlier value in place.
					if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
						setIsAuthenticated(status == HttpURLConnection.HTTP_OK);
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding failure is logged and the flag keeps its value.
					MmfLogger.error("User authentication failed", e);
				}
			}
		});
	}

	/**
	 * Removes the signed-in user and the values kept for that user (see USER_KEYS); the handset's
	 * settings stay.
	 */
	public static void logout() {
		// All user keys are removed in one editor with one commit, so the file is written once.
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		commit(editor);
	}

	// ---------------------------------------------------------------- settings

	/** The app's versionCode when its one-time upgrade steps last ran; 0 on a fresh install. */
	public static int getVersionCode() {
		return getInt(KEY_VERSION_CODE, 0);
	}

	public static void setVersionCode(int value) {
		setInt(KEY_VERSION_CODE, value);
	}

	/** Stores "metric" or "english" (Settings' distance units). */
	public static void setMeasurementUnits(String units) {
		setUserInfoDataString(KEY_MEASUREMENT_UNITS, units);
	}

	/**
	 * True for miles, feet and pounds. Until the user picks, English units where they are the
	 * custom (United States, Liberia, Myanmar), metric elsewhere.
	 */
	public static boolean isEnglishUnits() {
		// A stored choice always wins. Any stored text other than "english", including "metric",
		// counts as metric.
		String units = getUserInfoDataString(KEY_MEASUREMENT_UNITS);
		if (units == null) {
			// The locale is read on every call, so until a choice is stored the answer follows the
			// current default locale.
			String country = Locale.getDefault().getCountry();
			return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
		}
		return UNITS_ENGLISH.equals(units);
	}

	public static boolean getLiveTracking() {
		return getUserInfoDataBoolean(KEY_LIVE_TRACKING);
	}

	public static void setLiveTracking(boolean value) {
		setUserInfoDataBoolean(KEY_LIVE_TRACKING, value);
	}

	// ---------------------------------------------------------------- social posting
	//
	// Kept per network under the network's lower-case name ("facebook", "twitter", the ids of
	// socialutils.SocialProviderFactory). The provider is passed as either generation's enum
	// (SocialProviderFactory.Provider or the later social.SocialNetwork); both name their constants
	// FACEBOOK and TWITTER, so both reach the same settings.
	//
	// "Allow post" is the network's master switch: posting on start and at intervals happens only
	// while it is on. Posting on finish has its own switch (the finish screen sets both together).

	private static String socialKey(String setting, Enum<?> provider) {
		// Lower-casing with Locale.US keeps the key the same under every device locale; under
		// Turkish rules, TWITTER would become "twıtter" with a dotless i. FACEBOOK gives
		// "socialAllowPost_facebook".
		return setting + "_" + provider.name().toLowerCase(Locale.US);
	}

	public static boolean getSocialAllowPost(Enum<?> provider) {
		return getUserInfoDataBoolean(socialKey("socialAllowPost", provider));
	}

	public static void setSocialAllowPost(Enum<?> provider, boolean value) {
		setUserInfoDataBoolean(socialKey("socialAllowPost", provider), value);
	}

	/** Post when a workout starts: the setting, while posting is allowed. */
	public static boolean getSocialPostOnStart(Enum<?> provider) {
		return getSocialPostOnStart(provider, false);
	}

	/**
	 * @param ignoreAllowPost true to read the setting alone, as the settings screens show it
	 */
	public static boolean getSocialPostOnStart(Enum<?> provider, boolean ignoreAllowPost) {
		boolean value = getUserInfoDataBoolean(socialKey("socialPostOnStart", provider));
		// Both conditions must hold. With the on-start setting true and allow-post false, the
		// result is false unless ignoreAllowPost is true.
		return value && (ignoreAllowPost || getSocialAllowPost(provider));
	}

	public static void setSocialPostOnStart(Enum<?> provider, boolean value) {
		setUserInfoDataBoolean(socialKey("socialPostOnStart", provider), value);
	}

	public static boolean getSocialPostOnFinish(Enum<?> provider) {
		// This is read without checking allow-post, unlike the on-start and interval settings.
		return getUserInfoDataBoolean(socialKey("socialPostOnFinish", provider));
	}

	public static void setSocialPostOnFinish(Enum<?> provider, boolean value) {
		setUserInfoDataBoolean(socialKey("socialPostOnFinish", provider), value);
	}

	/** Post while a workout is in progress: the setting, while posting is allowed. */
	public static boolean getSocialPostOnInterval(Enum<?> provider) {
		return getSocialPostOnInterval(provider, false);
	}

	/**
	 * @param ignoreAllowPost true to read the setting alone, as the settings screens show it
	 */
	public static boolean getSocialPostOnInterval(Enum<?> provider, boolean ignoreAllowPost) {
		boolean value = getUserInfoDataBoolean(socialKey("socialPostOnInterval", provider));
		return value && (ignoreAllowPost || getSocialAllowPost(provider));
	}

	public static void setSocialPostOnInterval(Enum<?> provider, boolean value) {
		setUserInfoDataBoolean(socialKey("socialPostOnInterval", provider), value);
	}

	/** "distance" or "time"; null until chosen, which the screens treat as time. */
	public static String getSocialPostOnIntervalUnit(Enum<?> provider) {
		// Any value other than "distance", including null, makes getSocialPostedInterval count
		// time.
		return getUserInfoDataString(socialKey("socialPostOnIntervalUnit", provider));
	}

	public static void setSocialPostOnIntervalUnit(Enum<?> provider, String unit) {
		setUserInfoDataString(socialKey("socialPostOnIntervalUnit", provider), unit);
	}

	/** Miles or km (in the user's units) or minutes between posts; spelled so by its callers. */
	public static int getSocailPostOnIntervalFrequency(Enum<?> provider) {
		// Returns 5 when nothing is stored.
		return getInt(socialKey("socialPostOnIntervalFrequency", provider), DEFAULT_INTERVAL_FREQUENCY);
	}

	public static void setSocialPostOnIntervalFrequency(Enum<?> provider, int frequency) {
		setInt(socialKey("socialPostOnIntervalFrequency", provider), frequency);
	}

	/**
	 * Whether a whole interval has passed since the last in-progress post to this network.
	 * With the distance unit the interval is the frequency in miles (English units) or km; with
	 * time it is the frequency in minutes. Distance and time only grow during a workout, so values
	 * below the last post's mean a new workout, counted from zero.
	 */
	public static boolean getSocialPostedInterval(Enum<?> provider, float distanceMeters, int timeTakenMs) {
		float lastDistance = getUserInfoDataFloat(socialKey("socialPostedDistance", provider));
		int lastTime = getInt(socialKey("socialPostedTime", provider), 0);
		// A drop in either distance or time resets both baselines. For example, distance 100 m
		// after a last post at 7000 m counts from zero.
		if (distanceMeters < lastDistance || timeTakenMs < lastTime) {
			lastDistance = 0f;
			lastTime = 0;
		}
		// A stored frequency of 0 or below is raised to 1, so it never makes every call return
		// true.
		int frequency = Math.max(1, getSocailPostOnIntervalFrequency(provider));
		if (INTERVAL_UNIT_DISTANCE.equals(getSocialPostOnIntervalUnit(provider))) {
			float unitMeters = isEnglishUnits() ? METERS_PER_MILE : METERS_PER_KILOMETER;
			// Metric example: frequency 5, last post at 2000 m and now 7000 m gives 5000 ≥ 5 ×
			// 1000, so the result is true.
			return distanceMeters - lastDistance >= frequency * unitMeters;
		}
		// Both sides are computed as long, so a large frequency cannot overflow int; 40000 × 60000
		// ms already exceeds the int range.
		return (long) timeTakenMs - lastTime >= (long) frequency * MS_PER_MINUTE;
	}

	/** Records the distance and time of the post just made, for getSocialPostedInterval. */
	public static void updateSocialPostedInterval(Enum<?> provider, float distanceMeters, int timeTakenMs) {
		// Distance and time are written in one commit, so the stored pair always comes from the
		// same post.
		commit(prefs().edit()
				.putFloat(socialKey("socialPostedDistance", provider), distanceMeters)
				.putInt(socialKey("socialPostedTime", provider), timeTakenMs));
	}
}
