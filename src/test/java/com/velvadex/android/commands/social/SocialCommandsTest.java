/*
 * Drives the "client:" commands that pages in WebViewWindow send as links, under Robolectric.
 * start() signs in a StandIn, resets SocialSteps, clears any Facebook session and opens the
 * friends page in WebViewWindow, keeping its WebView. tap() feeds a link to the page's
 * WebViewClient as a click would. A command that needs a network the user is not signed in to
 * shows a "Log in now?" prompt, which answer() handles; the sign-in is then finished with
 * SocialSteps or by building FacebookLogin. Results are read from the StandIn server's Twitter
 * statuses, from the Facebook graph objects kept by Request, or from the URL the page loaded last.
 */
package com.velvadex.android.commands.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.Request;
import com.facebook.Session;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.WebViewWindow;
import com.velvadex.android.socialutils.FacebookLogin;
import com.velvadex.android.socialutils.FacebookReauth;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;
import com.velvadex.android.socialutils.SocialSteps;
import com.velvadex.server.TwitterRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;

/** The client: links of the web pages, as WebViewWindow hands them on. */
@RunWith(RobolectricTestRunner.class)
public class SocialCommandsTest {

	private StandIn standIn;
	private WebView page;

	@Before
	public void start() throws Exception {
		standIn = StandIn.signedIn();
		SocialSteps.restart();
		Session.setActiveSession(null);
		// The friends page is opened from a plain activity, and the test builds the WebViewWindow
		// this started from the intent SocialSteps.started returns.
		WebViewWindow.showFriends(0, Robolectric.buildActivity(Activity.class).setup().get());
		page = (WebView) Robolectric.buildActivity(WebViewWindow.class, SocialSteps.started(WebViewWindow.class)).setup().get()
				.findViewById(R.id.wvWebView);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private void tap(String link) {
		// Calling shouldOverrideUrlLoading directly runs the window client's command handling
		// without loading a page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
	}

	/**
	 * Checks the latest dialog's message before pressing the button, then idles the main looper so
	 * work posted by the click runs before the next step.
	 */
	private static void answer(String message, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signInToFacebook() throws Exception {
		// Building the login activity that the command started completes the Facebook sign-in.
		Robolectric.buildActivity(FacebookLogin.class, SocialSteps.started(FacebookLogin.class)).setup();
	}

	@Test
	public void postSocialMessageTweetsTheTextWhenFacebookIsDeclinedAndReportsARefusedPost() throws Exception {
		// Asks to post to both networks; each network without a sign-in gets its own prompt,
		// Facebook first.
		tap("client:postSocialMessage?social_id=facebook,twitter&text=Out+for+a+run");
		// Back on the first prompt must not dismiss it, because the command carries on from its
		// buttons.
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		assertTrue("back keeps the prompt, whose buttons go on", ShadowAlertDialog.getLatestDialog().isShowing());
		// Declining Facebook skips it and accepting Twitter signs in, so only Twitter ends up with
		// the status.
		answer("You are not logged in to Facebook. Log in now?", AlertDialog.BUTTON_NEGATIVE);
		answer("You are not logged in to Twitter. Log in now?", AlertDialog.BUTTON_POSITIVE);
		SocialSteps.signInToTwitter("annruns");
		StandIn.waitFor(() -> TwitterRoutes.statuses(standIn.server, "annruns").equals(Collections.singletonList("Out for a run")));

		// With empty text the post is refused, and the log-in message is checked once the dialog
		// is showing.
		tap("client:postSocialMessage?social_id=twitter&text=");
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("You must log in to use this feature.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void anEditablePostSocialMessagePostsTheUsersTextToFacebook() throws Exception {
		// Posting to Facebook needs both a sign-in and publish permission: the prompt leads to
		// FacebookLogin, then FacebookReauth, and the message then appears in the me/feed graph
		// object.
		tap("client:postSocialMessage?social_id=facebook&text=Out+for+a+run&editable=true");
		answer("You are not logged in to Facebook. Log in now?", AlertDialog.BUTTON_POSITIVE);
		signInToFacebook();
		Robolectric.buildActivity(FacebookReauth.class, SocialSteps.started(FacebookReauth.class)).setup();
		StandIn.waitFor(() -> String.valueOf(Request.getGraphObject("me/feed")).contains("\"message\":\"Out for a run\""));
		// Once publish permission is granted, opening FacebookReauth again finishes immediately.
		assertTrue("publishing is allowed already", Robolectric.buildActivity(FacebookReauth.class).setup().get().isFinishing());
	}

	@Test
	public void reauthWithoutAnOpenSessionSignsInThenAsksToPublish() throws Exception {
		// Tries both a closed session with cleared tokens and no session at all. In each case
		// FacebookReauth starts FacebookLogin for a result, the login is built, its OK result is
		// delivered by hand, and reauth finishes with publish_stream granted.
		Session signedOut = new Session(page.getContext());
		signedOut.closeAndClearTokenInformation();
		for (Session session : Arrays.asList(null, signedOut)) {
			Session.setActiveSession(session);
			Activity reauth = Robolectric.buildActivity(FacebookReauth.class).setup().get();
			Intent login = shadowOf(reauth).getNextStartedActivityForResult().intent;
			Robolectric.buildActivity(FacebookLogin.class, login).setup();
			shadowOf(reauth).receiveResult(login, Activity.RESULT_OK, null);
			StandIn.waitFor(reauth::isFinishing);
			assertTrue(Session.getActiveSession().getPermissions().contains("publish_stream"));
		}
	}

	@Test
	public void anEditablePostWorkoutToSocialTweetsTheWorkoutWithItsLink() throws Exception {
		// Worked output: a distance of 3.1 shows as "3.10 mi" and time_taken 1500 s as 0:25:00,
		// followed by the workout link built from workout_id 77.
		tap("client:postWorkoutToSocial?social_id=twitter&workout_id=77&workout_type_name=Run&time_taken=1500&distance=3.1&activity_type_id=0&editable=true");
		answer("You are not logged in to Twitter. Log in now?", AlertDialog.BUTTON_POSITIVE);
		SocialSteps.signInToTwitter("annruns");
		StandIn.waitFor(() -> TwitterRoutes.statuses(standIn.server, "annruns").equals(Collections.singletonList(
				"Run: 3.10 mi in 0:25:00. I just did a workout with Velvadex! http://www.trackerapp.example/workout/77")));
	}

	@Test
	public void socialLoginSignsInToFacebookAndOpensTheMergePage() throws Exception {
		// The command signs in to Facebook and then loads the merge page with socialname=facebook
		// and the user's name.
		tap("client:sociallogin");
		signInToFacebook();
		StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("/mobile/merge?"));
		String merge = shadowOf(page).getLastLoadedUrl();
		assertTrue(merge, merge.contains("socialname=facebook") && merge.contains("name=ann"));
	}

	@Test
	public void getSocialFriendsListFetchesTheFacebookFriendsAndGoesOnToTheReturnPage() throws Exception {
		// Seeds the graph response for me/friends with one friend, so the command has a list to
		// send.
		Request.putGraphObject("me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Bo Lin\"}]}"));
		// The return URL is encoded as a single ret_url parameter, and when the command is done
		// the page loads exactly this URL.
		String done = standIn.server.url() + "mobile/friends?found=1";
		tap("client:getSocialFriendsList?social_id=facebook&ret_url=" + URLEncoder.encode(done, "UTF-8"));
		answer("You are not logged in to Facebook. Log in now?", AlertDialog.BUTTON_POSITIVE);
		// Unlike signInToFacebook, only create() is run on the login activity.
		Robolectric.buildActivity(FacebookLogin.class, SocialSteps.started(FacebookLogin.class)).create();
		// One message at a time: a command that asked for the friends again and again would keep the looper from idling.
		for (int i = 0; i < 500 && !done.equals(shadowOf(page).getLastLoadedUrl()); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(10);
		}
		// If about 5 s pass without the return URL, this assertion reports the last URL that was
		// loaded.
		assertEquals(done, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void getSocialFriendsListReadsTheTwitterFriendsAndGoesOnToTheReturnPage() throws Exception {
		String done = standIn.server.url() + "mobile/friends?found=1";
		tap("client:getSocialFriendsList?social_id=twitter&ret_url=" + URLEncoder.encode(done, "UTF-8"));
		answer("You are not logged in to Twitter. Log in now?", AlertDialog.BUTTON_POSITIVE);
		// The follow is registered before sign-in, so the friend list read after sign-in includes
		// bolin.
		TwitterRoutes.follow(standIn.server, "annruns", "bolin");
		SocialSteps.signInToTwitter("annruns");
		StandIn.waitFor(() -> done.equals(shadowOf(page).getLastLoadedUrl()));

		// A direct getFriends call after the command checks that the Twitter connection still
		// works: the reply's twitterfriendjson is a JSON array holding one numeric id.
		List<SocialResponse> replies = new ArrayList<SocialResponse>();
		SocialConnect.getInstance().getFriends(SocialProviderFactory.Provider.TWITTER, new SocialResponseListener.ResponseListener() {
			public void response(SocialResponse reply) {
				replies.add(reply);
			}
			public void response(List<SocialResponse> replies) {
			}
			public void postStarted() {
			}
			public void postCanceled() {
			}
		}, null);
		StandIn.waitFor(() -> !replies.isEmpty());
		assertTrue(replies.get(0).get("twitterfriendjson").matches("\\[\\d+\\]"));
		// logout reports success for the connected account, leaving Twitter signed out at the end.
		assertTrue(SocialConnect.getInstance().logout(SocialProviderFactory.Provider.TWITTER));
	}
}
