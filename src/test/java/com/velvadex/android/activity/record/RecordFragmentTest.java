/*
 * Checks that opening RecordFragment while nothing is recording hands off to RecordSetup and
 * finishes the host. The test records nothing beforehand, so the fragment starts the setup
 * activity, which the test identifies by class name, and then closes.
 */
package com.velvadex.android.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvadex.android.activity.RecordSetup;
import com.velvadex.android.activity.core.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

	@Test
	public void withNothingRecordingTheRecordScreenOpensTheSetupAndCloses() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class, HostActivity.createIntent(
				RuntimeEnvironment.getApplication(), RecordFragment.class, RecordFragment.createArgs())).setup().get();
		assertEquals(RecordSetup.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.isFinishing());
	}
}
