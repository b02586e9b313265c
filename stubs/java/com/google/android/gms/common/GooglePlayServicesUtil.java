/*
 * Stand-in for Google Play services' availability check (Play services is not served here): it
 * looks for the Play services package on the device, and its error dialog is a plain AlertDialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * This stub never returns SERVICE_VERSION_UPDATE_REQUIRED because it compares no versions,
	 * while the real check also compares the installed version with the version the client needs.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
			message = "This app needs Google Play services, which is missing on your device.";
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			message = "This app needs an update of Google Play services.";
			break;
		case ConnectionResult.SERVICE_DISABLED:
			message = "This app needs Google Play services, which is disabled.";
			break;
		default:
			return null;
		}
		// This dialog has only an OK button and ignores requestCode, while the real dialog's
		// button leads to installing, updating or enabling Play services.
		return new AlertDialog.Builder(activity).setTitle("Google Play services")
				.setMessage(message).setPositiveButton(android.R.string.ok, null).create();
	}
}
