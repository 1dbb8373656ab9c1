package com.velvadex.android.activity.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvadex.android.R;

/**
 * Shows an ad's web page full size, with a button to close it. The listener hears when the page
 * has loaded and when the dialog is gone.
 */
public class InterstitialAdDialog extends DialogFragment {

	public interface InterstitialAdDialogListener {
		public void onLoaded();

		public void onDismiss();
	}

	private String url = null;
	private InterstitialAdDialogListener listener = null;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setListener(InterstitialAdDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.interstitialaddialog, container, false);
		WebView webView = (WebView) view.findViewById(R.id.wvInterstitialAd);
		webView.setWebViewClient(new WebViewClient() {
			private boolean loaded = false;

			@Override
			public void onPageFinished(WebView v, String finishedUrl) {
				if (!loaded && listener != null) {
					loaded = true;
					listener.onLoaded();
				}
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
		view.findViewById(R.id.btnInterstitialClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss();
		}
	}
}
