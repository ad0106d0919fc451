/*
 * Shows short toasts. When the call repeats the Context of the previous call, it cancels the
 * previous toast before showing the new one; when the Context changes, it leaves the earlier toast
 * running.
 */
package com.talrilia.report.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 系统提示信息显示:当前位于底部
 */
public class ToastBasic {

	private static Context context = null;

	private static Toast toast = null;

	public static void showMessage(Context context, String text) {
		if (ToastBasic.context == context) {
			toast.cancel();
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			ToastBasic.context = context;
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
