/*
 * Checks that CustomInstallReceiver passes an install-referrer broadcast on to the analytics
 * campaign receiver: after onReceive with a "referrer" extra,
 * CampaignTrackingReceiver.installReferrer holds that same string. Calling onReceive directly
 * skips broadcast delivery, so only the hand-off is tested.
 */
package com.velvadex.android.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomInstallReceiverTest {

    @Test
    public void installReferrerReachesAnalytics() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store");

        new CustomInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);

        assertEquals("utm_source=store", CampaignTrackingReceiver.installReferrer);
    }
}
