/*
 * Static helpers with no state of their own. The tracker builds its request URL with
 * buildSignedQuery, and isInitialized reads the site key held in AppDriverConfig.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.util.Log;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;

/**
 * Server address, signed queries and logging.
 */
public final class AppDriverUtil {
	/**
	 * The server's base URL, ending in "/", from the system property "appdriver.server". Unset, it
	 * is "http:///", which names no host, so every request fails at once as unreachable.
	 */
	public static String getServerUrl() {
		return System.getProperty("appdriver.server", "http:///");
	}

	/**
	 * The query: each pair URL-encoded (UTF-8, form encoding, null as "") in key order, then
	 * "&sig=" and the lowercase hex SHA-256 of that query followed by the site key.
	 */
	public static String buildSignedQuery(SortedMap<String, String> params, String key) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Example: {a="x y", b=null} becomes "a=x+y&b=", with the key order coming from
				// the SortedMap.
				String value = e.getValue() == null ? "" : e.getValue();
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			// The digest covers the encoded query with the site key appended directly, so the key
			// itself never appears in the query.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((query + key).getBytes("UTF-8"));
			// %064x pads the unsigned value to 64 hex digits, keeping any leading zeros of the
			// digest.
			return query + "&sig=" + String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			// UTF-8 and SHA-256 are required in every Java runtime, so this only turns checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/** Whether AppDriverTracker.requestAppDriver has set the SDK up. */
	public static boolean isInitialized() {
		return AppDriverConfig.siteKey != null;
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
