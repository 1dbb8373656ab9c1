/*
 * A test helper that starts a local ApiServer, points the app's static endpoint fields at it and
 * creates one named account. signedIn also writes that account's credentials into UserInfo, so
 * screens act as logged in without any login request. Each test must call stop to shut the server
 * down. waitFor lets a test poll for the results of background work while draining the main
 * looper.
 */
package com.velvadex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.ApiServer;

import java.util.function.BooleanSupplier;

/**
 * The server stand-in with every route, the app pointed at it, and a user "ann" (password
 * "secret") who is signed in on the handset.
 */
public final class StandIn {

    public final ApiServer server;
    public final ApiServer.Account account;

    private StandIn() throws Exception {
        server = ApiServer.start();
        // The endpoints are static fields, so every later request in the process goes to this
        // server until they are set again.
        MMFApplication.apiEndpoint = server.url();
        MMFApplication.mowebEndpoint = server.url() + "mobile";
        MMFApplication.twitterEndpoint = server.url() + "twitter/";
        account = server.addAccount("ann", "secret");
        account.firstName = "Ann";
        account.lastName = "Lee";
        account.email = "ann@example.org";
    }

    /** The stand-in, with nobody signed in on the handset. */
    public static StandIn started() throws Exception {
        return new StandIn();
    }

    /** The stand-in, with ann signed in on the handset. */
    public static StandIn signedIn() throws Exception {
        StandIn standIn = new StandIn();
        // Copies the account's id, name, key and password into UserInfo and sets both the
        // authenticated and the logged-in flags.
        UserInfo.setUserId(String.valueOf(standIn.account.id));
        UserInfo.setUserName(standIn.account.userName);
        UserInfo.setUserKey(standIn.account.key);
        UserInfo.setPassword(standIn.account.password);
        UserInfo.setIsAuthenticated(true);
        UserInfo.setIsLoggedIn(true);
        return standIn;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of about a 10 ms sleep give the limit of roughly fifteen seconds; the time
        // spent idling adds to it.
        for (int i = 0; i < 1500; i++) {
            // Idling first runs the callbacks posted to the main thread, such as background task
            // results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, which ends the test.
        fail("timed out");
    }
}
