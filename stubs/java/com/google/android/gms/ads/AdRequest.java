/*
 * Stand-in for Google Mobile Ads (Play services is not served here): an ad request and its error codes.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Answers the listener later on the main looper, as the real SDK does: a request for an ad unit
	 * fills, one without an ad unit id is invalid. Returns whether it filled.
	 */
	static boolean load(String adUnitId, final AdListener listener) {
		final boolean filled = adUnitId != null && adUnitId.length() > 0;
		if (listener != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (filled) {
						listener.onAdLoaded();
					} else {
						listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
					}
				}
			});
		}
		return filled;
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
