/*
 * Static holder for the application context, the current activity and the bound local service, so
 * code without a reference can reach them. Each getter returns null until its setter has run, and
 * a later set replaces the earlier value.
 */
package com.talrilia.report.com;

import android.app.Activity;
import android.content.Context;

import com.talrilia.report.service.basic.SystemBasicLocalDataService;

/**
 * Holds what the screens share: the application context, the current activity and the bound
 * service.
 */
public class ResourceManagerUtils {

	private static Context appContext;

	private static Activity activity;

	private static SystemBasicLocalDataService localService;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity current) {
		activity = current;
	}

	public static SystemBasicLocalDataService getLocalService() {
		return localService;
	}

	public static void setLocalService(SystemBasicLocalDataService service) {
		localService = service;
	}
}
