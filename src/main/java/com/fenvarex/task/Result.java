/*
 * Holds either a value or an error: built with a value there is no error, and built with an error
 * the value is null and a non-null error makes isSuccess false.
 */
package com.fenvarex.task;

/**
 * The outcome of an asynchronous call: a value, or the error that stopped it.
 */
public final class Result<T> {

	private final T value;

	private final Throwable error;

	public Result(T value) {
		this.value = value;
		this.error = null;
	}

	public Result(Throwable error) {
		this.value = null;
		this.error = error;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public T getValue() {
		return value;
	}

	public Throwable getError() {
		return error;
	}
}
