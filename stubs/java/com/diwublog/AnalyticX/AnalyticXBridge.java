/*
 * Stand-in for the AnalyticX bridge (cocos2d-x's Flurry bridge, not served here): it only holds the
 * context that the game's analytics calls use.
 */
package com.diwublog.AnalyticX;

import android.content.Context;

public class AnalyticXBridge {
	public static Context sessionContext = null;
}
