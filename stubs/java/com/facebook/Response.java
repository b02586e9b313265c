/* Stand-in for Facebook SDK 3 (not served here): a Graph API answer. */
package com.facebook;

/**
 * No graph object is carried, unlike the SDK's Response; only the error.
 */
public class Response {
	private final Request request;
	private final FacebookRequestError error;

	Response(Request request, FacebookRequestError error) {
		this.request = request;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + request + ", error: " + (error == null ? null : error.getErrorMessage()) + "}";
	}
}
