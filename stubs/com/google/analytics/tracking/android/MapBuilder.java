/*
 * Stand-in for the analytics service's hit builder (the real service can't be had here): an event
 * hit is a map of its category, action, label and value.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> hit = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("category", category);
		builder.hit.put("action", action);
		builder.hit.put("label", label);
		builder.hit.put("value", String.valueOf(value));
		return builder;
	}

	public Map<String, String> build() {
		return hit;
	}
}
