/* Stand-in for Facebook SDK 3 (not served here): a Graph API error. */
package com.facebook;

public class FacebookRequestError {
	private final int code;
	private final int subCode;
	private final String message;

	public FacebookRequestError(int code, int subCode, String message) {
		this.code = code;
		this.subCode = subCode;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public int getSubErrorCode() {
		return subCode;
	}

	public String getErrorMessage() {
		return message;
	}
}
