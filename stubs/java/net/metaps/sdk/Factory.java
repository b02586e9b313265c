/*
 * Stand-in for the metaps offer wall SDK (not served here): it keeps what the app hands it (the
 * app id it was set up with, the last wall launched and for whom, the install report runs).
 * Nothing is shown or sent.
 */
package net.metaps.sdk;

import android.app.Activity;

public final class Factory {
	public static Activity activity;
	public static String appId;
	public static Activity wallActivity;
	public static String wallUser;
	public static int installReports;

	private Factory() {}

	public static void initialize(Activity activity, Object receiver, String appId, int mode) {
		Factory.activity = activity;
		Factory.appId = appId;
	}

	public static void launchOfferWall(Activity activity, String userId, Object scenario) {
		wallActivity = activity;
		wallUser = userId;
	}

	public static void runInstallReport() {
		installReports++;
	}
}
