/*
 * Walks the app screen by screen under Robolectric. Each pass builds the Activity named by the
 * current intent, drains the main looper, prints the class, title and visible texts, lets three
 * seconds of looper time pass, then follows the activity that screen started next. The walk ends
 * when a screen starts nothing. When a web page screen appears before the user is logged in,
 * signIn fetches the page and posts the form over plain HTTP, then hands the final redirect to the
 * WebView's client.
 */
package com.velvadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velvadex.android.activity.Launcher;
import com.velvadex.android.activity.WebViewWindow;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start command (README, "Start"), not a test of its own: the server stand-in up (with the
 * account ann / secret), the app pointed at it, Launcher started as the launcher starts it, then each
 * screen the app opens in turn, with its class, title and the texts it shows. On the lead-in page it
 * does what a new user does: opens the login page, enters a wrong password, then the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        MMFApplication.apiEndpoint = server.url();
        MMFApplication.mowebEndpoint = server.url() + "mobile";
        // The account exists only on the server; nothing is written to UserInfo, so the app has to
        // log in through the web page.
        server.addAccount("ann", "secret");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Launcher.class);
        while (intent != null) {
            // The class is looked up by name, so any Activity the app starts can be built the same
            // way.
            Class<? extends Activity> screenClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create and resume to visible before it is printed.
            Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screenClass.getSimpleName() + ", title: " + title(screen));
            // Printing starts at the decor view, which covers the whole window rather than only
            // the content layout.
            print(screen.getWindow().getDecorView());
            // Loading opens the next screen after its 3 s splash
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Only a web page screen shown while logged out triggers the sign-in; once logged in,
            // later web screens are only printed.
            if (screen instanceof WebViewWindow && !UserInfo.getIsLoggedIn()) {
                signIn((WebView) screen.findViewById(R.id.wvWebView));
            }
            // Null when the screen started nothing, which ends the loop. Only the next started
            // intent of each screen is followed.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    /** The lead-in page's login link, a wrong password, then the right one, as the page's form posts them. */
    private static void signIn(WebView webView) throws Exception {
        // The page the WebView last loaded is the base for the relative login path; a page at /a/b
        // resolves login to /a/login.
        URI leadIn = URI.create(shadowOf(webView).getLastLoadedUrl());
        System.out.println("   page text: " + text(fetch(leadIn.toString(), null)));
        String login = leadIn.resolve("login").toString();
        System.out.println("-- login page: " + text(fetch(login, null)));
        // Prints whatever the server answers to the wrong password before the right one is tried.
        System.out.println("-- ann / wrong: " + text(fetch(login, "username=ann&password=wrong")));
        // With the right password the code expects a 302, so fetch returns its Location instead of
        // page text.
        String redirect = fetch(login, "username=ann&password=secret");
        System.out.println("-- ann / secret: the page leads to " + redirect);
        // Giving the redirect to the WebViewClient acts like the page navigating there, so the
        // app's own handling of that URL takes over.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /** GETs the page, or posts the form, as the WebView would; a redirect answers its Location. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 surfaces as its Location instead of the target's
        // body.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            // Writing to the output stream turns the request into a POST with the form as its
            // body.
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Only 302 counts as a redirect; any other 3xx falls through and its body is read.
        if (connection.getResponseCode() == 302) {
            return connection.getHeaderField("Location");
        }
        // For codes of 400 and above the body sits in the error stream, and getInputStream would
        // throw.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(String html) {
        // Strips the head with its title and styles, then every tag, then collapses whitespace,
        // leaving the visible text on one line. (?s) lets .* cross line breaks.
        return html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static CharSequence title(Activity screen) {
        // Plain activities report their window title. Sherlock activities report their action bar,
        // which may be hidden.
        if (!(screen instanceof SherlockFragmentActivity)) {
            return screen.getTitle();
        }
        ActionBar bar = ((SherlockFragmentActivity) screen).getSupportActionBar();
        return bar.isShowing() ? bar.getTitle() : "(no title bar)";
    }

    private static void print(View view) {
        // A hidden view and everything under it is skipped.
        if (!view.isShown()) {
            return;
        }
        // A WebView is also a ViewGroup, so it is checked first and reported by its URL instead of
        // being descended into.
        if (view instanceof WebView) {
            System.out.println("   web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
