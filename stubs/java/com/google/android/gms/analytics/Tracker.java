/*
 * Stand-in for Google Analytics in Play services (not served here): a tracker whose hits are kept by
 * its GoogleAnalytics instance, tagged with the tracking id.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final String trackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	/**
	 * The hit is only added to the analytics hit list, while the real tracker sends it to Google
	 * Analytics.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		analytics.hits.add(hit);
	}
}
