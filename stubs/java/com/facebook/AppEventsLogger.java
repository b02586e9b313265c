/* Stand-in for Facebook SDK 3 (not served here): activation kept in preferences, not sent. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		context.getSharedPreferences("com.facebook.AppEventsLogger", Context.MODE_PRIVATE).edit()
				.putString("activatedAppId", applicationId).apply();
	}
}
