/*
 * Writes the given text to the Android info log under the tag "info".
 */
package com.talrilia.report.util;

import android.util.Log;

public class L {
	
	public static void i(String info){
		Log.i("info", info);
	}

}
