/*
 * Loads a queue of URLs one after another in an off-screen WebView and reports the outcome to the
 * listener taken from the data map. A subclass calls initializeMprRequest first, which creates the
 * WebView and wires in the private clients, and then calls startMprRequests. Each finished page
 * load triggers nextMpr, which loads the next URL or, once the queue is empty, reports completion
 * and calls destroy. A load error reports FAILURE and also destroys the state, so the listener and
 * queue are null and later callbacks do nothing.
 */
package com.velvadex.android.commands;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvadex.android.activity.WebViewWindow;
import com.velvadex.android.common.MmfLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class MmfMprCommand extends MmfCommand {
	public static String RETURN_URL = "ret_url";
	
	private Activity activity = null;
	private WebView webView = null;
	protected MmfCommandListener listener = null;
	private String command = null;
	
	List<String> mprList = null;
	
	protected MmfMprCommand(Map<String, Object> data) {
		super(data);
		listener = (MmfCommandListener)data.get(COMMAND_LISTENER);
	}
	
	protected void initializeMprRequest(Activity a, String commandName) {
		activity = a;
		command = commandName;
		webView = new WebView(activity);
		WebViewWindow.setWebViewConfiguration(activity, webView, webViewClient, webChromeClient, false, false);
	}
	
	/**
	 * The requests are copied into a fresh LinkedList, so removing entries does not change the
	 * caller's list; an empty list goes straight to completion in nextMpr.
	 */
	protected void startMprRequests(List<String> requests, boolean notifyAsynch) {
		if (notifyAsynch) {
			notifyAsynchCalls();
		}
		mprList = new LinkedList<String>();
		mprList.addAll(requests);
		nextMpr();
	}
	
	protected void nextMpr() {
		if ((mprList != null) && (mprList.size() > 0)) {
			// Takes the head of the queue: with two URLs queued, the first is loaded here, the
			// first page finish loads the second, and the second page finish finds the queue empty
			// and reports completion.
			String url = mprList.get(0);
			mprList.remove(0);
			MmfLogger.debug("MmfMprCommand.nextMpr("+url+")");
			webView.loadUrl(url);
		} else {
			notifyListenerComplete(true);
			destroy();
		}
	}
	
	protected void destroy() {
		if (mprList != null) {
			mprList.clear();
		}
		mprList = null;     
		listener = null;
		webView = null;  
		activity = null;
	}
	
	protected void notifyAsynchCalls() {
		// A command without a listener has nobody to tell, as in notifyListenerComplete.
		if (listener != null)
			listener.updateStatus(command, UpdateAction.ASYNCH_REQUEST, new TreeMap<String, Object>());
	}
	
	/**
	 * With loadUrl true and a non-empty ret_url in the data, the listener gets REQUEST_URL with
	 * that URL under REQUEST; otherwise it gets SUCCESS with an empty map.
	 */
	protected void notifyListenerComplete(boolean loadUrl) {
		if (listener != null) {
			Map<String, Object> listenerData = new TreeMap<String, Object>();
			String retUrl = (String)data.get(RETURN_URL);
			if (loadUrl && retUrl != null && retUrl.length() > 0) {
				listenerData.put(REQUEST, retUrl);
				listener.updateStatus(command, UpdateAction.REQUEST_URL, listenerData);				
			} else {
				listener.updateStatus(command, UpdateAction.SUCCESS, listenerData);
			}
		}
	}
	
	protected void notifyListenerError(int errorCode, String desc, String url) {
		if (listener != null) {
			Map<String, Object> listenerData = new TreeMap<String, Object>();
			listenerData.put(MmfCommand.ERROR_CODE, errorCode);
			listenerData.put(MmfCommand.ERROR_MSG, desc);
			listener.updateStatus(command, UpdateAction.FAILURE, listenerData);
		}
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			// mprList is null after destroy, so a page finish that arrives after completion or an
			// error does not restart the chain.
			if (mprList != null) {
				nextMpr();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			notifyListenerError(errorCode, description, failingUrl);
			destroy();
		}
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient() {
	};
}
