/*
 * Holds one receiver for CONNECTIVITY_ACTION broadcasts. Each broadcast reads the active network
 * and passes true or false to the native onNetworkStatusChanged, while the enabled flag keeps
 * register and unregister calls paired.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells native code whether the device is connected, on each connectivity change while the
 * receiver is enabled.
 */
public class NetworkStatusChecker {
	private Activity activity;
	/**
	 * Tracks registration so repeated calls with the same value do nothing; unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverEnabled = false;

	private BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network counts as disconnected.
			onNetworkStatusChanged(networkInfo != null && networkInfo.isConnected());
		}
	};

	public NetworkStatusChecker(Activity activity) {
		this.activity = activity;
	}

	public void setNetworkChangedReciverEnanled(boolean enabled) {
		if (enabled == receiverEnabled) {
			return;
		}
		if (enabled) {
			// CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
			// state once.
			activity.registerReceiver(networkChangedReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			activity.unregisterReceiver(networkChangedReceiver);
		}
		receiverEnabled = enabled;
	}

	private native void onNetworkStatusChanged(boolean connected);
}
