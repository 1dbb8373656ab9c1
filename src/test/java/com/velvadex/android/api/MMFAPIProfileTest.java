/*
 * Runs MMFAPIProfile requests against a local ApiServer with the user routes installed and checks
 * what the server stores and returns. signIn points MMFApplication.apiEndpoint at the server, adds
 * the account "ann" and marks UserInfo as logged in with its key. run() sends a request through
 * NetworkThread and waits for the listener to collect its data. The tests cover a profile round
 * trip, the server refusing a NaN weight, and UserInfo checking a stored user name and password.
 */
package com.velvadex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velvadex.android.api.data.ProfileInfo;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.NetworkThread;
import com.velvadex.server.ApiServer;
import com.velvadex.server.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMFAPIProfileTest {

	private ApiServer server;
	private ApiServer.Account account;
	/**
	 * Each completed request appends its response data here, and run() finds its own answer by
	 * position.
	 */
	private final List<Object> results = new ArrayList<Object>();
	/**
	 * run() idles the main looper while it waits, so this callback can be delivered there.
	 */
	private final ApiRequest.OnCompleteListener listener = new ApiRequest.OnCompleteListener() {
		@Override
		public void onComplete(ApiRequest.MMFAPIRequestChain chain, ApiRequest.MMFAPIResponse response) {
			results.add(response.getData());
		}
	};

	@Before
	public void signIn() throws Exception {
		server = new ApiServer();
		UserRoutes.install(server);
		// Every request in these tests goes to this server, because the endpoint is replaced
		// before any call.
		MMFApplication.apiEndpoint = server.url();
		account = server.addAccount("ann", "secret");
		UserInfo.setIsLoggedIn(true);
		UserInfo.setUserKey(account.key);
	}

	@After
	public void stop() {
		server.stop();
	}

	private Object run(ApiRequest.MMFAPIRequest request) throws InterruptedException {
		// Index of the result this request will add: with two earlier results, count is 3 and the
		// answer is results.get(2). The loop polls for up to 500 × 10 ms, about 5 s; if nothing
		// arrives, results.get throws IndexOutOfBoundsException.
		int count = results.size() + 1;
		NetworkThread.getInstance().execute(RuntimeEnvironment.getApplication(), request, listener, null);
		for (int i = 0; i < 500 && results.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.get(count - 1);
	}

	@Test
	public void profileSetIsReadBack() throws Exception {
		ProfileInfo edited = new ProfileInfo();
		DateTime birthdate = new DateTime();
		// Months are zero-based, so (1980, 4, 17) is read back as 1980-05-17.
		birthdate.setDate(1980, 4, 17);
		edited.setBirthdate(birthdate);
		edited.setSex('f');
		edited.setHeight(65);
		edited.setWeight(130.5f);
		assertTrue(((Result) run(new MMFAPIProfile.SetProfileSettings(edited))).isSuccessful());

		ProfileInfo read = (ProfileInfo) run(new MMFAPIProfile.GetProfileInfo());
		assertEquals(account.id, read.getUserId());
		assertEquals("ann", read.getUserName());
		assertEquals("1980-05-17", read.getBirthdate().getServerDate());
		// The sex set as 'f' comes back in upper case.
		assertEquals('F', read.getSex());
		assertEquals("65", read.getHeightString());
		assertEquals(130.5f, read.getWeight(), 0.01f);

		// The same profile with a NaN weight is refused, and the server's message names the value.
		edited.setWeight(Float.NaN);
		Result refused = (Result) run(new MMFAPIProfile.SetProfileSettings(edited));
		assertFalse(refused.isSuccessful());
		assertEquals("Invalid weight: NaN", refused.getErrorMessage());
	}

	@Test
	public void storedCredentialsAreCheckedWithTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		UserInfo.setUserName("ann");
		UserInfo.setPassword("wrong");
		UserInfo.asynchronousUserAuthentication(activity);
		// Waits up to about 5 s for authentication with the wrong password to leave the flag
		// false; the second loop waits the same time for the right password to set it.
		for (int i = 0; i < 500 && UserInfo.getIsAuthenticated(); i++) {
			Thread.sleep(10);
		}
		assertFalse(UserInfo.getIsAuthenticated());

		UserInfo.setPassword("secret");
		UserInfo.asynchronousUserAuthentication(activity);
		for (int i = 0; i < 500 && !UserInfo.getIsAuthenticated(); i++) {
			Thread.sleep(10);
		}
		assertTrue(UserInfo.getIsAuthenticated());
	}
}
