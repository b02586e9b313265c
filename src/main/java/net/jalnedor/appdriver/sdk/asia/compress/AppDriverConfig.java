/*
 * Static mutable state shared by the whole SDK. AppDriverTracker.requestAppDriver must run first,
 * because prefs(), getMacAddress and getAndroidId all use context. Device ids are read on each
 * call; only the user key is stored, in the "appdriver" preferences file.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The SDK's settings, set by AppDriverTracker.requestAppDriver.
 */
public final class AppDriverConfig {
	/** Application context, for the preferences and device ids. */
	public static Context context;
	/** The app's package. */
	public static String packageName;
	/** The site's part of the server path: the site id and "/". */
	public static String sitePath;
	/** The site key that signs each query. */
	public static String siteKey;
	/** Whether requests are sent as privileged. */
	public static boolean privileged;
	/** Overrides the server check of canShow when not null. */
	public static Boolean canShowOverride;

	/** The user key, made once per install and kept in the SDK's preferences. */
	public static synchronized String getUser() {
		SharedPreferences prefs = prefs();
		String user = prefs.getString("user", null);
		// The first call stores a random UUID with commit, and synchronized keeps two threads from
		// making two different users; every later call returns the stored one.
		if (user == null) {
			user = UUID.randomUUID().toString();
			prefs.edit().putString("user", user).commit();
		}
		return user;
	}

	/** The Wi-Fi MAC address. */
	public static String getMacAddress() {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}

	/** The device's ANDROID_ID. */
	public static String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static SharedPreferences prefs() {
		// A private preferences file named "appdriver", separate from the app's default
		// preferences.
		return context.getSharedPreferences("appdriver", Context.MODE_PRIVATE);
	}
}
