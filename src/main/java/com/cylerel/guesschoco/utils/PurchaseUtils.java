/*
 * Connects one Activity to in-app billing through IabHelper and reports billing results to native
 * methods. The constructor creates the helper and a spinner dialog, then starts setup
 * asynchronously; only a successful setup sets isIabHelperStarted, which queryInventory checks
 * before querying owned items. purchaseInventory stores a native pointer and launches one purchase
 * flow at a time. The purchase listener hands the result to onGetPurchaseData and shows the
 * dialog, which the consumePurchase callback later dismisses. The Activity's results must reach
 * the helper through handleActivityResult.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cylerel.guesschoco.iab.utils.IabHelper;
import com.cylerel.guesschoco.iab.utils.IabResult;
import com.cylerel.guesschoco.iab.utils.Inventory;
import com.cylerel.guesschoco.iab.utils.Purchase;
import com.ixtavia.chocoquiz.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUtils {
	/**
	 * Native handle stored by purchaseInventory and passed back unchanged to onGetPurchaseData; it
	 * stays 0 until the first purchase call.
	 */
	private long functionPointer = 0;
	private Activity activity;
	/**
	 * Shown when a successful purchase is reported and hidden only by dismiss() in the consume
	 * callback.
	 */
	private ProgressDialog processDialog;
	/**
	 * Becomes true only in the setup callback on success; dispose clears it.
	 */
	private boolean isIabHelperStarted = false;
	/**
	 * Keeps purchase flows from overlapping. Both branches of the purchase listener clear it, and
	 * so does dispose.
	 */
	private boolean isPurchaseRunning = false;
	private String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnKnXPQIjUP0gAvCxM9+VMVCcm7znR8L9Exh93BUYNpYToPmIWcANTA7zWBfjNF6LCqyVTO2YTWKj3I3h6k+kMtTSWvDw1DXJiRYKhxicza2to4lN8GXLvlEHmMrseoUHP38O63Bp7nHuV+1mGhKzPrfJgossFE4ejmuTQgjmWhSmxkzzSpJkoAEnBJoUQ3m9SYntGOZw3PBefOCt56YbZgS9fWg3CrrcINLLSHl3tXYDbCF8+zfKrgVRYlHMcevYXCU6dNYTT8yeKspNDdqa4Y+Yc3kNJS/+FPaf4e18FA/15w5tmnE2wzKPfhWU390ts0kq4F9fUj/SdWDrVjPJfwIDAQAB";
	private IabHelper mHelper;
	private String purchaseItemID = "";
	private int requestCode = 0;

	/**
	 * queryInventory replaces this list, and the query listener walks it in order.
	 */
	private ArrayList<String> skuList = new ArrayList<String>();

	public PurchaseUtils(Activity act) {
		activity = act;
		mHelper = new IabHelper(act, base64EncodedPublicKey);

		processDialog = new ProgressDialog(act);
		processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		processDialog.setMessage(act
				.getString(R.string.progressbar_message_processing));
		processDialog.setIndeterminate(true);
		// The back key and outside touches cannot close the dialog.
		processDialog.setCancelable(false);
		processDialog.setCanceledOnTouchOutside(false);

		mHelper.enableDebugLogging(false, "google iab");
		// Setup finishes later. Until then isIabHelperStarted is false, so an early queryInventory
		// call only restarts setup.
		startHelper();
	}

	private void startHelper() {
		// dispose sets the helper to null, so the helper is rebuilt here when setup is restarted.
		if (mHelper == null) {
			mHelper = new IabHelper(activity, base64EncodedPublicKey);
		}

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// On failure the flag stays false, so each later queryInventory call retries setup
				// instead of querying.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("guesschoco",
							"Problem setting up In-app Billing: " + result);
					Toast.makeText(activity, "您的裝置無法儲值，請改用FB版",
							Toast.LENGTH_LONG).show();
				} else if (mHelper == null) {
					Log.d("guesschoco", "mHelper has been disposed");
				} else {
					isIabHelperStarted = true;
				}
			}
		});
	}

	/**
	 * If setup has not finished, this only starts setup again and returns. Nothing queues the
	 * query, so the caller must call again later.
	 */
	public void queryInventory(ArrayList<String> skuList) {
		this.skuList = skuList;

		if (!isIabHelperStarted) {
			startHelper();
		} else {
			// The query is posted to the UI thread, so callers may be on any thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Passing true asks for item details as well as owned purchases.
					mHelper.queryInventoryAsync(true, skuList,
							mQueryFinishedListener);
				}
			});
		}
	}

	public void purchaseInventory(long pointer, String itemID, int reqCode) {
		// The pointer is stored even when the launch is skipped, and it overwrites any earlier
		// one.
		functionPointer = pointer;

		if (mHelper == null) {
			Log.d("google iab", "Billing was not initialized");
		} else if (!isPurchaseRunning) {
			isPurchaseRunning = true;
			// reqCode must match the request code later given to handleActivityResult. The last
			// argument is the developer payload.
			mHelper.launchPurchaseFlow(activity, itemID, reqCode,
					mPurchaseFinishedListener,
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		} else {
			Log.d("google iab", "purchase running");
		}
	}

	/**
	 * Finds the first owned SKU in skuList order, sends its receipt to validatePurchase and stops.
	 * queryInventoryFinish runs only when no SKU is owned. Example: for [a, b, c] with only b
	 * owned, a is skipped and b is validated. With none owned, queryInventoryFinish runs at i ==
	 * 2. On failure, or with an empty list, neither native method is called.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				Log.d("google iab", "failure" + result.getMessage());
				return;
			} else {
				for (int i = 0; i < skuList.size(); i++) {
					Purchase gasPurchase = inventory.getPurchase(skuList
							.get(i));
					if (gasPurchase != null) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("receiptData",
									gasPurchase.getOriginalJson());
							jsonObject.put("signatureData",
									gasPurchase.getSignature());
							jsonObject.put("purchaseItemID",
									gasPurchase.getSku());

							validatePurchase(jsonObject.toString());

							Log.d("JSONObject", jsonObject.toString());
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Reached only after a JSONException, and it ends the loop without calling
						// either native method.
						break;
					} else {
						if (i == skuList.size() - 1) {
							queryInventoryFinish();
						}
					}
				}
			}
		}
	};

	/**
	 * Rebuilds an "inapp" Purchase from the stored JSON and signature, then consumes it on the UI
	 * thread. If the JSON cannot be parsed, the exception is caught, the dialog stays up and
	 * queryInventoryFinish is not called.
	 */
	public void consumePurchase(final String jsonPurchaseInfo,
			final String signature) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mHelper.consumeAsync(
							new Purchase("inapp", jsonPurchaseInfo, signature),
							new IabHelper.OnConsumeFinishedListener() {
								public void onConsumeFinished(Purchase purchase,
										IabResult result) {
									Log.d("google iab",
											"Consumption finished. Purchase: "
													+ purchase + ", result: "
													+ result);

									if (result.isSuccess()) {
										Log.d("google iab",
												"Consumption successful. .");
									} else {
										Log.d("google iab",
												"Error while consuming: "
														+ result);
									}

									// Runs whether consumption succeeded or failed, so native code
									// always gets queryInventoryFinish after a consume attempt.
									processDialog.dismiss();
									queryInventoryFinish();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * After this, purchaseInventory only logs until queryInventory has set up a new helper. A
	 * running purchase flow is dropped with the old one.
	 */
	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		isIabHelperStarted = false;
		isPurchaseRunning = false;
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On failure, empty strings are reported and the billing response code goes in the
		// requestCode slot. On success, 1 is passed. A successful result with a null purchase only
		// clears the running flag.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d("google iab", "Error purchasing: " + result + ", aaabbb, reponse:" + result.getResponse());
				isPurchaseRunning = false;

				onGetPurchaseData(functionPointer, "", "", "",
						result.getResponse());
			} else {
				if (purchase != null) {
					// The dialog stays visible until the consume callback dismisses it.
					processDialog.show();

					onGetPurchaseData(functionPointer, purchase.getOriginalJson(),
							purchase.getSignature(), purchase.getSku(), 1);
				}

				isPurchaseRunning = false;
			}

		}
	};

	/**
	 * The Activity must call this from onActivityResult so the helper can deliver the purchase
	 * result to mPurchaseFinishedListener.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private native void validatePurchase(String payload);

	private native void queryInventoryFinish();

	/**
	 * Static, unlike validatePurchase and queryInventoryFinish, so the native side tells instances
	 * apart by pointer.
	 */
	private static native void onGetPurchaseData(long pointer,
			String jsonPurchaseInfo, String signature, String itemId,
			int requestCode);
}
