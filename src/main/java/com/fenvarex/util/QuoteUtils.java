/*
 * Compares strings so that a value and the same value wrapped in one pair of double quotes count
 * as equal.
 */
package com.fenvarex.util;

import java.util.List;

public final class QuoteUtils {

	/**
	 * 将一个字符串用双引号括起来
	 * 
	 * @param s the string to be quoted
	 * @return the resulting string
	 */
	private static String quote(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * 判断两个字符串是否相同 但如果两个字符串只是一个有双引号另一个没有双引号也会判断为相同
	 * 
	 * @return 如果两个字符串相同返回真 反之返回假
	 */
	public static boolean equalsIgnoreQuotes(String s1, String s2) {
		if (s1 == null && s2 == null) { 
			return true;
		}
		else if (s1 == null || s2 == null) { 
			return false;
		}
		else {
			// Only one layer of quotes is ignored: abc matches "abc", but not ""abc"".
			return s1.equals(s2) || s1.equals(quote(s2)) || quote(s1).equals(s2);
		}
	}

	/**
	 * Determines if the given list contains the given string, either as is or wrapped in double quotes.
	 */
	public static boolean containsQuoted(List<String> list, String value) {
		// A null value is never found, even if the list holds null.
		return value != null && (list.contains(value) || list.contains(quote(value)));
	}
}
