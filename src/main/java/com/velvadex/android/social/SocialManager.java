/*
 * Connects the later screens to the SocialConnect singleton. A screen registers its HostActivity,
 * calls ensurePublishToken for a SocialNetwork, and can then call shareMessage. Each network
 * becomes its SocialConnect provider through getProvider. If the right to publish is missing,
 * ensurePublishToken starts SocialConnect's login and reports the outcome either to a
 * VerboseSocialEnsurePublishHandler or to the fragment's onActivityResult. The class keeps no
 * state and asks SocialConnect afresh on every call.
 */
package com.velvadex.android.social;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener.ResponseListener;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The later screens' way to social networks; it hands on to SocialConnect, where the user's
 * connections live.
 */
@Singleton
public class SocialManager {

	/**
	 * Has no fields, so one injected instance can serve every screen.
	 */
	@Inject
	public SocialManager() {
	}

	/** The screen's activity, for the sign-ins that a share may need. */
	public SocialActivityRegistration registerActivityForSocial(HostActivity activity) {
		return new SocialActivityRegistration(activity);
	}

	/** Posts the message as a status update of the user's connection to the network. */
	public void shareMessage(SocialNetwork network, String message) {
		// No listener is passed, so nothing here learns whether the update was posted.
		SocialConnect.getInstance().postUpdate(network.getProvider(), message, null);
	}

	/**
	 * Whether the user may publish to the network; the handler hears the answer. Otherwise the
	 * network's sign-in starts and, once it succeeds, the request to publish, as the first
	 * generation's finish screen does.
	 */
	public void ensurePublishToken(final SocialNetwork network, SocialActivityRegistration registration, final VerboseSocialEnsurePublishHandler handler) {
		// The callbacks always run in this order: onStart, then either onSuccess or onFailed, then
		// onFinish. On the already-authorized path all three fire before the method returns.
		handler.onStart();
		if (SocialConnect.getInstance().isAuthedForPublish(network.getProvider())) {
			handler.onSuccess();
			handler.onFinish();
			return;
		}
		// The sign-in answers later through the listener, and registration.activity hosts the
		// network's sign-in screen.
		SocialConnect.getInstance().login(network.getProvider(), registration.activity, new SignInListener() {
			@Override
			public void response(SocialResponse socialResponse) {
				if (socialResponse.getErrorCode() == SocialResponse.socialResponseErrorCodes.NO_ERROR) {
					SocialConnect.getInstance().authorizeForPublish(network.getProvider());
					handler.onSuccess();
				} else {
					// The enum's name goes into the reason, for example "Not signed in to
					// TWITTER".
					handler.onFailed("Not signed in to " + network);
				}
				handler.onFinish();
			}
		});
	}

	/**
	 * True when the user may publish already; otherwise the network's sign-in starts and its
	 * result comes back to the fragment under request code 101: RESULT_OK, or 8 for a failed sign-in.
	 */
	public boolean ensurePublishToken(SocialNetwork network, final Fragment fragment) {
		if (SocialConnect.getInstance().isAuthedForPublish(network.getProvider())) {
			return true;
		}
		SocialConnect.getInstance().login(network.getProvider(), fragment.getActivity(), new SignInListener() {
			@Override
			public void response(SocialResponse socialResponse) {
				boolean signedIn = socialResponse.getErrorCode() == SocialResponse.socialResponseErrorCodes.NO_ERROR;
				fragment.onActivityResult(101, signedIn ? Activity.RESULT_OK : 8, null);
			}
		});
		// False means the answer has not arrived yet; it comes later through onActivityResult with
		// request code 101, called directly on the fragment.
		return false;
	}

	/** Hears only the sign-in's response. */
	private abstract static class SignInListener implements ResponseListener {
		@Override
		public void response(List<SocialResponse> socialResponse) {
		}

		@Override
		public void postStarted() {
		}

		@Override
		public void postCanceled() {
		}
	}

	public interface VerboseSocialEnsurePublishHandler {
		void onStart();

		void onSuccess();

		void onFailed(String reason);

		void onRetry();

		void onFinish();
	}

	/**
	 * The constructor is package-private, so callers get an instance from
	 * registerActivityForSocial.
	 */
	public static class SocialActivityRegistration {
		final HostActivity activity;

		SocialActivityRegistration(HostActivity activity) {
			this.activity = activity;
		}
	}
}
