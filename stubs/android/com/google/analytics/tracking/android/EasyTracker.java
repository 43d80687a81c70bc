/*
 * Stand-in for Google Analytics' EasyTracker (Google Analytics SDK for Android v3), which the app
 * calls from its activities' onStart and onStop. It sends nothing and does nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;

	/**
	 * The context is ignored here, whereas the SDK's EasyTracker uses it to load its settings from
	 * the app's analytics.xml resource.
	 */
	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

}
