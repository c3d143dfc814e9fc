/*
 * Closes a Closeable and drops its IOException; a null argument does nothing, and unchecked
 * exceptions still propagate.
 */
package com.fenvarex.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Closes the stream, if any, and ignores what closing it throws.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException e) {
				// nothing left to do with a stream that cannot be closed
			}
		}
	}
}
