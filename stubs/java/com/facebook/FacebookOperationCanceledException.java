/* Stand-in for Facebook SDK 3 (not served here): a dialog closed by the user. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
