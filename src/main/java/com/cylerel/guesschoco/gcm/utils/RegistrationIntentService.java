/*
 * Runs on the IntentService worker thread for each start intent, so the blocking token call stays
 * off the UI thread. The result reaches other code only through the GCM_TOKEN key in the default
 * shared preferences.
 */
package com.cylerel.guesschoco.gcm.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixtavia.chocoquiz.R;

/**
 * Gets the push token for the app's sender id and keeps it in the app's preferences. A failure is
 * logged and leaves no token.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";
	/**
	 * Key under which the token is stored in the default shared preferences. It is public so
	 * readers of those preferences use the same name.
	 */
	public static final String GCM_TOKEN = "gcmToken";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks until the instance-id service answers, which is fine here because
			// onHandleIntent runs on a worker thread; the null extras argument passes no options.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token: " + token);
			sharedPreferences.edit().putString(GCM_TOKEN, token).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			// Removing the key means a token stored by an earlier run does not survive a failed
			// refresh.
			sharedPreferences.edit().remove(GCM_TOKEN).apply();
		}
	}
}
