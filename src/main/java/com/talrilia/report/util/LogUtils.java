/*
 * Thin wrappers over android.util.Log at debug, info and error level; the tag is passed through
 * unchanged.
 */
package com.talrilia.report.util;

import android.util.Log;

/**
 * Log with a tag; a null message is logged as "null" instead of failing.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
