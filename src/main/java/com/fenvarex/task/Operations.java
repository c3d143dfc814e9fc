/*
 * Runs an operation's onStart or onResult on the main thread, directly when already there and
 * otherwise through one lazily built main-looper Handler. Any Throwable from the callback is
 * caught, so a failing operation never crashes the calling thread or the main loop. A null
 * operation is skipped.
 */
package com.fenvarex.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the start and the result of an asynchronous call to its operation on the main thread.
 * Whatever the operation throws is swallowed.
 */
public final class Operations {

	private static Handler mainHandler;

	private Operations() {
	}

	/**
	 * synchronized so that callers on several threads build only one Handler.
	 */
	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static void runQuietly(final Runnable runnable) {
		Runnable quiet = new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				}
				catch (Throwable e) {
					// swallowed: the caller has nowhere to report it
				}
			}
		};
		// On the main thread the callback finishes before executeQuietly returns; other threads
		// post to one handler, so a start posted before a result is delivered first.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			quiet.run();
		}
		else {
			mainHandler().post(quiet);
		}
	}

	/**
	 * Tells the operation that the call has started.
	 */
	public static void executeQuietly(final Operation<?> operation) {
		if (operation == null) {
			return;
		}
		runQuietly(new Runnable() {
			@Override
			public void run() {
				operation.onStart();
			}
		});
	}

	/**
	 * Gives the operation the result of the call.
	 */
	public static <T> void executeQuietly(final Operation<T> operation, final Result<T> result) {
		if (operation == null) {
			return;
		}
		runQuietly(new Runnable() {
			@Override
			public void run() {
				operation.onResult(result);
			}
		});
	}
}
