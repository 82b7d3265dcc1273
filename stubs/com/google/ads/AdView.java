/*
 * Stand-in for the ad service's banner view (the real service can't be had here): a plain View
 * that main.xml holds. loadAd logs the request and shows a grey placeholder band; no ad is fetched.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd");
		setBackgroundColor(Color.LTGRAY);
	}

	public void destroy() {
		Log.i("AdView", "destroy");
	}
}
