/*
 * Hosts a WebView, built in code, for a URL and a title passed in the arguments; the two static
 * helpers build arguments for fixed pages and ask the host to show them. The view is kept in a
 * field so that the host's Back can step through the page history first.
 */
package com.velvadex.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.config.BaseFragment;

/**
 * A web page inside the host. Links open in the same view, and Back goes back in its history
 * before it closes the screen.
 */
public class WebViewFragment extends BaseFragment {

	private static final String URL = "url";
	private static final String TITLE = "title";

	private WebView webView;

	/**
	 * The title is a string resource id, which onCreateViewSafe sets as the host's content title.
	 */
	public static Bundle createArgs(String url, int titleId) {
		Bundle args = new Bundle();
		args.putString(URL, url);
		args.putInt(TITLE, titleId);
		return args;
	}

	/** The FAQ entry on GPS, as WebViewWindow.showGpsFaq shows it. */
	public static void showGpsFaq(HostActivity host) {
		host.show(WebViewFragment.class, createArgs(host.getString(R.string.faqUrl) + "/entries/21538749-Android-GPS", R.string.faq));
	}

	/** The brand's site, where the shoes are presented. */
	public static void showLearnMoreAtlasShoes(HostActivity host) {
		host.show(WebViewFragment.class, createArgs(AppConfig.getBrandLink(), R.string.app_name));
	}

	@Override
	public String getAnalyticsKey() {
		// No analytics key is given for this screen.
		return null;
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getHostActivity().setContentTitle(getArguments().getInt(TITLE));
		webView = new WebView(getActivity());
		// A plain WebViewClient keeps link loads inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString(URL));
		return webView;
	}

	@Override
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no history left, returning false leaves Back to the host.
		return false;
	}
}
