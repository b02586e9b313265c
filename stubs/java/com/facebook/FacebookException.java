/* Stand-in for Facebook SDK 3 (not served here): its error type. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
