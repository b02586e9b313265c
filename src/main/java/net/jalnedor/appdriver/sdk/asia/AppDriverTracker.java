package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.compress.j;
import net.jalnedor.appdriver.sdk.asia.compress.p;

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
		j.context = activity.getApplicationContext();
		j.d = activity.getPackageName();
		j.a_3 = siteId + "/";
		j.a_4 = siteKey;
		final SharedPreferences prefs = j.prefs();
		if (prefs.getBoolean("installReported", false)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				SortedMap<String, String> params = new TreeMap<String, String>();
				params.put("app", j.d);
				params.put("user", j.a());
				params.put("mac", j.b());
				params.put("androidid", j.c());
				params.put("sdk", "1.0.3");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
				try {
					int status = httpClient.execute(new HttpGet(p.a() + "3.1." + j.a_3 + "ins?" + p.a(params, j.a_4)))
							.getStatusLine().getStatusCode();
					if (status == 200) {
						prefs.edit().putBoolean("installReported", true).commit();
					} else {
						p.c("AppDriverTracker", "install report failed. status: " + status);
					}
				} catch (IOException e) {
					p.a("AppDriverTracker", "install report failed.", e);
				}
			}
		}.start();
	}
}
