// Stand-in for the AdMarvel ad SDK's interstitials: never shows an ad; every request is answered "no ad"
// through the listener's onFailedToReceiveInterstitialAd, on the main thread.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {

	public interface AdMarvelInterstitialAdListener {
		void onRequestInterstitialAd();

		void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd);

		void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onCloseInterstitialAd();

		void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity);

		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity);

		void onClickInterstitialAd(String clickUrl);
	}

	private static AdMarvelInterstitialAdListener listener;

	public AdMarvelInterstitialAds(Context context, int textBackgroundColor, int textBorderColor, int textFontColor, int backgroundColor) {
	}

	public static void setListener(AdMarvelInterstitialAdListener interstitialListener) {
		listener = interstitialListener;
	}

	public static void setEnableClickRedirect(boolean enable) {
	}

	public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, final String partnerId, String siteId, Activity activity) {
		final AdMarvelInterstitialAdListener current = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					// 0: no ad network error, there is simply no ad.
					current.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, partnerId, 0, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}

	/** No ad is ever received, so there is never one to display. */
	public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd) {
	}
}
