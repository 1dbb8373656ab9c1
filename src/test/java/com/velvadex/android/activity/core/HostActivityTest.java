/*
 * Opens the host activity on a given fragment screen and checks how it routes Back, Up and
 * permission results. The first test hosts a web page screen and confirms that Back and Up walk
 * the page's history before the activity finishes. The second confirms that permission results
 * reach EventBus subscribers unchanged.
 */
package com.velvadex.android.activity.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.squareup.otto.Subscribe;
import com.velvadex.android.R;
import com.velvadex.android.activity.WebViewFragment;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.RequestPermissionsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    private static final String FAQ = "http://support.fitnessapp.example/entries/1";

    @Test
    public void showsTheScreenOfItsIntentAndPassesBackAndUpToIt() {
        // createIntent names the fragment class and its arguments. The action bar title comes from
        // the string resource passed along with the page address.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, HostActivity.createIntent(RuntimeEnvironment.getApplication(),
                WebViewFragment.class, WebViewFragment.createArgs(FAQ, R.string.faq))).setup().get();
        assertEquals("FAQ", host.getSupportActionBar().getTitle());
        // The fragment placed in hostFragment uses the WebView itself as its view, so the page can
        // be read straight from it.
        WebView page = (WebView) host.getSupportFragmentManager().findFragmentById(R.id.hostFragment).getView();
        assertEquals(FAQ, shadowOf(page).getLastLoadedUrl());

        // A link followed on the page; Back, and then Up, go back in the page's history first.
        shadowOf(page).pushEntryToHistory(FAQ);
        shadowOf(page).pushEntryToHistory(FAQ + "/more");
        host.onBackPressed();
        // Back used up one history entry, so the second page is pushed again to give Up something
        // to go back to.
        shadowOf(page).pushEntryToHistory(FAQ + "/more");
        host.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        assertFalse(host.isFinishing());
        // With no history left to go back through, Back now finishes the activity instead.
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void permissionResultsArePostedOnTheEventBus() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<RequestPermissionsEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onRequestPermissionsEvent(RequestPermissionsEvent event) {
                events.add(event);
            }
        };
        // The subscriber must be registered on the bus from the activity's own object graph, the
        // one it posts to. Otto finds the handler by its @Subscribe annotation and its event type.
        host.getObjectGraph().get(EventBus.class).register(subscriber);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Request code 0 and the grant array are passed into the event as they are, which the two
        // asserts check.
        host.onRequestPermissionsResult(0, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, granted);
        assertEquals(0, events.get(0).getRequestCode());
        assertArrayEquals(granted, events.get(0).getGrantResults());
    }
}
