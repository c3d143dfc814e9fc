/*
 * Base for the receiving end of an asynchronous call: onStart is optional, onResult must be
 * implemented, and Operations calls both.
 */
package com.fenvarex.task;

/**
 * The caller's side of an asynchronous call: told when the call starts and given its result,
 * both on the main thread (see {@link Operations}).
 */
public abstract class Operation<T> {

	/**
	 * Called once when the call starts, before any result.
	 */
	protected void onStart() {
	}

	protected abstract void onResult(Result<T> result);
}
