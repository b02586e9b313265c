/*
 * Opens the offer walls of three ad SDKs, Metaps, AppDriver and Tapjoy, for a user ID given by the
 * caller. The constructor registers with AppDriver and starts Metaps, so those two walls can open
 * right after it. Tapjoy is set up apart: requestTapjoyConnect must run before
 * showTapjoyOfferWall, because that method uses the Tapjoy instance the connect request creates.
 * The Tapjoy view notifier's handlers are all empty.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.content.Intent;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyViewNotifier;

import net.jalnedor.appdriver.sdk.asia.AppDriverFactory;
import net.jalnedor.appdriver.sdk.asia.AppDriverTracker;
import net.metaps.sdk.Factory;

public class OfferWallUtils {
	private final static String metapsAppId = "YOUR_METAPS_APP_ID";
	
	private final static int appDriverSiteId = 739;
	private final static int appDriverMediaId = 263;
	private final static String appDriverSiteKey = "YOUR_APPDRIVER_SITE_KEY";
	private Activity activity;
	
	private TapjoyViewNotifier tapjoyViewNotifier = new TapjoyViewNotifier() {
		@Override
		public void viewWillOpen(int viewType) {
		}

		@Override
		public void viewWillClose(int viewType) {
		}

		@Override
		public void viewDidOpen(int viewType) {
		}

		@Override
		public void viewDidClose(int viewType) {
		}
	};

	public void showMetapsOfferWall(String userID){
		Factory.launchOfferWall(activity, userID, null);
	}
	
	public void showAppDriverOfferWall(String userID){
		// Starts AppDriver's promotion activity, passing the media ID and the user ID as MEDIA_ID
		// and IDENTIFIER extras.
		Intent promotion = new Intent(activity, AppDriverFactory.getPromotionClass(activity));
		promotion.putExtra("MEDIA_ID", appDriverMediaId);
		promotion.putExtra("IDENTIFIER", userID);
		activity.startActivity(promotion);
	}
	
	public void showTapjoyOfferWall(String userID){
		// The user ID is set on the Tapjoy instance before the offers show.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(userID);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	public OfferWallUtils(Activity activity) {
		this.activity = activity;
		// Registers with AppDriver using the site ID and site key, then starts Metaps with its app
		// ID.
		AppDriverTracker.requestAppDriver(activity, appDriverSiteId, appDriverSiteKey);
		
		Factory.initialize(activity, null, metapsAppId, 0);
	}
	
	
	public void requestTapjoyConnect(String tapjoyAppId, String tapjoySecretKey){
		TapjoyConnect.requestTapjoyConnect(activity, tapjoyAppId, tapjoySecretKey);
		// Attaches the empty notifier to the instance made by the connect request.
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(tapjoyViewNotifier);
	}
	
}
