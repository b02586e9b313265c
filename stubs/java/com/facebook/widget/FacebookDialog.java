/* Stand-in for Facebook SDK 3 (not served here): native share dialog callback types. */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {
	public static class PendingCall {}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}
}
