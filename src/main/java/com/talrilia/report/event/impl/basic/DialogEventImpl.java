/*
 * Dialog button handlers that read the calling activity from the map under the key activity. OK
 * closes a Report screen and, when Report.isCheckNetwork is false, opens the system wireless
 * settings. NO closes any other screen and leaves a Report open.
 */
package com.talrilia.report.event.impl.basic;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talrilia.report.Report;
import com.talrilia.report.activity.basic.SystemBasicActivity;

import java.util.HashMap;

public class DialogEventImpl {

	public void onClickOK(DialogInterface dialog, HashMap<String, Object> viewHashMap) {
		SystemBasicActivity activity = (SystemBasicActivity) viewHashMap.get("activity");

		if (activity instanceof Report) {
			activity.finish();
			if (!Report.isCheckNetwork) {
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		}

	}

	public void onClickNO(DialogInterface dialog, HashMap<String, Object> viewHashMap) {
		SystemBasicActivity activity = (SystemBasicActivity) viewHashMap.get("activity");
		if (!(activity instanceof Report)) {
			activity.finish();
		}
	}

}
