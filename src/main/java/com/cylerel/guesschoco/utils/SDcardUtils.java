/*
 * A single static lookup that returns a writable folder path, preferring external storage.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class SDcardUtils {
	/**
	 * The app's folder on external storage when it is mounted, else the app's internal files folder.
	 */
	public static String getSDcardDir(Activity activity) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = activity.getExternalFilesDir(null);
			// getExternalFilesDir can return null even when storage is mounted; that case also
			// falls back to the internal folder.
			if (dir != null) {
				return dir.getAbsolutePath();
			}
		}
		return activity.getFilesDir().getAbsolutePath();
	}
}
