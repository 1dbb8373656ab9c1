// Stand-in for the Google Maps v1 add-on library (com.google.android.maps): the map host activity.
// activity.Launcher only checks that this class loads; MMFBaseActivity's cleanup reads mConfig by
// reflection from an activity that is not a MapActivity, so the field is static. This stand-in holds
// no context for the map, so mConfig stays null and there is nothing to free.
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the Maps library's MapActivity, subclasses need not implement isRouteDisplayed here.
 */
public abstract class MapActivity extends Activity {

	private static Object mConfig;
}
