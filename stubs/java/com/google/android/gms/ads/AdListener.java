/*
 * Stand-in for Google Mobile Ads (Play services is not served here): the ad events a listener gets.
 */
package com.google.android.gms.ads;

/**
 * The SDK's listener also has onAdOpened and onAdLeftApplication, which are missing here.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
