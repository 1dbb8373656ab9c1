/*
 * Opens the failed firmware update screen through the host activity. Checks its Update title and
 * that its one button finishes the activity, closing the screen.
 */
package com.velvadex.android.activity.device.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtlasFirmwareUpdateFailedFragmentTest {

	@Test
	public void itsButtonClosesTheFailedUpdate() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class, HostActivity.createIntent(RuntimeEnvironment.getApplication(),
				AtlasFirmwareUpdateFailedFragment.class, AtlasFirmwareUpdateFailedFragment.createArgs())).setup().get();
		assertEquals("Update", host.getSupportActionBar().getTitle());
		host.findViewById(R.id.appsAndDevices).performClick();
		assertTrue(host.isFinishing());
	}
}
