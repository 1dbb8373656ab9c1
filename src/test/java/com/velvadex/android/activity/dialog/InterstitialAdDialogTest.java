package com.velvadex.android.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.velvadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdDialogTest {

	@Test
	public void theAdPageLoadsOnceAndClosingDismissesIt() {
		final List<String> heard = new ArrayList<String>();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		InterstitialAdDialog dialog = new InterstitialAdDialog();
		dialog.setUrl("http://ads.example/spot.html");
		dialog.setListener(new InterstitialAdDialog.InterstitialAdDialogListener() {
			public void onLoaded() {
				heard.add("loaded");
			}

			public void onDismiss() {
				heard.add("dismissed");
			}
		});
		dialog.show(activity.getSupportFragmentManager(), "InterstitialAdDialog");
		activity.getSupportFragmentManager().executePendingTransactions();

		WebView webView = (WebView) dialog.getView().findViewById(R.id.wvInterstitialAd);
		assertEquals("http://ads.example/spot.html", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://ads.example/spot.html");
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://ads.example/spot.html");
		dialog.getView().findViewById(R.id.btnInterstitialClose).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, heard.size());
		assertEquals("loaded", heard.get(0));
		assertEquals("dismissed", heard.get(1));
	}
}
