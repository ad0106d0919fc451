/*
 * Static string helpers: a split on a literal separator, byte decoding with a named charset, a
 * blank test, and upper-casing of one character. None of them keeps state.
 */
package com.talrilia.report.com;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

	/**
	 * Splits on the literal separator, not on a regular expression, so "$|" can be used as it is.
	 * Empty fields are kept; a null string gives null and an empty separator gives the whole
	 * string.
	 */
	public static String[] split(String str, String separator) {
		if (str == null) {
			return null;
		}
		// A null separator throws NullPointerException here.
		if (separator.length() == 0) {
			return new String[] { str };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = str.indexOf(separator, start)) >= 0) {
			parts.add(str.substring(start, end));
			// Skips the whole separator. For example, split("a$|$|b", "$|") finds ends 1 and 3 and
			// yields "a", "", "b".
			start = end + separator.length();
		}
		// The tail is always added, so a trailing separator produces a final empty field.
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String toUTF8Str(byte[] data) throws UnsupportedEncodingException {
		return toStr(data, "UTF-8");
	}

	/**
	 * Null data gives null.
	 */
	public static String toStr(byte[] data, String encoding) throws UnsupportedEncodingException {
		return data == null ? null : new String(data, encoding);
	}

	/**
	 * True for null and for a string of white space only.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Upper-cases the character at index, e.g. ("share", 0) gives "Share".
	 */
	public static String upperCaseString(String str, int index) {
		// index must be below the string's length; otherwise substring throws
		// StringIndexOutOfBoundsException.
		return str.substring(0, index) + str.substring(index, index + 1).toUpperCase()
				+ str.substring(index + 1);
	}
}
