/*
 * Stand-in for the analytics service's settings (the real service can't be had here): only the
 * app-wide opt-out, which stops the trackers' hits.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();
	static boolean appOptOut = false;

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}
}
