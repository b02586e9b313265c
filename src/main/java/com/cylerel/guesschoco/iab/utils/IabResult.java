/*
 * Immutable. IabHelper builds every instance through the package-private constructor, and callers
 * branch on isSuccess or getResponse.
 */
package com.cylerel.guesschoco.iab.utils;

/** Outcome of a billing operation: a billing response code (0 is success) and a message. */
public class IabResult {
	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		// The code is appended to the message once, here, so getMessage and toString both show it,
		// e.g. "Purchase failed (response: 7)".
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
