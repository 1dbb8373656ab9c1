// Stand-in for Play services analytics' CampaignTrackingReceiver: keeps the install referrer it
// receives in memory; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	/** The referrer of the last INSTALL_REFERRER broadcast, null until one arrives. */
	public static volatile String installReferrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			installReferrer = intent.getStringExtra("referrer");
		}
	}
}
