// Stand-in for the Facebook SDK 3 Settings (sign-in service): install reporting, which here reports nothing.
package com.facebook;

import android.content.Context;

public class Settings {

    public static void publishInstallAsync(Context context, String applicationId) {}
}
