/*
 * Checks the social settings screens against a signed-in StandIn. One test connects the twitter
 * provider from RecordSetup, keeps the connection and its posting option across
 * SocialSteps.restart(), then disconnects. The other sets the in-progress posting interval.
 * @Before calls SocialSteps.restart() too, and the first test calls it again midway to see what
 * survives it. Screens are built from the intent SocialSteps.started returns for the class that
 * was started.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.socialutils.SocialSteps;
import com.velvadex.android.socialutils.TwitterLogin;
import com.velvadex.android.storage.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialSettingsTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = StandIn.signedIn();
		SocialSteps.restart();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/**
	 * Joins the status text and the button label, such as Connected to Twitter / Disconnect, so
	 * one assertion checks both.
	 */
	private static String connection(Activity settings) {
		return ((TextView) settings.findViewById(R.id.tvSocialSettingsConnect)).getText() + " / "
				+ ((TextView) settings.findViewById(R.id.btnSocialSettingsConnect)).getText();
	}

	private static SocialSettings twitterSettings() {
		return Robolectric.buildActivity(SocialSettings.class, new Intent().putExtra(SocialSettings.PROVIDER_KEY, "twitter")).setup().get();
	}

	@Test
	public void twitterConnectedFromRecordSetupStaysConnectedAfterARestartUntilDisconnected() throws Exception {
		Activity setup = Robolectric.buildActivity(RecordSetup.class).setup().get();
		((MmfItemWidget) setup.findViewById(R.id.twitterRow)).getChildAt(0).performClick();
		// Tapping the twitter row on RecordSetup started SocialSettings; SocialSteps.started picks
		// up that intent.
		SocialSettings settings = Robolectric.buildActivity(SocialSettings.class, SocialSteps.started(SocialSettings.class)).setup().get();
		assertEquals("Not connected to Twitter / Connect", connection(settings));
		settings.findViewById(R.id.btnSocialSettingsConnect).performClick();
		// The connection completes asynchronously, so the joined label is polled rather than
		// asserted.
		SocialSteps.signInToTwitter("annruns");
		StandIn.waitFor(() -> connection(settings).equals("Connected to Twitter / Disconnect"));
		// Row 1 turns on posting at workout start, which must still be checked after the restart
		// below.
		SocialSteps.tapRow((ListView) settings.findViewById(R.id.lvSettingsList), 1);

		SocialSteps.restart();
		SocialSettings again = twitterSettings();
		assertEquals("Connected to Twitter / Disconnect", connection(again));
		// Idling runs posted work so the list's rows exist before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) again.findViewById(R.id.lvSettingsList);
		assertTrue("posting on start stays on", ((CompoundButton) list.getChildAt(1).findViewById(R.id.tbMmfItem)).isChecked());
		// While connected, the button disconnects at once with no prompt, as the next assertion
		// shows.
		again.findViewById(R.id.btnSocialSettingsConnect).performClick();
		assertEquals("Not connected to Twitter / Connect", connection(again));

		SocialSteps.restart();
		SocialSettings afterDisconnect = twitterSettings();
		assertEquals("Not connected to Twitter / Connect", connection(afterDisconnect));
		// After disconnecting and restarting, connecting again must open the sign-in page and keep
		// it open; a TwitterLogin that finished at once would mean a stored token was reused.
		afterDisconnect.findViewById(R.id.btnSocialSettingsConnect).performClick();
		TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class, SocialSteps.started(TwitterLogin.class)).setup().get();
		assertFalse("the token was forgotten: the sign-in page shows again", login.isFinishing());
	}

	@Test
	public void intervalScreenSetsPostingInProgressEveryMile() throws Exception {
		// English units make the interval read in miles.
		UserInfo.setMeasurementUnits(UserInfo.UNITS_ENGLISH);
		SocialSettings settings = twitterSettings();
		ListView list = (ListView) settings.findViewById(R.id.lvSettingsList);
		// Row 2 of the settings list starts SocialInterval.
		SocialSteps.tapRow(list, 2);
		Intent shown = SocialSteps.started(SocialInterval.class);
		SocialInterval interval = Robolectric.buildActivity(SocialInterval.class, shown).setup().get();
		ListView choices = (ListView) interval.findViewById(R.id.lvIntervalList);
		// Rows 1 and 2 are tapped, and row 2's dialog has its first item chosen; the seek bar on
		// row 3 is then moved to 0 as if by the user, and progress 0 gives 1 mile, as the final
		// assertion shows.
		SocialSteps.tapRow(choices, 1);
		SocialSteps.tapRow(choices, 2);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		SeekBar span = (SeekBar) choices.getChildAt(3).findViewById(R.id.sbMmfItem);
		shadowOf(span).getOnSeekBarChangeListener().onProgressChanged(span, 0, true);
		interval.finish();

		// The result comes back cancelled with no data, so the interval shown on row 2 must come
		// from what SocialInterval stored, not from the result.
		shadowOf(settings).receiveResult(shown, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("every 1 mi", ((TextView) list.getChildAt(2).findViewById(R.id.tvMmfItemExtra)).getText().toString());
	}
}
