// Stand-in for the AdMarvel ad SDK's activity that shows an interstitial; the stand-in never starts it.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
