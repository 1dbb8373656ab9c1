/*
 * Helpers that drive the app under Robolectric through the social sign-in steps a user would take.
 * restart() clears the SocialConnect singleton and the static Twitter client, so each test begins
 * with no provider. started() takes intents off the application's started-activity queue until it
 * finds the wanted one. signInToTwitter() uses started() to build the TwitterLogin screen, fetches
 * the URL its WebView loaded, and hands the redirect back as a new intent. tapRow() clicks a list
 * row once pending main-looper work has run.
 */
package com.velvadex.android.socialutils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.velvadex.android.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** What a user does around the social screens: the app's restart, the Twitter sign-in page. */
public final class SocialSteps {

    private SocialSteps() {
    }

    /** Forgets what the process kept in memory: the social providers and the Twitter client. */
    public static void restart() throws Exception {
        SocialConnect.getInstance().killSocialConnect();
        // set is called with a null target, which works only for a static field, so this drops the
        // Twitter client for every later test in the same process.
        Field client = TwitterProvider.class.getDeclaredField("twitter");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** The next start of this activity; the starts of other activities before it are passed over. */
    public static Intent started(final Class<?> activity) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped here and no later call can find them.
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Signs in as this Twitter user on the page of the TwitterLogin the app started: the browser
     * sends the page's redirect to the callback URL back to TwitterLogin.
     */
    public static void signInToTwitter(String screenName) throws Exception {
        ActivityController<TwitterLogin> login = Robolectric.buildActivity(TwitterLogin.class, started(TwitterLogin.class)).setup();
        WebView page = (WebView) ((ViewGroup) login.get().findViewById(android.R.id.content)).getChildAt(0);
        // The screen name is joined with '&', so the loaded URL must already carry a query string.
        HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&screen_name=" + screenName).openConnection();
        // If redirects were followed, the response would be the target page and its Location
        // header would not hold the callback URL.
        browser.setInstanceFollowRedirects(false);
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
        StandIn.waitFor(login.get()::isFinishing);
    }

    public static void tapRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one: position 1 with row 0 first visible is child 1. Idling the main looper
        // first lets the list lay out its rows.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }
}
