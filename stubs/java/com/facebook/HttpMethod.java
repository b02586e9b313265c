/* Stand-in for Facebook SDK 3 (not served here). */
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK's enum also has DELETE, which is missing here.
	 */
	GET, POST
}
