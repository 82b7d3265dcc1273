/*
 * Stand-in for the analytics service's tracker (the real service can't be had here): each hit it
 * is handed is logged under the tag "Tracker", unless the app has opted out.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> hit) {
		if (!GoogleAnalytics.appOptOut) {
			Log.i("Tracker", "hit " + hit);
		}
	}
}
