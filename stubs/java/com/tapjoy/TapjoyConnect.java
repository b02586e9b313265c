/*
 * Stand-in for the Tapjoy SDK (not served here): one shared connection keeping the app id, secret
 * key, user id and view notifier it is given. showOffers records the wall for the current user and
 * tells the notifier that the wall opens. Nothing is shown or sent.
 */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TapjoyConnect {
	/** The view type showOffers reports. */
	public static final int OFFER_WALL = 0;
	private static TapjoyConnect instance;

	public final Context context;
	public final String appId;
	public final String secretKey;
	public String userID;
	public TapjoyViewNotifier notifier;
	/** The user of each offer wall shown, in order. */
	public final List<String> offerWalls = new ArrayList<String>();

	private TapjoyConnect(Context context, String appId, String secretKey) {
		this.context = context;
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		this.notifier = notifier;
	}

	public void showOffers() {
		offerWalls.add(userID);
		if (notifier != null) {
			// No close callbacks follow here, while the real SDK calls viewWillClose and
			// viewDidClose when the user closes the wall.
			notifier.viewWillOpen(OFFER_WALL);
			notifier.viewDidOpen(OFFER_WALL);
		}
	}
}
