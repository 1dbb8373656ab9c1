/*
 * Gathers stateless static helpers, grouped by section: parsing that turns bad text into 0, unit
 * conversions around the shared constants, time texts, profile texts, a dialog, an e-mail intent,
 * sensor names and social post texts. The helpers that need resources fetch them through res() at
 * each call, so UserInfo must already hold a context. The unit-aware texts check
 * UserInfo.isEnglishUnits() each time, so a change of units shows at the next call. The status
 * messages combine msecs2hms, DistanceFormat and string resources.
 */
package com.velvadex.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;
import com.velvadex.android.storage.UserInfo;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers the whole app shares: text checks and parsing, unit conversions, time texts,
 * profile value texts, an error dialog, the support e-mail, and the links social posts carry.
 * Texts in the user's units follow UserInfo.isEnglishUnits(); resources come through the
 * application context UserInfo holds.
 */
public final class Utils {

	/** How a workout stands when a social post is made about it. */
	public enum WorkoutStatus {
		STARTED,
		IN_PROGRESS,
		COMPLETED,
	}

	/** The most characters a Twitter status may hold. */
	public static final int TWITTER_MAX_LENGTH = 140;

	/**
	 * The international mile; METERS_PER_SECOND_PER_MPH is this divided by 3600.
	 */
	public static final double METERS_PER_MILE = 1609.344;
	public static final double KILOMETERS_PER_MILE = 1.609344;
	public static final double KILOGRAMS_PER_POUND = 0.45359237;
	public static final double CENTIMETERS_PER_INCH = 2.54;
	/** 1 mile per hour in meters per second. */
	public static final double METERS_PER_SECOND_PER_MPH = 0.44704;

	private Utils() {
	}

	// ---------------------------------------------------------------- text

	/** True for null and "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The text with its first letter in upper case ("facebook" gives "Facebook"); null stays null. */
	public static String capitalize(String text) {
		if (isEmpty(text)) {
			return text;
		}
		// Upper-cases only the first character, in the device locale; the rest is kept as given.
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	/** The whole number in the text, or 0 when there is none. */
	public static int strToInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// Trims first, so " 42 " parses as 42; text beyond the int range also gives 0, because
			// parseInt throws for it.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The whole number in the text, or 0 when there is none. */
	public static long strToLong(String text) {
		if (text == null) {
			return 0L;
		}
		try {
			// Same trimming and fallback as strToInt, over the long range.
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** The number in the text, or 0 when there is none. */
	public static float strToFloat(String text) {
		if (text == null) {
			return 0f;
		}
		try {
			// Float.parseFloat also accepts forms such as "1e3" and "NaN", and these come back as
			// numbers.
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	// ---------------------------------------------------------------- time texts

	/** Seconds as "hh:mm:ss", hours at least two digits: 3723 gives "01:02:03". */
	public static String secs2hhmmss(int seconds) {
		// Negative seconds show as 00:00:00. For 3723: 3723 / 3600 = 1, (3723 / 60) % 60 = 2 and
		// 3723 % 60 = 3.
		int s = Math.max(0, seconds);
		// Locale.US keeps the digits ASCII whatever the device language is.
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	/** Milliseconds as "h:mm:ss", hours as many digits as they take: 450000000 gives "125:00:00". */
	public static String msecs2hms(long milliseconds) {
		// Truncates to whole seconds, so 1999 ms shows as 0:00:01.
		long s = Math.max(0L, milliseconds) / 1000L;
		return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	// ---------------------------------------------------------------- unit conversions

	public static float milesToKilometers(float miles) {
		return (float) (miles * KILOMETERS_PER_MILE);
	}

	public static float milesToMeters(float miles) {
		return (float) (miles * METERS_PER_MILE);
	}

	public static double milesToMeters(double miles) {
		return miles * METERS_PER_MILE;
	}

	public static double lbsToKilos(double pounds) {
		return pounds * KILOGRAMS_PER_POUND;
	}

	public static float kilosToLbs(float kilograms) {
		return (float) (kilograms / KILOGRAMS_PER_POUND);
	}

	public static float inchesToCm(int inches) {
		return (float) (inches * CENTIMETERS_PER_INCH);
	}

	public static float cmToInches(float centimeters) {
		return (float) (centimeters / CENTIMETERS_PER_INCH);
	}

	/**
	 * A speed in miles per hour as seconds per meter, the one unit the app's pace and speed
	 * formatter takes. 0 (no speed) gives 0.
	 */
	public static double milesPerHourToSecondsPerMeter(float milesPerHour) {
		// A speed of zero or less gives 0 rather than an infinite pace.
		if (milesPerHour <= 0f) {
			return 0d;
		}
		// 10 mph is 4.4704 m/s, which gives about 0.2237 seconds per meter.
		return 1d / (milesPerHour * METERS_PER_SECOND_PER_MPH);
	}

	/** A pace in minutes per mile as seconds per meter: 8 min/mi gives 480 / 1609.344. */
	public static double minPerMileToSecondsPerMeter(float minutesPerMile) {
		if (minutesPerMile <= 0f) {
			return 0d;
		}
		return minutesPerMile * 60d / METERS_PER_MILE;
	}

	/** Density-independent pixels as pixels on this screen. */
	public static int calculateDpiPixels(int dp) {
		// Uses the system display density, so 10 dp at density 2.0 gives 20 px, and 3 dp at 1.5
		// gives 4.5, rounded to 5.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	// ---------------------------------------------------------------- profile value texts

	private static Resources res() {
		return UserInfo.getContext().getResources();
	}

	/**
	 * A height given in whole inches (as text) in the user's units: "5' 10\"" or "178 cm".
	 * No height (empty, not a number, 0) gives "".
	 */
	public static String getHeightStringValue(String inchesText) {
		// The parsed inches are rounded, so "70.4" becomes 70; text that does not parse becomes 0
		// and gives "".
		int inches = Math.round(strToFloat(inchesText));
		if (inches <= 0) {
			return "";
		}
		if (UserInfo.isEnglishUnits()) {
			// 70 inches gives 5 feet and 10 inches, by integer division and remainder.
			return res().getString(R.string.heightFeetInchesFormat, inches / 12, inches % 12);
		}
		// 70 inches is 177.8 cm, rounded to 178.
		return res().getString(R.string.heightCentimetersFormat, Math.round(inchesToCm(inches)));
	}

	/** A weight given in pounds in the user's units: "170 lbs" or "77 kg". No weight gives "". */
	public static String getWeightStringValue(float pounds) {
		if (pounds <= 0f) {
			return "";
		}
		if (UserInfo.isEnglishUnits()) {
			return res().getString(R.string.weightPoundsFormat, Math.round(pounds));
		}
		// 170 lb is about 77.11 kg and shows as 77; the cast narrows the long that
		// Math.round(double) returns.
		return res().getString(R.string.weightKilogramsFormat, (int) Math.round(lbsToKilos(pounds)));
	}

	/** 'M' or 'm' gives the word for male, 'F' or 'f' for female, anything else "". */
	public static String getGenderString(char sex) {
		// Upper-casing first lets both cases share a branch.
		switch (Character.toUpperCase(sex)) {
			case 'M':
				return res().getString(R.string.male);
			case 'F':
				return res().getString(R.string.female);
			default:
				return "";
		}
	}

	/**
	 * The word for the sex given as a code ("M", "F") or already as a word ("Male", "female"):
	 * the word in the user's language, or "" when it is neither.
	 */
	public static String getGenderString(String sex) {
		if (isEmpty(sex)) {
			return "";
		}
		String male = res().getString(R.string.male);
		String female = res().getString(R.string.female);
		// The whole words are compared first, ignoring case; only when neither matches does the
		// first letter decide.
		if (sex.equalsIgnoreCase(male)) {
			return male;
		}
		if (sex.equalsIgnoreCase(female)) {
			return female;
		}
		// Only the first character counts here, so "Mxyz" also gives the male word and "X" gives
		// "".
		return getGenderString(sex.charAt(0));
	}

	// ---------------------------------------------------------------- dialogs and e-mail

	/** An error or notice dialog with an OK button that closes it; the caller shows it. */
	public static AlertDialog getAlertWindow(String title, String message, Activity activity) {
		// Built on the activity, which serves as the dialog's context.
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
	}

	/**
	 * Opens the user's e-mail app with a message ready to send. cc and bcc may be empty. The file
	 * at attachmentPath is attached when it exists. Without an e-mail app the user is told so.
	 */
	public static void sendEmailWithAttachment(Activity activity, String subject, String body,
			String to, String cc, String bcc, String attachmentPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type offers the intent to apps that handle e-mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		// The cc and bcc extras are added only when given, so empty values do not become blank
		// recipients.
		if (!isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		}
		if (!isEmpty(bcc)) {
			intent.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (!isEmpty(attachmentPath)) {
			File file = new File(attachmentPath);
			// Only a regular file is attached; a missing path or a directory is left out without
			// notice.
			if (file.isFile()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		}
		try {
			// The chooser's title is the subject.
			activity.startActivity(Intent.createChooser(intent, subject));
		} catch (ActivityNotFoundException e) {
			// Thrown when no app takes the intent; the user gets a toast instead of a crash.
			Toast.makeText(activity, R.string.noEmailApp, Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------------------------------- sensors

	/** The names of the connected sensors, joined by ", "; "Not connected" when none is. */
	public static String getSensorText() {
		StringBuilder text = new StringBuilder();
		// Names follow the enum's declaration order, so two active sensors A and B give "A, B".
		for (HwSensorEnum sensor : HwSensorEnum.values()) {
			if (HwSensorController.isSensorActive(sensor.getId())) {
				// The separator goes only before the second and later names.
				text.append(text.length() == 0 ? "" : ", ").append(sensor.getName());
			}
		}
		return text.length() == 0 ? res().getString(R.string.sensorsNotConnected) : text.toString();
	}

	// ---------------------------------------------------------------- what social posts carry

	/** The description under a posted link. */
	public static String getAppDescription() {
		return res().getString(R.string.appDescription);
	}

	/** The page of a saved workout on the brand's site. */
	public static String getWebLink(String workoutId) {
		return AppConfig.getBrandLink() + "/workout/" + workoutId;
	}

	/** The map picture of a route on the brand's site. */
	public static String getImgLink(String routeKey) {
		return AppConfig.getBrandLink() + "/routes/thumbnail/" + routeKey;
	}

	/** The page that follows the signed-in user live while recording. */
	public static String getLiveTrackingLink() {
		return AppConfig.getBrandLink() + "/live/" + UserInfo.getUserId();
	}

	/** The picture posted with a live tracking link. */
	public static String getLiveTrackingImg() {
		return AppConfig.getBrandLink() + "/live/thumbnail/" + UserInfo.getUserId();
	}

	/**
	 * The status posted about a workout, with generic verbs: "Run: 3.10 mi in 0:25:00. I just did
	 * a workout with Velvadex!". An empty activity type name leaves its label out.
	 */
	public static String getWorkoutStatusMessage(WorkoutStatus status, Enum<?> provider, String activityTypeName,
			float distanceMeters, int seconds) {
		return getWorkoutStatusMessage(status, provider, activityTypeName, distanceMeters, seconds,
				res().getString(R.string.workOutVerb), res().getString(R.string.didWorkout), "");
	}

	/**
	 * The status posted about a workout: started (with the present verb), in progress, or completed
	 * (with the past verb); distance in the user's units, no distance left out; the hash tags at the
	 * end. A Twitter status is cut to TWITTER_MAX_LENGTH characters. The provider is a
	 * SocialProviderFactory.Provider.
	 */
	public static String getWorkoutStatusMessage(WorkoutStatus status, Enum<?> provider, String activityTypeName,
			float distanceMeters, int seconds, String verbPresent, String verbPast, String hashTags) {
		// Seconds become milliseconds as a long before formatting: 1500 seconds gives "0:25:00".
		String time = msecs2hms(seconds * 1000L);
		// A distance of 0 or less leaves only the time in the text.
		String done = distanceMeters > 0f ? res().getString(R.string.statusDistanceTime,
				new DistanceFormat().format(distanceMeters), time) : time;
		String text;
		// Any status other than STARTED and IN_PROGRESS, that is COMPLETED, takes the default
		// branch with the past verb.
		switch (status) {
			case STARTED:
				// A started post has no distance or time yet, only the present verb and the
				// product name.
				text = res().getString(R.string.statusStarted, verbPresent, Branding.txtProductName);
				break;
			case IN_PROGRESS:
				text = res().getString(R.string.statusInProgress, done, Branding.txtProductName);
				break;
			default:
				text = res().getString(R.string.statusCompleted, done, verbPast, Branding.txtProductName);
				break;
		}
		if (!isEmpty(activityTypeName)) {
			text = activityTypeName + ": " + text;
		}
		if (!isEmpty(hashTags)) {
			text = text + " " + hashTags;
		}
		// Cut last, after the type label and hash tags are added, so the whole text fits: 137
		// characters plus "..." make 140. The provider is matched by its constant's name, and
		// other providers get the full text.
		if ("TWITTER".equals(provider.name()) && text.length() > TWITTER_MAX_LENGTH) {
			text = text.substring(0, TWITTER_MAX_LENGTH - 3) + "...";
		}
		return text;
	}
}
