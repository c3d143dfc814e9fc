/*
 * Two helpers: an emptiness test that treats null as empty, and a lower-case hex encoder whose
 * output has twice as many chars as the input has bytes.
 */
package com.fenvarex.util;

import java.util.Collection;

public final class CollectionUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * @return the bytes as lower-case hexadecimal digits, two a byte
	 */
	public static String toHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The shift keeps the byte's sign, so the mask is needed: 0xA5 is -91, -91 >> 4 is -6,
			// and -6 & 0x0f is 10, giving 'a'; the low nibble gives '5'.
			chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
