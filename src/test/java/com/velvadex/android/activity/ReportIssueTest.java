/*
 * Signs in, writes one log line, then sends a report with nothing typed and checks the mail intent
 * that results. Its body must still carry the app, handset and user lines, the latest log file
 * must be attached, and the screen must close.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.common.MmfLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {

	@Test
	public void anEmptyReportStillMailsTheDeviceLinesAndTheLog() throws Exception {
		StandIn standIn = StandIn.signedIn();
		try {
			// Logging a line means there is a log file whose path getLatestLogFilePath returns for
			// the attachment check.
			MmfLogger.info("something went wrong");
			ReportIssue report = Robolectric.buildActivity(ReportIssue.class).setup().get();
			report.findViewById(R.id.sendEmail).performClick();

			// The started intent carries the send intent in EXTRA_INTENT, the way a chooser does.
			Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			// The empty problem text leaves only blank lines after "Problem:" before the app line.
			assertTrue(body, body.startsWith("Problem:\n\n\nApp: Velvadex 18.2.3\nHandset: "));
			assertTrue(body, body.endsWith("\nUser: ann - " + standIn.account.id));
			assertEquals(Uri.parse("file://" + MmfLogger.getLatestLogFilePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(report.isFinishing());
		} finally {
			// Stopping in finally means a failed assertion still stops the account.
			standIn.stop();
		}
	}
}
