// Stand-in for the AdMarvel ad SDK's banner view: a plain FrameLayout that never shows an ad; every ad
// request is answered "no ad" through the listener's onFailedToReceiveAd, on the main thread.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class AdMarvelView extends FrameLayout {

	public interface AdMarvelViewListener {
		void onReceiveAd(AdMarvelView adMarvelView);

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onClickAd(AdMarvelView adMarvelView, String clickUrl);

		void onRequestAd(AdMarvelView adMarvelView);

		void onClose();

		void onExpand();
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void initialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
	}

	public static void uninitialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
	}

	public static void resume(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds, AdMarvelView view) {
	}

	public static void pause(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds, AdMarvelView view) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setEnableAutoScaling(boolean enable) {
	}

	public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId, Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// 0: no ad network error, there is simply no ad.
					listener.onFailedToReceiveAd(AdMarvelView.this, 0, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}

	/** A destroyed view gets no more callbacks. */
	public void destroy() {
		listener = null;
	}
}
