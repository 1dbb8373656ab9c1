/*
 * Checks that DataEventBus routes an event only to handlers registered for its exact class,
 * delivers it on the main thread even when it is dispatched from another thread, and stops
 * delivering to a handler once it is removed. Recorder stores each event it receives and the
 * thread the delivery ran on.
 */
package com.velvadex.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.velvadex.android.event.type.AbstractEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataEventBusTest {

	static class StartedEvent extends AbstractEvent {}
	static class StoppedEvent extends AbstractEvent {}

	/**
	 * Handles the one event class given at construction and records the thread the bus delivers
	 * on.
	 */
	static class Recorder<T extends AbstractEvent> implements DataEventBus.DataEventHandler<T> {
		final Class<T> type;
		final List<T> events = new ArrayList<T>();
		Thread thread;

		Recorder(Class<T> type) {
			this.type = type;
		}

		public Class<T> getEventType() {
			return type;
		}

		public void handleEvent(T event) {
			events.add(event);
			thread = Thread.currentThread();
		}
	}

	@Test
	public void dispatchReachesOnlyHandlersOfTheEventClassOnTheMainThread() throws Exception {
		DataEventBus bus = DataEventBus.getInstance();
		Recorder<StartedEvent> started = new Recorder<StartedEvent>(StartedEvent.class);
		Recorder<StoppedEvent> stopped = new Recorder<StoppedEvent>(StoppedEvent.class);
		bus.register(started);
		bus.register(stopped);

		final StartedEvent event = new StartedEvent();
		Thread poster = new Thread(new Runnable() {
			public void run() {
				DataEventBus.getInstance().dispatch(event);
			}
		});
		poster.start();
		poster.join();
		// After join, the dispatch call has returned, yet no handler has run, because delivery
		// waits in the main looper's queue.
		assertTrue(started.events.isEmpty());

		ShadowLooper.idleMainLooper();
		assertEquals(1, started.events.size());
		assertSame(event, started.events.get(0));
		assertSame(Looper.getMainLooper().getThread(), started.thread);
		// The StoppedEvent handler got nothing, since dispatch goes by event class.
		assertTrue(stopped.events.isEmpty());

		bus.remove(started);
		bus.dispatch(new StartedEvent());
		ShadowLooper.idleMainLooper();
		// The count stays at 1 because the removed handler no longer receives StartedEvent.
		assertEquals(1, started.events.size());
	}
}
