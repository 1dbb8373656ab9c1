/*
 * Drives sign-in and sign-out end to end under Robolectric. Each test first obtains a StandIn,
 * either fresh or already signed in. It then walks the activities, building each one from the
 * intent the previous one started, and checks UserInfo and the server account afterwards. fetch
 * posts or reads pages over plain HTTP, as the WebView would, and hands back a redirect's target
 * instead of following it. follow passes that target to the window's WebViewClient, so the app
 * reacts as it would to a page navigation. open asserts that a started intent names the expected
 * activity before building it.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.storage.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Assigned by each test as its first step, since stop() calls it unconditionally after every
	 * test.
	 */
	private StandIn standIn;

	@After
	public void stop() {
		standIn.stop();
	}

	/** Posts the form (or GETs the page when form is null) as the WebView would; a redirect answers its Location. */
	static String fetch(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 302 is seen here and its Location is returned, for
		// example the client: link the registration form answers with.
		connection.setInstanceFollowRedirects(false);
		// A null form means a plain GET; writing a body instead makes HttpURLConnection send a
		// POST.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Only 302 counts as a redirect; any other status reads the body, and an error status
		// makes getInputStream throw, which fails the test.
		if (connection.getResponseCode() == 302) {
			return connection.getHeaderField("Location");
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A screen that started the wrong activity fails here, on the class name, rather than
		// later on a cast or a missing view; setup() then drives the activity through create,
		// start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The started intent is the web window on the login page, and the window loads it. */
	private void assertLoginPage(Intent intent) {
		WebView page = (WebView) open(WebViewWindow.class, intent).findViewById(R.id.wvWebView);
		// The login page is expected with a bare trailing question mark and no parameters after
		// it.
		assertEquals(standIn.server.url() + "mobile/login?", shadowOf(page).getLastLoadedUrl());
	}

	/** Runs the web window's client on the link the page leads to, as the WebView does. */
	private static boolean follow(WebViewWindow window, String url) {
		WebView webView = (WebView) window.findViewById(R.id.wvWebView);
		// The result is true when the client took the link itself rather than letting the WebView
		// load it.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void newUserSignsInAtTheLoginPageAndSignsOutInSettings() throws Exception {
		standIn = StandIn.started();
		Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Loading loading = open(Loading.class, shadowOf(launcher).getNextStartedActivity());
		// Loading's next start is read only after the main looper has run three simulated seconds,
		// so work it posts with a delay up to that has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		WebViewWindow leadIn = open(WebViewWindow.class, shadowOf(loading).getNextStartedActivity());
		String leadInUrl = shadowOf((WebView) leadIn.findViewById(R.id.wvWebView)).getLastLoadedUrl();
		// The lead-in page must link to the registration page, which the second test posts to.
		assertTrue(fetch(leadInUrl, null).contains("href=\"registration.html\""));

		// Resolving against the lead-in URL replaces its last segment, so server.url() plus
		// mobile/leadin becomes server.url() plus mobile/login.
		String login = URI.create(leadInUrl).resolve("login").toString();
		assertTrue(fetch(login, null).contains("action=\"login\""));
		// A wrong password answers with the page and an error text rather than a redirect.
		assertTrue(fetch(login, "username=ann&password=wrong").contains("Wrong user name or password"));
		// The weight is put on the account before the good sign-in, so the user summary fetched
		// after it carries 150, as checked below.
		standIn.account.data.put("profile", Collections.singletonMap("weight", "150"));
		// The successful post answers a redirect whose Location the window's client must take;
		// taking it is what fills UserInfo.
		assertTrue(follow(leadIn, fetch(login, "username=ann&password=secret")));

		String id = String.valueOf(standIn.account.id);
		// After sign-in UserInfo holds both flags true, the account id as a string, the name, the
		// account key and the password as typed.
		assertEquals(Arrays.asList(true, true, id, "ann", standIn.account.key, "secret"), Arrays.<Object>asList(UserInfo.getIsLoggedIn(),
				UserInfo.getIsAuthenticated(), UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getUserKey(), UserInfo.getPassword()));
		assertTrue(MMFApplication.getTrackingInfo().endsWith("ann - " + id));
		// The summary arrives in the background, so the cache is polled before the weight is read;
		// the delta of 0 demands exactly 150.
		StandIn.waitFor(() -> new UserManager().getUserSummaryCached(standIn.account.id) != null);
		assertEquals(150, new UserManager().getUserSummaryCached(standIn.account.id).getWeight(), 0);
		// Signing in finishes the lead-in window and starts Dashboard from it.
		assertTrue(leadIn.isFinishing());
		Dashboard dashboard = open(Dashboard.class, shadowOf(leadIn).getNextStartedActivity());

		dashboard.findViewById(R.id.btnSettings).performClick();
		Intent settingsIntent = shadowOf(dashboard).getNextStartedActivity();
		Settings settings = open(Settings.class, settingsIntent);
		((ViewGroup) settings.findViewById(R.id.signOutRow)).getChildAt(0).performClick();
		// The sign-out row finishes Settings with result code 5. Delivering that code to the
		// dashboard, as the framework would, makes it start the login page, and by then the user
		// is logged out.
		assertEquals(5, shadowOf(settings).getResultCode());
		shadowOf(dashboard).receiveResult(settingsIntent, 5, null);
		assertFalse(UserInfo.getIsLoggedIn());
		assertLoginPage(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void registrationCreatesTheAccountAndSignsIn() throws Exception {
		standIn = StandIn.started();
		// The lead-in window is opened directly rather than through Launcher and Loading, since
		// only its client is used here.
		WebViewWindow leadIn = open(WebViewWindow.class, WebViewWindow.createIntent(MMFApplication.context,
				standIn.server.url() + "mobile/leadin", null, false, null, null, false, false));
		String registration = standIn.server.url() + "mobile/registration.html";
		// ann is the StandIn account's name, as the first test shows, so registering it again is
		// refused with a message.
		assertTrue(fetch(registration, "username=ann&password=pw").contains("The user name ann is taken"));
		// The email is form-encoded, with %40 for the at sign, and must reach the server decoded,
		// as checked below.
		String clientUrl = fetch(registration, "username=bob&password=pw&email=bob%40example.org");
		// A new account answers a client: link ending in new_account=y; the URL itself is the
		// failure message, so a mismatch shows it.
		assertTrue(clientUrl, clientUrl.startsWith("client:") && clientUrl.endsWith("&new_account=y"));

		assertTrue(follow(leadIn, clientUrl));
		assertEquals("bob", UserInfo.getUserName());
		// The server's accounts map is keyed by user key, so the key UserInfo stored finds bob's
		// account.
		assertEquals("bob@example.org", standIn.server.accounts.get(UserInfo.getUserKey()).email);
		open(Dashboard.class, shadowOf(leadIn).getNextStartedActivity());
	}

	@Test
	public void rejectedCredentialsSendTheNextScreenToTheLoginPage() throws Exception {
		// The test starts signed in, then clears the authenticated flag so that Launcher's check
		// of the stored credentials can be seen setting it again.
		standIn = StandIn.signedIn();
		UserInfo.setIsAuthenticated(false);
		Robolectric.buildActivity(Launcher.class).setup();
		StandIn.waitFor(UserInfo::getIsAuthenticated);

		// A password the server does not accept makes the next Launcher check clear the flag.
		UserInfo.setPassword("changed elsewhere");
		Robolectric.buildActivity(Launcher.class).setup();
		StandIn.waitFor(() -> !UserInfo.getIsAuthenticated());
		// A Dashboard opened while not authenticated finishes at once with code 5, logs the user
		// out and starts the login page.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		assertTrue(dashboard.isFinishing());
		assertEquals(5, shadowOf(dashboard).getResultCode());
		assertFalse(UserInfo.getIsLoggedIn());
		assertLoginPage(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void dashboardsReloginAndSwitchUserSignOutAndClearTheUser() throws Exception {
		standIn = StandIn.signedIn();
		for (int item : new int[] {-100663292, -100663291}) {
			// Each pass restores the logged-in state, the key and the skip flag that the previous
			// pass cleared, so both menu ids start from the same state.
			UserInfo.setIsLoggedIn(true);
			UserInfo.setUserKey(standIn.account.key);
			UserInfo.setUserInfoDataBoolean("skipProfilePrompt", true);
			Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
			// A hand-built ActionMenuItem carries only the item id; each of the two ids must clear
			// the key and the skip flag and lead to the login page.
			dashboard.onOptionsItemSelected(new ActionMenuItem(dashboard, 0, item, 0, 0, "item"));
			assertTrue(dashboard.isFinishing());
			assertNull(UserInfo.getUserKey());
			assertFalse(UserInfo.getUserInfoDataBoolean("skipProfilePrompt"));
			assertLoginPage(shadowOf(dashboard).getNextStartedActivity());
		}
	}

	@Test
	public void launcherOpensDashboardTheRecordingAndTheDeepLinksRoute() throws Exception {
		standIn = StandIn.signedIn();
		// The routes map is keyed by the route id as a string, so route 77 is found by the deep
		// link's id=77.
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("route_id", 77);
		route.put("route_name", "River loop");
		standIn.account.data.put("routes", new LinkedHashMap<String, Object>(Collections.singletonMap("77", route)));

		// A plain launch first goes through Loading to Dashboard.
		Loading loading = open(Loading.class, shadowOf(Robolectric.buildActivity(Launcher.class).setup().get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		open(Dashboard.class, shadowOf(loading).getNextStartedActivity());

		// The deep link makes Launcher start RecordSetup, while the route with id 77 is loaded
		// into WorkoutRouteManager, which is why its name is polled.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mmapps://record/routes?id=77"));
		Activity launcher = Robolectric.buildActivity(Launcher.class, link).setup().get();
		assertEquals(RecordSetup.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		StandIn.waitFor(() -> "River loop".equals(WorkoutRouteManager.getInstance().getRouteName()));

		// Starting the route timer puts a recording in progress; a notification-bar launch aimed
		// at the record screen must then start RecordWorkout.
		RecordTimer.getInstance().onStartRoute(null);
		Intent notification = new Intent().putExtra(Launcher.INTENT_SOURCE, Launcher.SOURCE_NOTIFICATION_BAR)
				.putExtra(Launcher.NOTIFICATION_DESTINATION, Launcher.DESTINATION_RECORD_WORKOUT);
		launcher = Robolectric.buildActivity(Launcher.class, notification).setup().get();
		assertEquals(RecordWorkout.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
