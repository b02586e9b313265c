/*
 * The caller builds one helper and calls startSetup, then waits for its listener before any other
 * call, because the service field stays null until onServiceConnected and service() turns that
 * into a RemoteException. queryInventoryAsync and consumeAsync post to one lazily created
 * HandlerThread, so their jobs run one at a time in call order, and then post the listener call to
 * the main looper. launchPurchaseFlow keeps a single pending request code and listener, which
 * handleActivityResult uses once. dispose unbinds and stops the worker thread.
 */
package com.cylerel.guesschoco.iab.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play Store's in-app billing service (API 3). Queries and consumption run on a
 * background thread and report on the UI thread. A purchase counts as bought only when its data
 * verifies against its signature with the app's public key.
 */
public class IabHelper {
	/**
	 * Success code, package-private so that IabResult.isSuccess compares against it. The negative
	 * codes below mark failures detected in this class, such as a RemoteException or a bad
	 * signature, rather than codes returned by the service.
	 */
	static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int VERIFICATION_FAILED = -1003;
	private static final int SEND_INTENT_FAILED = -1004;
	private static final int USER_CANCELLED = -1005;
	private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	/**
	 * Billing API version passed on every service call; INAPP limits each call to one-time items
	 * rather than subscriptions.
	 */
	private static final int API = 3;
	private static final String INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String publicKey;
	/**
	 * Worker jobs post their listener calls through this handler, so callers always receive them
	 * on the main thread.
	 */
	private final Handler ui = new Handler(Looper.getMainLooper());
	/**
	 * Created by the first background() call and cleared by dispose, so a helper that never
	 * queries or consumes starts no thread.
	 */
	private Handler worker;
	private boolean debug;
	private String tag = "IabHelper";
	private ServiceConnection connection;
	/**
	 * volatile because the main thread writes it in the connection callbacks and in unbind, while
	 * the worker thread reads it through service().
	 */
	private volatile IInAppBillingService service;
	/**
	 * Set only after the purchase intent has started, and cleared when handleActivityResult
	 * answers or dispose runs. Only one purchase can be pending: a second launch replaces the
	 * first request code and listener.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Uses the application context so the binding does not hold an activity; bindService and
		// unbindService both go through this one context.
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debug = enable;
		this.tag = tag;
	}

	/** Binds the billing service; a repeated call drops the earlier binding first. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		unbind();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		// An empty list means no installed package answers the bind intent. The listener is then
		// called at once with BILLING_UNAVAILABLE and no connection is stored, so a later unbind
		// has nothing to release.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
					"Billing service unavailable on device"));
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// The setup result is the service's own isBillingSupported code, so success
					// means in-app billing at API 3 is available for this package; a binder
					// failure becomes REMOTE_EXCEPTION.
					response = service.isBillingSupported(API, context.getPackageName(), INAPP);
				} catch (RemoteException e) {
					response = REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup of billing v3"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls then fail in service() with a RemoteException. If the system
				// reconnects, onServiceConnected runs again and calls the setup listener a second
				// time.
				service = null;
			}
		};
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/** Owned items only: sku details are not fetched (nothing reads them). */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
			final QueryInventoryFinishedListener listener) {
		background(() -> {
			Inventory inventory = new Inventory();
			// Both the inventory and the result are built on the worker. The listener gets them on
			// the main thread only after every page of owned items has been read.
			IabResult result = queryPurchases(inventory);
			ui.post(() -> listener.onQueryInventoryFinished(result, inventory));
		});
	}

	/**
	 * Pages through owned items: each getPurchases call returns one page and possibly a
	 * continuation token, which is passed back until a bundle has none. Example: with two pages,
	 * the calls pass a null token and then the first page's token, and the loop ends when the
	 * second bundle has no INAPP_CONTINUATION_TOKEN.
	 */
	private IabResult queryPurchases(Inventory inventory) {
		boolean refused = false;
		String token = null;
		try {
			do {
				Bundle owned = service().getPurchases(API, context.getPackageName(), INAPP, token);
				int response = responseCode(owned);
				// A non-OK page ends the whole query, but purchases already added from earlier
				// pages stay in the inventory the listener receives.
				if (response != OK) {
					return new IabResult(response, "Error querying owned items");
				}
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel: signatures.get(i) signs data.get(i).
				for (int i = 0; i < data.size(); i++) {
					if (verify(data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(INAPP, data.get(i), signatures.get(i)));
					} else {
						Log.w(tag, "Owned item refused, bad signature: " + data.get(i));
						// A refused item is skipped and the loop goes on, so one bad signature
						// yields VERIFICATION_FAILED together with an inventory of every item that
						// did verify.
						refused = true;
					}
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);
		} catch (RemoteException e) {
			return new IabResult(REMOTE_EXCEPTION, "Querying owned items: " + e);
		} catch (JSONException e) {
			return new IabResult(BAD_RESPONSE, "Bad purchase data: " + e);
		}
		return refused ? new IabResult(VERIFICATION_FAILED, "Signature verification failed")
				: new IabResult(OK, "Inventory refreshed");
	}

	/** Opens the store's purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		IabResult failure;
		try {
			Bundle buy = service().getBuyIntent(API, context.getPackageName(), sku, INAPP,
					developerPayload);
			int response = responseCode(buy);
			if (response == OK) {
				// BUY_INTENT holds the store's PendingIntent. Starting its sender for result makes
				// the store screen return to the activity's onActivityResult with requestCode.
				PendingIntent intent = buy.getParcelable("BUY_INTENT");
				logDebug("Purchase flow for " + sku);
				act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(),
						0, 0, 0);
				// Recorded only after startIntentSenderForResult returns. If sending throws, no
				// listener is left pending and the failure is reported below.
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				return;
			}
			failure = new IabResult(response, "Unable to buy " + sku);
		} catch (RemoteException e) {
			failure = new IabResult(REMOTE_EXCEPTION, "Purchase flow: " + e);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(SEND_INTENT_FAILED, "Purchase flow: " + e);
		}
		// Every failure path reaches this call before returning, with a null purchase; on success
		// the answer comes later from handleActivityResult.
		listener.onIabPurchaseFinished(failure, null);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Results with another request code, or with no purchase pending, are ignored, so the
		// activity can pass every onActivityResult here.
		if (listener == null || requestCode != purchaseRequestCode) {
			return;
		}
		// Cleared before the listener runs, so the same purchase cannot be answered twice and a
		// purchase launched from inside the listener keeps its own listener.
		purchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		// The checks run in order: cancel, missing data, store response, unexpected result code,
		// signature, JSON parse; the first one that fails decides the result. Example: RESULT_OK
		// with RESPONSE_CODE 7 gives a result with code 7, not UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(USER_CANCELLED, "User cancelled");
		} else if (data == null) {
			result = new IabResult(BAD_RESPONSE, "No data in purchase result");
		} else {
			// A missing RESPONSE_CODE counts as OK here, as in every other response.
			int response = responseCode(data.getExtras());
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != OK) {
				result = new IabResult(response, "Purchase failed");
			} else if (resultCode != Activity.RESULT_OK) {
				result = new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode);
			} else if (!verify(json, signature)) {
				result = new IabResult(VERIFICATION_FAILED, "Bad signature for purchase " + json);
			} else {
				try {
					purchase = new Purchase(INAPP, json, signature);
					result = new IabResult(OK, "Purchase successful");
				} catch (JSONException e) {
					result = new IabResult(BAD_RESPONSE, "Bad purchase data: " + e);
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		background(() -> {
			IabResult result = consume(purchase);
			ui.post(() -> listener.onConsumeFinished(purchase, result));
		});
	}

	/**
	 * Uses the token parsed from the purchase JSON, and the service's return code becomes the
	 * result as it is, so 0 means the item was consumed.
	 */
	private IabResult consume(Purchase purchase) {
		try {
			int response = service().consumePurchase(API, context.getPackageName(), purchase.token);
			return new IabResult(response, "Consuming " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(REMOTE_EXCEPTION, "Consuming " + purchase.getSku() + ": " + e);
		}
	}

	/**
	 * After dispose the helper needs startSetup again before billing calls. A later async call
	 * creates a fresh worker thread, and quitSafely lets jobs already queued finish first.
	 */
	public void dispose() {
		unbind();
		purchaseListener = null;
		if (worker != null) {
			worker.getLooper().quitSafely();
			worker = null;
		}
	}

	private void unbind() {
		if (connection != null) {
			// Only a connection this helper made is unbound.
			context.unbindService(connection);
		}
		connection = null;
		service = null;
	}

	/**
	 * Reads the volatile field once, so a disconnect between the check and the use cannot return
	 * null. A missing service becomes a RemoteException, so callers report it as REMOTE_EXCEPTION
	 * through the catch they already have.
	 */
	private IInAppBillingService service() throws RemoteException {
		IInAppBillingService bound = service;
		if (bound == null) {
			throw new RemoteException("billing service not connected");
		}
		return bound;
	}

	/**
	 * All background jobs share one thread and run in the order posted: a consume posted after a
	 * query starts only once the query has finished.
	 */
	private void background(Runnable job) {
		if (worker == null) {
			HandlerThread thread = new HandlerThread("iab");
			thread.start();
			worker = new Handler(thread.getLooper());
		}
		worker.post(job);
	}

	/** The store may send the code as int or long; none means OK. */
	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Number covers both Integer and Long, and intValue narrows a long to an int.
		return code == null ? OK : ((Number) code).intValue();
	}

	/** SHA1withRSA over the purchase data; any bad key, data or signature refuses it. */
	private boolean verify(String data, String signature) {
		try {
			// The key is decoded and parsed on every call. A null data or signature throws inside
			// the try, so it counts as refused.
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// The signed bytes are the UTF-8 encoding of the exact JSON string the store sent, so
			// that string must reach this method unchanged.
			check.update(data.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(tag, "Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
