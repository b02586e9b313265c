/* Stand-in for Facebook SDK 3 (not served here): lifecycle helper. No login UI, share dialog or token cache to keep. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}
	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	/**
	 * Does nothing, while the SDK's helper hands the result to the active session and to the
	 * dialog callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {}
	public void onSaveInstanceState(Bundle outState) {}
	public void onDestroy() {}
}
