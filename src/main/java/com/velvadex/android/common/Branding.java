/*
 * Holds brand constants and resource lookups in a class that is never instantiated. The drawable
 * and colour methods read resources through UserInfo.getContext(), so that context must be set
 * before they are called. The dashboard text methods only return string resource ids and need no
 * context, and the caller resolves them. useCarePass and useCalories are fixed switches that other
 * screens check before showing those features.
 */
package com.velvadex.android.common;

import android.graphics.drawable.Drawable;

import com.velvadex.android.R;
import com.velvadex.android.storage.UserInfo;

/**
 * The brand's look and words: product and site names, the screens' background, the dashboard's
 * button texts and background, the default text colour, and which brand features are on.
 * Resource values are read through the application context held by UserInfo.
 */
public final class Branding {

	/** The product's name, as shown in texts ("About Velvadex"). Same as R.string.app_name. */
	public static final String txtProductName = "Velvadex";

	/** The brand's web site, as named in texts ("edit your statistics at ..."). */
	public static final String txtSiteName = "www.trackerapp.example";

	/** Flurry analytics key: a placeholder, this build holds no real key. */
	public static final String flurryKey = "FLURRY_API_KEY";

	/** Drawable id of the screens' background. */
	public static final int bkrdRes = R.drawable.brand_background;

	/**
	 * The private constructor keeps Branding from being instantiated; every member is static.
	 */
	private Branding() {
	}

	/** A new drawable each call, for the row of buttons on the dashboard. */
	@SuppressWarnings("deprecation")
	public static Drawable getRecordButtonBackground() {
		return UserInfo.getContext().getResources().getDrawable(R.drawable.brand_record_button_background);
	}

	/** The brand's colour (ARGB) for plain text on its background. */
	@SuppressWarnings("deprecation")
	public static int getDefaultTextColor() {
		return UserInfo.getContext().getResources().getColor(R.color.brand_text_default);
	}

	// Dashboard button texts: string resource ids, for Button.setText(int).

	public static int getRecordButtonText() {
		return R.string.recordWorkout;
	}

	public static int getLogWorkoutBtnText() {
		return R.string.logWorkout;
	}

	public static int getProfileText() {
		return R.string.profile;
	}

	public static int getRoutesText() {
		return R.string.routes;
	}

	public static int getTrainingText() {
		return R.string.training;
	}

	public static int getFaqText() {
		return R.string.faq;
	}

	public static int getNutritionText() {
		return R.string.nutrition;
	}

	public static int getSettingsText() {
		return R.string.settings;
	}

	public static int getLiveText() {
		return R.string.live;
	}

	public static int getFriendsText() {
		return R.string.friends;
	}

	/**
	 * The AdMarvel site id of a screen's ads, by its MMFActivityWithAds.AD_KEY: a placeholder per
	 * screen, this build holds no real ids.
	 */
	public static String getAdSiteId(Enum<?> adKey) {
		// Builds the id from the enum constant's name(), not toString(), so an overridden toString
		// does not change it; a null key throws NullPointerException.
		return "SITE_ID_" + adKey.name();
	}

	/** The brand offers the CarePass connection (Settings shows it in the US only). */
	public static boolean useCarePass() {
		return true;
	}

	/** The brand shows calories (for example the calories cell in StatsSelector). */
	public static boolean useCalories() {
		return true;
	}
}
