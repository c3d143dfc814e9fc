package com.fenvarex.task;

import android.app.Activity;

/**
 * An operation owned by a screen: a failed result is first handed to {@link #onError}, then to
 * {@link #onResult}.
 */
public abstract class Callback<T> extends Operation<T> {

	protected final Activity owner;

	public Callback(Activity owner) {
		this.owner = owner;
	}

	protected void onError(Throwable error) {
	}

	@Override
	void deliver(Result<T> result) {
		if (!result.isSuccess()) {
			onError(result.getError());
		}
		onResult(result);
	}
}
