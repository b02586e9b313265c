/*
 * Stand-in for the Play Store's in-app billing service (API 3; not rebuilt here). It answers
 * unpaid: billing supported, nothing owned, a buy intent whose purchase screen the user backs out
 * of (never completed), consuming what is not owned refused. Only a test's own call to own() gives
 * it an owned item. install() registers it as the phone's billing service under Robolectric.
 */
package com.cylerel.guesschoco.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {
	private static final String PACKAGE = "com.android.vending";
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ALREADY_OWNED = 7, NOT_OWNED = 8;

	private final Application app;
	/** Owned items by sku: purchase data, signature, purchase token. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private BillingService(Application app) {
		this.app = app;
	}

	public static BillingService install(Application app) {
		BillingService service = new BillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage(PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = PACKAGE;
		info.serviceInfo.name = PACKAGE + ".billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, info.serviceInfo.name), service);
		return service;
	}

	/** Test only: the item in this purchase data is now owned, with this signature. */
	public void own(String purchaseData, String signature) throws JSONException {
		JSONObject data = new JSONObject(purchaseData);
		owned.put(data.getString("productId"),
				new String[] {purchaseData, signature, data.getString("purchaseToken")});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only API 3 or later with type "inapp" is supported here; this service refuses
		// subscriptions ("subs") with code 3, while the Play Store reports them supported where it
		// offers them.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// The continuation token is ignored and none is ever returned, so all owned items come in
		// one page; the Play Store may split a long list and return INAPP_CONTINUATION_TOKEN.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> item : owned.entrySet()) {
			skus.add(item.getKey());
			data.add(item.getValue()[0]);
			signatures.add(item.getValue()[1]);
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (owned.containsKey(sku)) {
			return response(ALREADY_OWNED);
		}
		// The purchase screen; the user backs out of it, so it answers RESULT_CANCELED.
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
				.putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.values().removeIf(item -> item[2].equals(purchaseToken)) ? OK : NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
