/* Stand-in for Facebook SDK 3 (not served here): the logging switches, read by Request. */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> BEHAVIORS = EnumSet.noneOf(LoggingBehavior.class);

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		BEHAVIORS.add(behavior);
	}

	static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return BEHAVIORS.contains(behavior);
	}
}
