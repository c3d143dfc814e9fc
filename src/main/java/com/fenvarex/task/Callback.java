/*
 * An Operation whose constructor takes the Activity it belongs to; subclasses still implement
 * onResult.
 */
package com.fenvarex.task;

import android.app.Activity;

/**
 * An operation owned by a screen.
 */
public abstract class Callback<T> extends Operation<T> {

	public Callback(Activity owner) {
	}
}
