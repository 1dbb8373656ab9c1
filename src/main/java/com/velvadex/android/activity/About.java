package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.config.AppConfig;

/**
 * The app's name and version, with a link to the terms of use.
 */
public class About extends MMFBaseActivity {

	private static final int REQUEST_TERMS = 1;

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
		findViewById(R.id.btnAboutTerms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewWindow.showTermsOfUseIntent(REQUEST_TERMS, About.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkActivityResult(resultCode, data);
	}
}
