// Stand-in for the maker's SDK preconditions: the network check before a call.
package com.ua.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ua.sdk.UaException;

public class Precondition {

    public static void isConnected(Context context) throws UaException {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new UaException("Not connected");
        }
    }
}
