/*
 * Stand-in for the Flurry analytics SDK (not served here): it keeps the version name and which
 * contexts have an open session, under which API key. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
	public static String versionName = null;
	/** Open sessions: context -> API key. */
	public static final Map<Context, String> sessions = new HashMap<Context, String>();

	public static void setVersionName(String name) {
		versionName = name;
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "start session " + apiKey + " v" + versionName);
		sessions.put(context, apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "end session");
		sessions.remove(context);
	}
}
