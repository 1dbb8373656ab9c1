/*
 * Gathers the build's fixed settings: the brand number, the brand's links and support address,
 * version data read from the generated BuildConfig, and the identifiers handed to outside
 * services. Every value is a constant or a BuildConfig field. The static and instance accessors
 * therefore return the same thing wherever they are called, and the values never change while the
 * app runs.
 */
package com.velvadex.android.config;

import com.velvadex.android.BuildConfig;
import com.velvadex.android.common.Branding;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The build's settings: name, version, brand and the ids of outside services.
 * <p>
 * The first generation of the code calls it statically ({@code AppConfig.getVersionName()}); the
 * later generation has an instance injected ({@code @Inject AppConfig appConfig}) and calls the
 * instance members below (and getVersionName, which Java lets it call through the instance).
 * <p>
 * Version values come from BuildConfig. The keys of outside services are placeholders: this build
 * holds no real key, and nothing here makes one up.
 */
@Singleton
public class AppConfig {

	/**
	 * This build's brand. The code treats some brands specially: 3 (a skip on the profile page),
	 * 7 (a dealer button instead of the store), 10 (no social posting, live tracking, profile,
	 * nutrition or friends). This brand is none of those: every feature is on.
	 */
	public static final int BRAND = 1;

	static final String BRAND_LINK = "http://www.trackerapp.example";
	static final String BRAND_SHORT_URL = "http://trackerapp.example";
	static final String SUPPORT_EMAIL_ADDRESS = "support@trackerapp.example";

	static final String GOOGLE_MAPS_API_KEY = "GOOGLE_MAPS_API_KEY";
	static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
	static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
	static final String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
	/** URL scheme of the Twitter sign-in redirect; TwitterLogin's intent filter must use it. */
	static final String TWITTER_CALLBACK_SCHEME = "velvadex-twitter";

	/**
	 * Empty and injectable so the application graph can build the one instance it shares; all
	 * state is static, so two instances would differ in nothing.
	 */
	@Inject
	public AppConfig() {
	}

	// ---------------------------------------------------------------- static (first generation)

	public static boolean isDebug() {
		// True only in a debug build type, as set by the Android build.
		return BuildConfig.DEBUG;
	}

	public static String getAppName() {
		return Branding.txtProductName;
	}

	public static String getVersionName() {
		// The human-readable version string; getVersionCode gives the integer that orders
		// releases.
		return BuildConfig.VERSION_NAME;
	}

	/** Short hash of the source the build was made from. */
	public static String getVersionHash() {
		return BuildConfig.BUILD_HASH;
	}

	public static int getBrand() {
		// A compile-time constant, so every brand check made against it is fixed for the whole
		// build.
		return BRAND;
	}

	/** The brand's web site, linked from social posts. */
	public static String getBrandLink() {
		return BRAND_LINK;
	}

	public static String getSupportEmailAddress() {
		return SUPPORT_EMAIL_ADDRESS;
	}

	/**
	 * True would make every user premium (no ads, premium features open). This build does not:
	 * premium comes only from the user's own premium status.
	 */
	public static boolean getForcePremium() {
		return false;
	}

	public static String getGoogleMapsApiKey() {
		return GOOGLE_MAPS_API_KEY;
	}

	public static String getFacebookAppId() {
		return FACEBOOK_APP_ID;
	}

	public static String getTwitterConsumerKey() {
		return TWITTER_CONSUMER_KEY;
	}

	public static String getTwitterConsumerSecret() {
		return TWITTER_CONSUMER_SECRET;
	}

	/** A URL scheme: the sign-in redirect is {@code getTwitterCallback() + "://TwitterLogin"}. */
	public static String getTwitterCallback() {
		return TWITTER_CALLBACK_SCHEME;
	}

	// ---------------------------------------------------------------- instance (later generation)

	public String getProductName() {
		// Same value as the static getAppName; the two serve the two styles of caller.
		return Branding.txtProductName;
	}

	public int getVersionCode() {
		// The integer Android compares to decide whether one installed package is newer than
		// another.
		return BuildConfig.VERSION_CODE;
	}

	/** A short link to the brand's site, for messages with little room (a tweet). */
	public String getBrandShortUrl() {
		return BRAND_SHORT_URL;
	}
}
