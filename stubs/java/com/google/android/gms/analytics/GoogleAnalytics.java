/*
 * Stand-in for Google Analytics in Play services (not served here): one instance per app that keeps
 * which activities are reported started and every hit its trackers send. Nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
	private static GoogleAnalytics instance = null;

	public final Set<Activity> startedActivities = new HashSet<Activity>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		// Unlike the SDK's single instance, a different application context gets a fresh one,
		// which loses the recorded hits.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		startedActivities.add(activity);
	}

	public void reportActivityStop(Activity activity) {
		startedActivities.remove(activity);
	}

	/** A tracker set up from an XML configuration resource (its ga_trackingId string). */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		try {
			XmlResourceParser parser = context.getResources().getXml(configResId);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only ga_trackingId is read, and settings such as ga_autoActivityTracking in the
				// same file, which the SDK applies, are ignored.
				if (event == XmlPullParser.START_TAG
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					trackingId = parser.nextText();
				}
			}
		} catch (Exception e) {
			Log.e("GoogleAnalytics", "bad tracker configuration", e);
		}
		return new Tracker(this, trackingId);
	}
}
