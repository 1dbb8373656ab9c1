/*
 * Shows a single toggle row for coaching and writes each change straight to UserInfo under
 * USE_COACHING. The screen keeps no state of its own, so the stored flag is the only record of the
 * choice.
 */
package com.velvadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.storage.UserInfo;

/**
 * Sets up coaching for the next workout: whether it is on, kept in UserInfo as "useCoaching".
 */
public class CoachingSetup extends MMFBaseActivity {

	/**
	 * Public, so the flag can be read under the same key outside this screen.
	 */
	public static final String USE_COACHING = "useCoaching";

	public CoachingSetup() {
		super(R.layout.coachingsetup, R.string.coaching);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, CoachingSetup.class);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		MmfItemWidget coachingRow = (MmfItemWidget) findViewById(R.id.coachingRow);
		// The toggle starts from the stored value, and the listener saves every flip at once, so
		// leaving the screen needs no separate save step.
		coachingRow.wrap(new MmfItemToggleButton(this, getString(R.string.coaching),
				UserInfo.getUserInfoDataBoolean(USE_COACHING), new MmfItemToggleButton.OnToggleListener() {
			public void onToggle(View v, boolean state) {
				UserInfo.setUserInfoDataBoolean(USE_COACHING, state);
			}
		}));
	}
}
