package com.fenvarex.appdetox.reporting;

/**
 * Decides how long to wait before the next try of a failed operation.
 */
interface RetryPolicy {

	/** @return the delay before the next try, in milliseconds */
	long nextDelay();

	/** Starts over, as after a success. */
	void reset();
}
