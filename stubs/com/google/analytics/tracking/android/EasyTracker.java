/*
 * Stand-in for the analytics service's activity tracker (the real service can't be had here):
 * one tracker for the app; activity starts and stops are sent as hits.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		send(Collections.singletonMap("activityStart", activity.getClass().getName()));
	}

	public void activityStop(Activity activity) {
		send(Collections.singletonMap("activityStop", activity.getClass().getName()));
	}
}
