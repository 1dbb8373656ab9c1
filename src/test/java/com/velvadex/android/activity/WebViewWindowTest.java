/*
 * Tests WebViewWindow as opened from a signed-in Dashboard. It checks the URL each entry point
 * loads and how the window's WebViewClient routes mailto, store and ordinary links. It also checks
 * that client: commands from a page on another site are taken but not acted on, and how home
 * behaves when back is set to exit the app. next() builds the window the dashboard just started
 * through SignInTest.open, so each intent's target is checked too.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.facebook.Session;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.socialutils.SocialSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewWindowTest {

	private StandIn standIn;
	private Dashboard dashboard;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
		dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private WebView next() {
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		return (WebView) SignInTest.open(WebViewWindow.class, intent).findViewById(R.id.wvWebView);
	}

	@Test
	public void eachPageLoadsItsUrl() {
		// Pages served by the StandIn carry the account key as user_key; the FAQ, dealer and terms
		// pages come from elsewhere and have no parameter.
		String user = "?user_key=" + standIn.account.key;
		dashboard.findViewById(R.id.btnFAQ).performClick();
		assertEquals(dashboard.getString(R.string.faqUrl), shadowOf(next()).getLastLoadedUrl());
		dashboard.findViewById(R.id.btnFriends).performClick();
		assertEquals(standIn.server.url() + "mobile/friends" + user, shadowOf(next()).getLastLoadedUrl());
		dashboard.findViewById(R.id.btnNutrition).performClick();
		assertEquals(standIn.server.url() + "mobile/nutrition" + user, shadowOf(next()).getLastLoadedUrl());
		// The static show helpers take an int, 0 here, and the activity that starts the window.
		WebViewWindow.showAddFriends(0, dashboard);
		assertEquals(standIn.server.url() + "mobile/friends/add" + user, shadowOf(next()).getLastLoadedUrl());
		WebViewWindow.showUserProfile(0, dashboard);
		assertEquals(standIn.server.url() + "mobile/profile" + user, shadowOf(next()).getLastLoadedUrl());
		WebViewWindow.showDealer(0, dashboard);
		assertEquals("http://www.carmaker.example/mobile/find-dealer/index.html", shadowOf(next()).getLastLoadedUrl());
		WebViewWindow.showTermsOfUseIntent(0, dashboard);
		assertEquals(dashboard.getString(R.string.termsUrl), shadowOf(next()).getLastLoadedUrl());
	}

	@Test
	public void mailtoAndMarketLinksReachTheirHandlersAndPagesStayInTheWindow() {
		WebViewWindow.showFriends(0, dashboard);
		WebViewWindow window = SignInTest.open(WebViewWindow.class, shadowOf(dashboard).getNextStartedActivity());
		WebView webView = (WebView) window.findViewById(R.id.wvWebView);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A mailto link is taken by the client and becomes an ACTION_SENDTO intent with the same
		// data.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.org"));
		Intent mail = shadowOf(window).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:help@example.org", mail.getAction() + " " + mail.getDataString());
		// A store web link is taken and reopened as a market details link with the same id, using
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.app"));
		Intent market = shadowOf(window).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.app", market.getAction() + " " + market.getDataString());
		// A page on the server stays in the WebView: the client returns false and starts nothing,
		// which the null check confirms.
		assertFalse(client.shouldOverrideUrlLoading(webView, standIn.server.url() + "mobile/friends/add"));
		assertNull(shadowOf(window).getNextStartedActivity());
	}

	@Test
	public void clientLinksFromAnotherSitesPageAreDropped() throws Exception {
		SocialSteps.restart();
		// With no social connection and no active Facebook session, a command that were acted on
		// would bring up a log-in prompt.
		Session.setActiveSession(null);
		WebViewWindow.showDealer(0, dashboard);
		WebView dealer = next();
		// The command is taken, so the WebView does not load it, yet no dialog follows.
		assertTrue(shadowOf(dealer).getWebViewClient().shouldOverrideUrlLoading(dealer, "client:postSocialMessage?social_id=facebook&text=Hi"));
		assertNull("no log-in prompt, as a command from the site's own page shows", ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void homeInAWindowThatExitsTheAppExitsOnceWithoutTheBackPrompt() {
		// The window is opened with back set to exit after a prompt; home must finish it, and the
		// absent toast shows the back prompt never appeared.
		Intent intent = WebViewWindow.createIntent(dashboard, standIn.server.url() + "mobile/leadin", null, true,
				WebViewWindow.BackKeyAction.EXIT_APPLICATION_AFTER_PROMPT, WebViewWindow.MenuKeyAction.DEFAULT_MENU, false, false);
		WebViewWindow window = SignInTest.open(WebViewWindow.class, intent);
		assertTrue(window.onMenuItemSelected(0, new ActionMenuItem(window, 0, android.R.id.home, 0, 0, "home")));
		assertTrue(window.isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}
}
