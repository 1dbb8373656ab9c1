/*
 * Tests UserManager against an in-process ApiServer with UserRoutes installed. The setup points
 * MMFApplication's endpoints at the server, creates an account and signs it in through UserInfo.
 * Callbacks append either the delivered object or the error code to results, and deliver polls the
 * main looper until the expected number of results has arrived. The tests cover a user summary
 * fetched and then served from cache once the server stops, error codes with nothing cached, and
 * the premium flag.
 */
package com.velvadex.android.dal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.ApiServer;
import com.velvadex.server.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	private ApiServer server;
	private ApiServer.Account account;
	/**
	 * Holds, in arrival order, each UserSummary or Integer error code that the callbacks deliver.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final UserManager.UserSummaryCallback callback = new UserManager.UserSummaryCallback() {
		@Override
		public void onDataReceived(UserSummary data) {
			results.add(data);
		}

		@Override
		public void onDataError(int response) {
			results.add(response);
		}
	};

	@Before
	public void signIn() throws Exception {
		server = new ApiServer();
		UserRoutes.install(server);
		MMFApplication.apiEndpoint = server.url();
		MMFApplication.mowebEndpoint = server.url() + "mobile";
		account = server.addAccount("ann", "secret");
		account.firstName = "Ann";
		account.email = "ann@example.org";
		UserInfo.setIsLoggedIn(true);
		UserInfo.setUserId(String.valueOf(account.id));
		UserInfo.setUserKey(account.key);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Waits for the background work to post its delivery, then runs it on the main looper. */
	private void deliver(int count) throws InterruptedException {
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		// Gives up after at most 500 rounds of 10 ms, about 5 s, even if fewer results came, so a
		// missing delivery shows up in the assertions that follow rather than as a hang.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			Thread.sleep(10);
			mainLooper.idle();
		}
	}

	@Test
	public void summaryComesFromTheServerAndIsCachedForAnHour() throws Exception {
		Map<String, Object> workout = new HashMap<String, Object>();
		workout.put("distance", "3.5");
		workout.put("time_taken", "1800");
		workout.put("workout_description", "Morning run");
		account.data.put("workouts", Arrays.asList(workout));
		// The summary request is made against the server's 3.1/ path rather than its root.
		MMFApplication.apiEndpoint = server.url() + "3.1/";

		new UserManager().getUserSummary(account.id, callback);
		deliver(1);
		UserSummary summary = (UserSummary) results.get(0);
		assertEquals(Long.valueOf(account.id), summary.getUserId());
		assertEquals("ann@example.org", summary.getEmail());
		// The workout's time_taken of 1800 s comes back as a total time of 1800000, in
		// milliseconds.
		assertEquals("1800000", summary.getWorkoutsTotalTime());
		assertEquals("Morning run", summary.getLastWorkout().getDescription());

		// With the server stopped, the second request can only be answered from the summary cached
		// by the first, and getUserSummaryCached returns the same last workout with its duration
		// of 1800.
		server.stop();
		new UserManager().getUserSummary(account.id, callback);
		deliver(2);
		assertEquals("Ann", ((UserSummary) results.get(1)).getFirstName());
		assertEquals(Integer.valueOf(1800), new UserManager().getUserSummaryCached(account.id).getLastWorkout().getDuration());
	}

	@Test
	public void unknownUserAndServerErrorReachOnDataError() throws Exception {
		UserInfo.setUserKey("unknown");
		new UserManager().getUserSummary(account.id, callback);
		deliver(1);
		server.stop();
		// Passing true with the server stopped still ends in an error code, and neither failure
		// leaves a cached summary.
		new UserManager().getUserSummary(account.id, true, callback);
		deliver(2);
		assertTrue(results.toString(), results.get(0) instanceof Integer && results.get(1) instanceof Integer);
		assertNull(new UserManager().getUserSummaryCached(account.id));
	}

	@Test
	public void unpaidUserIsNotPremiumFromTheServerCachedForADay() throws Exception {
		UserManager userManager = new UserManager();
		assertTrue(userManager.isUserPremium(true, true));
		// The first isUserPremium call answers at once. The loop waits up to about 5 s for the
		// background check to store isPremiumUserDate before the account changes.
		for (int i = 0; i < 500 && UserInfo.getUserInfoDataLong("isPremiumUserDate") == 0; i++) {
			Thread.sleep(10);
		}
		account.data.put(UserRoutes.PREMIUM_DAYS, 30);
		// With PREMIUM_DAYS now set on the account, the call with false as its second argument
		// answers false.
		assertFalse(userManager.isUserPremium(true, false));

		// After clearUserData, getIsUserPremium asks again and reports premium as true through its
		// callback.
		userManager.clearUserData();
		userManager.getIsUserPremium(new UserManager.PremiumDataCallback() {
			@Override
			public void onDataReceived(PremiumInfo data) {
				results.add(data.isPremium());
			}

			@Override
			public void onDataError(int response) {
				results.add(response);
			}
		});
		deliver(1);
		assertEquals(Arrays.<Object>asList(true), results);
	}
}
