/*
 * Checks the ExecutorTask lifecycle. onExecute runs on a background thread, its result reaches
 * onPostExecute on the main thread, and onFinally runs last. A Request cancelled while onExecute
 * is still running skips onPostExecute but still reaches onFinally. The deliver helper bridges the
 * two threads by waiting until the main looper has something queued.
 */
package com.velvadex.android.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ExecutorTaskTest {

	private final Thread mainThread = Looper.getMainLooper().getThread();
	/**
	 * Records, in order, the thread checks, results and markers from each callback.
	 */
	private final List<Object> seen = new ArrayList<Object>();

	/** Waits for the background work to post its delivery, then runs it on the main looper. */
	private static void deliver() throws InterruptedException {
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		// Polls at most 500 times for 10 ms each, about 5 s, until the background work has queued
		// its delivery, then runs what is queued.
		for (int i = 0; i < 500 && mainLooper.isIdle(); i++) {
			Thread.sleep(10);
		}
		mainLooper.idle();
	}

	@Test
	public void onExecuteRunsInTheBackgroundAndItsResultIsPostedOnTheMainThread() throws Exception {
		ExecutorTask<Integer, Void, Integer> task = new ExecutorTask<Integer, Void, Integer>() {
			@Override
			protected Integer onExecute(Integer... params) {
				seen.add(Thread.currentThread() != mainThread);
				return params[0] * 2;
			}

			@Override
			protected void onPostExecute(Integer result) {
				seen.add(Thread.currentThread() == mainThread);
				seen.add(result);
			}

			@Override
			protected void onFinally() {
				seen.add("finally");
			}
		};
		task.execute(21);
		// The task counts as running as soon as execute returns, before its result is delivered.
		assertTrue(task.isRunning());
		deliver();

		// This order shows that both thread checks passed, that 21 was doubled to 42, and that
		// onFinally ran after onPostExecute.
		assertEquals(Arrays.<Object>asList(true, true, 42, "finally"), seen);
		assertFalse(task.isRunning());
	}

	@Test
	public void aCancelledRequestDoesNotDeliver() throws Exception {
		// The two latches make the cancel land while onExecute is blocked: started proves it has
		// begun, and release lets it return only after the cancel.
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		Request<Void, Void, String> request = new Request<Void, Void, String>() {
			@Override
			protected String onExecute(Void... params) {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return "result";
			}

			@Override
			protected void onPostExecute(String result) {
				seen.add(result);
			}

			@Override
			protected void onFinally() {
				seen.add("finally");
			}
		};
		request.execute();
		started.await();
		request.cancel();
		release.countDown();
		deliver();

		// Only onFinally ran, because the result returned after the cancel was dropped.
		assertEquals(Arrays.<Object>asList("finally"), seen);
		assertTrue(request.isCancelled());
		assertFalse(request.isRunning());
	}
}
