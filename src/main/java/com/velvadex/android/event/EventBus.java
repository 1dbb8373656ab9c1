/*
 * Extends Bus so that post may be called from any thread: off the main thread the event is queued
 * on the main looper and delivered later, and events queued from one thread keep their order.
 */
package com.velvadex.android.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The later screens' event bus (otto, which delivers on the main thread): an event posted from
 * another thread is handed to the main thread first.
 */
@Singleton
public class EventBus extends Bus {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public EventBus() {
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// EventBus.super.post reaches Bus.post from inside the anonymous Runnable,
					// which runs on the main looper.
					EventBus.super.post(event);
				}
			});
		}
	}
}
