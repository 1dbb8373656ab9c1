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
import com.velvadex.android.common.MMFApplication;
import com.velvadex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README, "Start"), not a test of its own: the server stand-in up, the app pointed
 * at it, Launcher started as the launcher starts it, then each screen the app opens in turn, with
 * its class, title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        MMFApplication.apiEndpoint = server.url();
        MMFApplication.mowebEndpoint = server.url() + "mobile";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Launcher.class);
        while (intent != null) {
            Class<? extends Activity> screenClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screenClass.getSimpleName() + ", title: " + title(screen));
            print(screen.getWindow().getDecorView());
            // Loading opens the next screen after its 3 s splash
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    private static CharSequence title(Activity screen) {
        if (!(screen instanceof SherlockFragmentActivity)) {
            return screen.getTitle();
        }
        ActionBar bar = ((SherlockFragmentActivity) screen).getSupportActionBar();
        return bar.isShowing() ? bar.getTitle() : "(no title bar)";
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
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
