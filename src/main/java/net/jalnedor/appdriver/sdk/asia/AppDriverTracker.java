/*
 * requestAppDriver writes the static AppDriverConfig fields the rest of the SDK reads. It then
 * sends one signed GET with the app, user and device ids on a new thread, and records success in
 * the SDK's preferences so later calls skip the report.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class AppDriverTracker {
	private AppDriverTracker() {}

	/**
	 * Sets the SDK up for this app and site, then reports the install in the background until
	 * the server has taken one report for this install.
	 */
	public static void requestAppDriver(Activity activity, int siteId, String siteKey) {
		// These writes come first because prefs() reads the context set here, and they happen on
		// every call, even after the install was reported.
		AppDriverConfig.context = activity.getApplicationContext();
		AppDriverConfig.packageName = activity.getPackageName();
		AppDriverConfig.sitePath = siteId + "/";
		AppDriverConfig.siteKey = siteKey;
		final SharedPreferences prefs = AppDriverConfig.prefs();
		if (prefs.getBoolean("installReported", false)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// A TreeMap keeps the keys sorted, so the signed string always has the order
				// androidid, app, mac, sdk, user.
				SortedMap<String, String> params = new TreeMap<String, String>();
				params.put("app", AppDriverConfig.packageName);
				params.put("user", AppDriverConfig.getUser());
				params.put("mac", AppDriverConfig.getMacAddress());
				params.put("androidid", AppDriverConfig.getAndroidId());
				params.put("sdk", "1.0.3");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts of 10000 ms each limit how long the thread can block.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
				try {
					int status = httpClient.execute(new HttpGet(AppDriverUtil.getServerUrl() + "3.1." + AppDriverConfig.sitePath + "ins?" + AppDriverUtil.buildSignedQuery(params, AppDriverConfig.siteKey)))
							.getStatusLine().getStatusCode();
					// Only status 200 sets the flag. Any other status, or an IOException, leaves
					// it unset, so the next requestAppDriver call tries again.
					if (status == 200) {
						prefs.edit().putBoolean("installReported", true).commit();
					} else {
						AppDriverUtil.logError("AppDriverTracker", "install report failed. status: " + status);
					}
				} catch (IOException e) {
					AppDriverUtil.logError("AppDriverTracker", "install report failed.", e);
				}
			}
		}.start();
	}
}
