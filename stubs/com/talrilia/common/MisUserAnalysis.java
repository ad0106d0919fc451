/*
 * Plain stand-in for the maker's own analytics, com.talrilia.common.MisUserAnalysis, which cannot
 * be had: it takes the screen's onResume and onPause calls and sends nothing.
 */
package com.talrilia.common;

import android.content.Context;

public class MisUserAnalysis {

	public static void onResume(Context context, int connection, boolean isDebug) {
	}

	public static void onPause(Context context, int connection, boolean isDebug) {
	}
}
