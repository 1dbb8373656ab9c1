// Stand-in for the AdMarvel ad SDK's activity that shows a video interstitial; the stand-in never
// starts it.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
