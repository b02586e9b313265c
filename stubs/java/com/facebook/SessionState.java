/* Stand-in for Facebook SDK 3 (not served here). */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's CREATED_TOKEN_LOADED and OPENING states are missing here.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
