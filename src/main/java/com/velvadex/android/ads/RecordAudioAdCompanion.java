/*
 * Plays a companion audio ad and interstitial after a recorded audio ad. play parses the ad title
 * on a background task that requests a spot; the spot callback builds an AudioAdPlayer and shows
 * an InterstitialAdDialog, and when the dialog loads the spot is confirmed and the audio starts at
 * the user's voice volume. A completed ad marks the RecordAudioAd successful and saves it. The
 * cancel flag and the nulled task fields let cancel stop the chain at whichever step it has
 * reached, and dismissing the dialog or a failed ad releases the player.
 */
package com.velvadex.android.ads;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.velvadex.android.activity.dialog.InterstitialAdDialog;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.Request;
import com.velvadex.android.dal.settings.ads.RecordAudioAd;
import com.velvadex.android.dal.settings.ads.RecordAudioAdDao;
import com.velvadex.android.dal.settings.ads.triton.ConfirmRunSpotAdRequest;
import com.velvadex.android.dal.settings.ads.triton.ConfirmRunSpotResult;
import com.velvadex.android.dal.settings.ads.triton.GetRunSpotAdRequest;
import com.velvadex.android.dal.settings.ads.triton.RunSpotResult;
import com.velvadex.android.dal.settings.ads.triton.Spot;
import com.velvadex.android.dal.settings.voice.VoiceSettings;
import com.velvadex.android.dal.settings.voice.VoiceSettingsDao;

/**
 * Controls when audio ads are played
 */
public class RecordAudioAdCompanion {
	
	private Context context;
	private RecordAudioAdDao recordAudioAdDao;
	private VoiceSettingsDao voiceSettingsDao;
	private AudioAdPlayer audioAdPlayer;
	private InterstitialAdDialog dialog;
	private FragmentManager fragmentManager;
	private RecordAudioAd recordAudioAd;
	private RunSpotResult runSpotResult;
	private MyQueueCompanionAd queueCompanionAd;
	private GetRunSpotAdRequest getRunSpotAdRequest;
	/**
	 * Loaded by the background task before the spot request starts, so it is set by the time
	 * onLoaded reads the volume.
	 */
	private VoiceSettings voiceSettings;
	/**
	 * Never reset, so a cancelled companion ignores any spot result that arrives later.
	 */
	private boolean cancel = false;
	
	public RecordAudioAdCompanion() {
		// Uses the application context rather than a caller's.
		this.context = MMFApplication.context;
		recordAudioAdDao = new RecordAudioAdDao();
		voiceSettingsDao = new VoiceSettingsDao();
	}
	
	/**
	 * Queues the companion after audio ad
	 */
	public void play(RecordAudioAd recordAudioAd, FragmentManager fragmentManager) {
		this.recordAudioAd = recordAudioAd;
		this.fragmentManager = fragmentManager;
		
		// Each call starts a new task and replaces the stored reference.
		queueCompanionAd = new MyQueueCompanionAd();
		queueCompanionAd.execute();
	}
	
	/**
	 * Cancels all companion ad work
	 */
	public void cancel() {
		// Set first so callbacks already in flight see it and skip their work.
		cancel = true;
		if(queueCompanionAd != null) {
			queueCompanionAd.cancel();
			queueCompanionAd = null;
		}
		
		if(getRunSpotAdRequest != null) {
			getRunSpotAdRequest.cancel();
			getRunSpotAdRequest = null;
		}
		
		if(dialog != null) {
			dialog.dismiss();
		}
		
		// Releases the player even if no dialog was shown.
		release();
	}
	
	/**
	 * Releases the audio ad player
	 */
	private void release() {
		if(audioAdPlayer != null) {
			audioAdPlayer.release();
			audioAdPlayer = null;
		}
	}
	
	/**
	 * Requests the companion audio ad for the market named at the end of the ad title
	 */
	private class MyQueueCompanionAd extends Request<Void, Void, Void> {

		@Override
		protected Void onExecute(Void... params) {
			voiceSettings = voiceSettingsDao.getVoiceSettings();
			
			// The token after the last space is sent as the market text; "Run Spot XYZ" splits
			// into three pieces and yields "XYZ", while a title with no space gives one piece and
			// only logs a warning.
			String[] titlePieces = recordAudioAd.getAdTitle().split(" ");
			if(titlePieces.length > 1) {
				String dmaText = titlePieces[titlePieces.length - 1];
				String stationId = AppConfig.getRunSpotStationId();
				// The result arrives in MyGetRunSpotRequestCallback.
				getRunSpotAdRequest = new GetRunSpotAdRequest(stationId, dmaText, null, new MyGetRunSpotRequestCallback());
				getRunSpotAdRequest.execute();
			} else {
				MmfLogger.warn("RecordAudioAdManager unable to parse title for dmaText" + recordAudioAd.getAdTitle());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Clears the reference so a later cancel does not cancel a finished task.
			queueCompanionAd = null;
		}
	}
	
	/**
	 * Receives the ad spot, prepares its audio and shows its interstitial
	 */
	private class MyGetRunSpotRequestCallback implements GetRunSpotAdRequest.GetRunSpotAdRequestCallback {
		@Override
		public void onDataReceived(RunSpotResult data) {
			// The request has finished, so cancel no longer needs to cancel it.
			getRunSpotAdRequest = null;
			if(!cancel) {
				runSpotResult = data;
				Spot spot = runSpotResult.getSpot();
				// The player starts preparing in its constructor, so the audio loads while the
				// interstitial loads.
				audioAdPlayer = new AudioAdPlayer(spot.getBindings().getAdBinding32(), new MyAudioAdPlayerListener());
				
				// Pipe characters are stripped from the banner binding before it is used as the
				// dialog URL.
				String interstitialUrl = spot.getBindings().getAdBannerBinding().replace("|", "");
				dialog = new InterstitialAdDialog();
				dialog.setUrl(interstitialUrl);
				dialog.setListener(new MyInterstitialAdDialogListener());
				dialog.show(fragmentManager, "InterstitialAdDialog");
			}
		}

		@Override
		public void onDataError(int response) {
			// No player or dialog exists on this path, so nothing needs releasing.
			MmfLogger.warn("RecordAudioAdManager recieved error response from GetRunSpotResult. response=" + response);
		}
	}
	
	/**
	 * Starts the audio ad once the interstitial has loaded
	 */
	private class MyInterstitialAdDialogListener implements InterstitialAdDialog.InterstitialAdDialogListener {
		@Override
		public void onLoaded() {
			// The player is null here if the ad already failed or the dialog was dismissed.
			if(!cancel && (audioAdPlayer != null)) {
				Spot spot = runSpotResult.getSpot();
				// The confirmation is sent when the interstitial loads, before the audio has
				// played; its result is only logged.
				new ConfirmRunSpotAdRequest(spot.getConfirmationUrl(), 
						new MyConfirmRunSpotAdRequestCallback()).execute();
	
				// If the player is still preparing, playWhenReady defers the start until the
				// prepare finishes.
				audioAdPlayer.playWhenReady(voiceSettings.getVolumeLevel());
			}
		}

		@Override
		public void onDismiss() {
			dialog = null;
			// Closing the interstitial also stops the audio.
			release();
		}
	}
	
	/**
	 * Gets called when the companion audio ad confirmation has been sent to the server
	 */
	private class MyConfirmRunSpotAdRequestCallback implements ConfirmRunSpotAdRequest.ConfirmRunSpotAdRequestCallback {
		@Override
		public void onDataReceived(ConfirmRunSpotResult data) {
			MmfLogger.debug("RecordAudioAdManager companion audio ad confimation success.");
		}

		@Override
		public void onDataError(int response) {
			MmfLogger.debug("RecordAudioAdManager companion audio ad confimation failed. response=" + response);
		}
	}
	
	/**
	 * Handles completion or failure of the audio ad
	 */
	private class MyAudioAdPlayerListener implements AudioAdPlayer.AudioAdPlayerListener {
		@Override
		public void onAdComplete() {
			// The save runs in a background task.
			new MySaveRecordAudioAd().execute();
			
			// Reports the played companion ad to analytics with the app's tracking info and a
			// value of 0.
			EasyTracker.getTracker().sendEvent("Ads", "ad_audio_companion", MMFApplication.getTrackingInfo(), 0L);
		}
		
		@Override
		public void onAdFailed() {
			MmfLogger.warn("AudioAdPlayer failed to play audio ad.");
			// A failed ad is not saved, so its success flag is left unchanged.
			release();
		}
	}
	
	/**
	 * Records that a companion ad was played
	 */
	private class MySaveRecordAudioAd extends Request<Void, Void, Void> {
		@Override
		protected Void onExecute(Void... params) {
			// Marks the same RecordAudioAd object that was passed to play.
			recordAudioAd.setAudioAdSuccess(true);
			recordAudioAdDao.save(recordAudioAd);
			return null;
		}
	}
}
