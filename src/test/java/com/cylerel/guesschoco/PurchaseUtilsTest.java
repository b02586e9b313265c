/*
 * Robolectric tests of GameActivity's static purchaseUtils against BillingService, which install()
 * registers as the device's billing service before the activity starts; a test that skips install
 * finds no service. Results are read from NativeGame.calls, the record of callbacks to the native
 * game, cleared before each test. Billing work runs partly on a worker thread's looper, so tests
 * call settle() after each action before asserting. Purchase flows are ended by calling
 * onActivityResult with request code 10001 and a result intent the test builds.
 */
package com.cylerel.guesschoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.cylerel.guesschoco.host.BillingService;
import com.cylerel.guesschoco.host.NativeGame;
import com.cylerel.guesschoco.utils.PurchaseUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilsTest {
	private static final ArrayList<String> SKUS = new ArrayList<String>(Arrays.asList("coin100", "coin500"));
	/**
	 * own() reads productId and purchaseToken from this data, and the result intents reuse it.
	 */
	private static final String JSON = "{\"productId\":\"coin100\",\"purchaseToken\":\"t1\"}";
	/** A signature of the right length (RSA 2048) that the app's key does not verify. */
	private static final String BAD_SIGNATURE = Base64.encodeToString(new byte[256], Base64.NO_WRAP);

	private GameActivity activity;

	@Before
	public void clearCalls() {
		NativeGame.CALLS.clear();
	}

	private static BillingService install() {
		// The binding is registered on the same application the activity binds through, so setup
		// during start-up reaches this service.
		return BillingService.install(RuntimeEnvironment.getApplication());
	}

	private PurchaseUtils start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// settle() lets the setup begun during start-up finish, so purchaseUtils has either
		// succeeded or failed before a test uses it.
		settle();
		return GameActivity.purchaseUtils;
	}

	/** Runs the main looper, waits for the billing worker thread, then runs what it posted. */
	private static void settle() {
		// The main looper runs twice: first for what start-up posted, then for what the worker
		// loopers posted back to it.
		ShadowLooper.idleMainLooper();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// The main looper and loopers of finished threads are skipped.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static List<Object> args(Object... values) {
		return Arrays.asList(values);
	}

	private static ProgressDialog processDialog(PurchaseUtils purchaseUtils) throws Exception {
		// processDialog is private, so it is read by reflection; renaming that field makes these
		// tests fail with NoSuchFieldException.
		Field field = PurchaseUtils.class.getDeclaredField("processDialog");
		field.setAccessible(true);
		return (ProgressDialog) field.get(purchaseUtils);
	}

	@Test
	public void setUpThenQueryFinishesWhenNothingOwned() {
		install();
		start().queryInventory(SKUS);
		settle();
		// No toast shows that setup succeeded. With nothing owned, the query ends in exactly one
		// argument-free queryInventoryFinish and no validatePurchase.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(args()), NativeGame.calls("queryInventoryFinish"));
		assertTrue(NativeGame.calls("validatePurchase").isEmpty());
	}

	@Test
	public void noBillingServiceToastsAndQueryOnlyRetriesSetup() {
		PurchaseUtils purchaseUtils = start();
		// Without install() the bind finds no service and this toast shows at start. A later query
		// only retries setup, which toasts once more and never reports finish.
		assertEquals("您的裝置無法儲值，請改用FB版", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		purchaseUtils.queryInventory(SKUS);
		settle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(NativeGame.calls("queryInventoryFinish").isEmpty());
	}

	@Test
	public void ownedItemWithBadSignatureNeverReachesValidatePurchase() throws Exception {
		install().own(JSON, BAD_SIGNATURE);
		start().queryInventory(SKUS);
		settle();
		// The owned item fails the signature check, so the query stops without validating or
		// finishing.
		assertTrue(NativeGame.calls("validatePurchase").isEmpty());
		assertTrue(NativeGame.calls("queryInventoryFinish").isEmpty());
	}

	@Test
	public void purchaseBackedOutReportsResponseCodeAndOnlyOneFlowRuns() {
		install();
		PurchaseUtils purchaseUtils = start();
		purchaseUtils.purchaseInventory(42L, "coin100", 10001);
		// The callbacks below carry 43 and 44, so the id reported for a cancel is the one from the
		// latest call, even when that call only logged. That 44 starts a flow shows the cancel
		// ended the first one.
		purchaseUtils.purchaseInventory(43L, "coin100", 10001); // still running: only logs
		assertTrue(ShadowLog.getLogsForTag("google iab").stream().anyMatch(log -> log.msg.equals("purchase running")));
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		purchaseUtils.purchaseInventory(44L, "coin100", 10001);
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(args(43L, "", "", "", -1005), args(44L, "", "", "", -1005)),
				NativeGame.calls("onGetPurchaseData"));
	}

	@Test
	public void completedPurchaseWithBadSignatureIsRefused() {
		install();
		start().purchaseInventory(7L, "coin100", 10001);
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", JSON)
				.putExtra("INAPP_DATA_SIGNATURE", BAD_SIGNATURE);
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, data);
		// A hand-built OK result with a bad signature reports a code different from the cancel
		// code, with empty strings.
		assertEquals(Arrays.asList(args(7L, "", "", "", -1003)), NativeGame.calls("onGetPurchaseData"));
	}

	@Test
	public void consumeDismissesDialogAndFinishesQuery() throws Exception {
		install();
		PurchaseUtils purchaseUtils = start();
		ProgressDialog dialog = processDialog(purchaseUtils);
		// The dialog is shown by hand so that its dismissal can be seen.
		dialog.show();
		purchaseUtils.consumePurchase(JSON, BAD_SIGNATURE);
		settle();
		assertFalse(dialog.isShowing());
		// Nothing was own()ed here, yet the dialog closes and finish is reported.
		assertEquals(Arrays.asList(args()), NativeGame.calls("queryInventoryFinish"));
	}

	@Test
	public void consumeOfMalformedJsonDoesNeither() throws Exception {
		install();
		PurchaseUtils purchaseUtils = start();
		ProgressDialog dialog = processDialog(purchaseUtils);
		dialog.show();
		purchaseUtils.consumePurchase("{", BAD_SIGNATURE);
		settle();
		// Unparseable data stops consume before either step: the dialog stays up and no finish is
		// reported.
		assertTrue(dialog.isShowing());
		assertTrue(NativeGame.calls("queryInventoryFinish").isEmpty());
	}

	@Test
	public void afterDisposePurchaseOnlyLogsAndQueryRebuildsHelper() {
		install();
		PurchaseUtils purchaseUtils = start();
		purchaseUtils.dispose();
		purchaseUtils.purchaseInventory(5L, "coin100", 10001);
		settle();
		// No intent sender request means no purchase screen was launched.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(NativeGame.calls("onGetPurchaseData").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("google iab").stream()
				.anyMatch(log -> log.msg.equals("Billing was not initialized")));
		purchaseUtils.queryInventory(SKUS); // sets the helper up again
		settle();
		// The first query after dispose only sets the helper up again and reports nothing; this
		// second one gives the single finish.
		purchaseUtils.queryInventory(SKUS);
		settle();
		assertEquals(Arrays.asList(args()), NativeGame.calls("queryInventoryFinish"));
	}
}
