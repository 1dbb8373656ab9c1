/*
 * Checks that FacebookLogin, started with a signed-in user and no active Facebook Session, calls
 * the registered FbLoginCallback with a JSON response carrying the stored user name, and then
 * finishes.
 */
package com.velvadex.android.socialutils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.velvadex.android.storage.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void loginReportsTheSignedInUsersGraphData() {
        UserInfo.setUserId("42");
        UserInfo.setUserName("pat");
        UserInfo.setIsLoggedIn(true);
        // No Session is active when the activity starts.
        Session.setActiveSession(null);
        final String[] reply = new String[1];
        FacebookLogin.register(new FacebookLogin.FbLoginCallback() {
            public void finishedLoging(String response) {
                reply[0] = response;
            }
        });

        ActivityController<FacebookLogin> login = Robolectric.buildActivity(FacebookLogin.class).create();
        // The response is delivered through the main looper, so the looper is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reply[0], reply[0].contains("\"name\":\"pat\""));
        assertTrue(login.get().isFinishing());
        // Removes the callback registered above.
        FacebookLogin.deregister();
    }
}
