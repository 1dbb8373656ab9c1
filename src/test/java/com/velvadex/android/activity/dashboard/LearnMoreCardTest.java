/*
 * Opens the learn-more card through the host activity, where it appears as a dialog. Checks that
 * its connect button starts the Atlas connect intro screen and dismisses the card.
 */
package com.velvadex.android.activity.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.activity.device.atlas.AtlasConnectIntroFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LearnMoreCardTest {

	@Test
	public void connectOpensTheConnectIntroAndClosesTheCard() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(RuntimeEnvironment.getApplication(), LearnMoreCard.class, null)).setup().get();
		Dialog card = ShadowDialog.getLatestDialog();
		card.findViewById(R.id.connect_shoes).performClick();
		// The started host intent names its screen by fragment class name in the fragment extra.
		assertEquals(AtlasConnectIntroFragment.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra("fragment"));
		assertFalse(card.isShowing());
	}
}
