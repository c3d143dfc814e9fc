/*
 * Checked exception that callers such as BlockingTask use to wrap other failures; its constructors
 * only forward to Exception.
 */
package com.fenvarex;

public class AppException extends Exception {

	/**
	 * The constructors in this class just call the constructors in the Exception
	 * super class.
	 */
	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

}
