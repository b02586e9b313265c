/*
 * Stand-in for the native game side (library cocos2dcpp, the C++ game, not rebuilt here).
 * Robolectric shadows implement every native method the Java host declares; each call is logged
 * and recorded with its arguments, so that tests and the start can read what the game was told.
 */
package com.cylerel.guesschoco.host;

import android.util.Log;

import com.cylerel.guesschoco.GameActivity;
import com.cylerel.guesschoco.utils.AdvertisingUtils;
import com.cylerel.guesschoco.utils.FacebookUtils;
import com.cylerel.guesschoco.utils.NetworkStatusChecker;
import com.cylerel.guesschoco.utils.PurchaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public final class NativeGame {
	/** Every call in order, each as its name followed by its arguments. */
	public static final List<List<Object>> CALLS = new CopyOnWriteArrayList<List<Object>>();

	private NativeGame() {}

	static void record(String name, Object... args) {
		List<Object> call = new ArrayList<Object>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		Log.i("cocos2dcpp", name + Arrays.toString(args));
		CALLS.add(call);
	}

	/** The arguments of each call of that name, in order. */
	public static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (List<Object> call : CALLS) {
			if (call.get(0).equals(name)) {
				found.add(call.subList(1, call.size()));
			}
		}
		return found;
	}

	@Implements(GameActivity.class)
	public static class GameActivityShadow extends ShadowActivity {
		@Implementation
		protected static void onGetSDcardPath(long callbackPtr, String sdcardPath) {
			record("onGetSDcardPath", callbackPtr, sdcardPath);
		}

		@Implementation
		protected static void onGetSDKVersion(long callbackPtr, String sdkVersion) {
			record("onGetSDKVersion", callbackPtr, sdkVersion);
		}

		@Implementation
		protected static void onGetDeviceName(long callbackPtr, String deviceName) {
			record("onGetDeviceName", callbackPtr, deviceName);
		}

		@Implementation
		protected static void onGetLineInstalledResult(long callbackPtr, boolean lineInstalled) {
			record("onGetLineInstalledResult", callbackPtr, lineInstalled);
		}

		@Implementation
		protected static void updateCoinCount() {
			record("updateCoinCount");
		}
	}

	@Implements(AdvertisingUtils.class)
	public static class AdvertisingUtilsShadow {
		@Implementation
		protected void onInterstitialAdCloseCallback(boolean showed) {
			record("onInterstitialAdCloseCallback", showed);
		}
	}

	@Implements(FacebookUtils.class)
	public static class FacebookUtilsShadow {
		@Implementation
		protected static void onFacebookResult(long callbackPointer, int status, long extraDataPtr) {
			record("onFacebookResult", callbackPointer, status, extraDataPtr);
		}

		@Implementation
		protected static void onGetFacebookToken(long callbackPointer, String facebookToken) {
			record("onGetFacebookToken", callbackPointer, facebookToken);
		}

		@Implementation
		protected static void onGetFacebookUserID(long callbackPointer, String facebookUserId) {
			record("onGetFacebookUserID", callbackPointer, facebookUserId);
		}
	}

	@Implements(PurchaseUtils.class)
	public static class PurchaseUtilsShadow {
		@Implementation
		protected void validatePurchase(String payload) {
			record("validatePurchase", payload);
		}

		@Implementation
		protected void queryInventoryFinish() {
			record("queryInventoryFinish");
		}

		@Implementation
		protected static void onGetPurchaseData(long pointer, String jsonPurchaseInfo,
				String signature, String itemId, int requestCode) {
			record("onGetPurchaseData", pointer, jsonPurchaseInfo, signature, itemId, requestCode);
		}
	}

	@Implements(NetworkStatusChecker.class)
	public static class NetworkStatusCheckerShadow {
		@Implementation
		protected void onNetworkStatusChanged(boolean connected) {
			record("onNetworkStatusChanged", connected);
		}
	}
}
