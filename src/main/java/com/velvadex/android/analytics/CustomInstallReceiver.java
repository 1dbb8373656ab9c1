/*
 * Passes each received broadcast, with its context, to a new Google Analytics
 * CampaignTrackingReceiver, which does all the handling.
 */
package com.velvadex.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Forwards install broadcasts to the Google Analytics campaign tracking receiver.
 */
public class CustomInstallReceiver extends BroadcastReceiver 
{

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }

}
