/*
 * Shows the app's name and version from AppConfig on a screen opened for a result; the version is
 * passed as the format argument of the aboutVersion string.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.config.AppConfig;

/**
 * The app's name and version.
 */
public class About extends MMFBaseActivity {

	public About() {
		super(R.layout.about, R.string.about);
	}

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, About.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.tvAboutAppName)).setText(AppConfig.getAppName());
		((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.aboutVersion, AppConfig.getVersionName()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code, any result that comes back here goes to the base class's
		// checkActivityResult.
		checkActivityResult(resultCode, data);
	}
}
