/*
 * A WorkerThread for network calls with two helpers. isOnline checks connectivity. execute runs an
 * ApiRequest chain on this thread and delivers the outcome to listeners on either the main thread
 * or this one. A single request is wrapped in a one-step chain, so every overload ends in the
 * chain version.
 */
package com.velvadex.android.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.velvadex.android.api.ApiRequest;

/**
 * The worker thread for network work.
 */
public class NetworkThread extends WorkerThread {

	public static NetworkThread getInstance() {
		return getInstance(NetworkThread.class);
	}

	public static void releaseInstance() {
		releaseInstance(NetworkThread.class);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no active network, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Runs the request here; the listeners are called on the main thread. */
	public ApiRequest.MMFAPIRequestChain execute(Context context, ApiRequest.MMFAPIRequest request,
			ApiRequest.OnCompleteListener onComplete, ApiRequest.OnCancelledListener onCancelled) {
		// By default the listeners are called on the main thread.
		return execute(context, request, onComplete, onCancelled, false);
	}

	public ApiRequest.MMFAPIRequestChain execute(Context context, ApiRequest.MMFAPIRequest request,
			ApiRequest.OnCompleteListener onComplete, ApiRequest.OnCancelledListener onCancelled, boolean inBackground) {
		// The request becomes the start of a new chain, so cancelling the returned chain cancels
		// it.
		ApiRequest.MMFAPIRequestChain chain = new ApiRequest.MMFAPIRequestChain();
		chain.setStartMMFAPIRequest(request);
		return execute(context, chain, onComplete, onCancelled, inBackground);
	}

	/**
	 * Runs the chain on this thread. Then onCancelled is called if the chain was cancelled, else
	 * onComplete with the last response; either may be null.
	 *
	 * @param inBackground true to call the listeners on this thread (they post their own UI work),
	 *                     false to call them on the main thread
	 * @return the chain, to cancel it
	 */
	public ApiRequest.MMFAPIRequestChain execute(Context context, final ApiRequest.MMFAPIRequestChain chain,
			final ApiRequest.OnCompleteListener onComplete, final ApiRequest.OnCancelledListener onCancelled,
			boolean inBackground) {
		// The listener handler is built on the caller's thread. With inBackground true it uses
		// this thread's looper, so the listeners run in this same queue right after the chain.
		final Handler listenerHandler = new Handler(inBackground ? getLooper() : context.getMainLooper());
		new Handler(getLooper()).post(new Runnable() {
			@Override
			public void run() {
				// chain.execute blocks this thread until the whole chain has run, and later posts
				// wait behind it.
				final ApiRequest.MMFAPIResponse response = chain.execute();
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cancellation is checked when the listener runs. A cancel that arrives
						// after the chain finished but before delivery still calls onCancelled and
						// drops the response.
						if (chain.isCancelled()) {
							if (onCancelled != null) {
								onCancelled.onCancelled(chain);
							}
						} else if (onComplete != null) {
							onComplete.onComplete(chain, response);
						}
					}
				});
			}
		});
		// The chain is returned before any work runs, so the caller can cancel it while it waits
		// in the queue.
		return chain;
	}
}
