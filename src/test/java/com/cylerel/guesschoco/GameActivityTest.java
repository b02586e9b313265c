/*
 * Robolectric tests of GameActivity's static bridge methods and of WebViewActivity, each run
 * against a freshly set up activity. Native callbacks are checked through NativeGame.calls, whose
 * argument lists carry the pointer first as a long. The web-view tests take the intent
 * GameActivity started and build the target activity from it, and the network test drives the real
 * receiver through broadcasts and the controller's lifecycle.
 */
package com.cylerel.guesschoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerel.guesschoco.host.Launcher;
import com.cylerel.guesschoco.host.NativeGame;
import com.google.android.gms.ads.AdView;
import com.ixtavia.chocoquiz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start() {
		// Cleared before setup, because setup itself makes native calls, such as the one
		// updateCoinCount, that the tests count.
		NativeGame.CALLS.clear();
		Launcher.installPlayServices();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Arrays.asList equals any List with the same elements in order, so it matches the recorded
	 * argument lists.
	 */
	private static List<Object> args(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void startJoinsUtilsViewsAndCoinCount() {
		// Each getter returns the static field that setup filled, so native code and Java share
		// one instance of each helper.
		assertSame(GameActivity.advertisingUtils, GameActivity.getAdvertisingUtilsObject());
		assertSame(GameActivity.fbUtils, GameActivity.getFacebookUtilsObject());
		assertSame(GameActivity.purchaseUtils, GameActivity.getPurchaseUtilsObject());
		assertSame(GameActivity.googleAnalyticsUtils, GameActivity.getGoogleAnalyticsUtilsObject());
		assertSame(GameActivity.offerWallUtils, GameActivity.getOfferWallUtilsObject());
		assertSame(GameActivity.networkStatusChecker, GameActivity.getNetworkStatusCheckerObject());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Content order: the game surface first, then a RelativeLayout overlay whose first child
		// is the banner AdView.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		RelativeLayout overlay = (RelativeLayout) content.getChildAt(1);
		assertTrue(overlay.getChildAt(0) instanceof AdView);
		// Start-up sends exactly one coin-count update.
		assertEquals(1, NativeGame.calls("updateCoinCount").size());
	}

	@Test
	public void deviceQueriesAnswerOnceWithThePointer() {
		// With storage mounted, pointer 11 gets the external files folder. Pointer 16 runs after
		// the state is set to removed and gets the internal folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameActivity.getSDcardPath(11);
		GameActivity.getSDKVersion(12);
		GameActivity.getDeviceName(13);
		// Pointer 14 runs before the package is installed and answers false; pointer 15 runs after
		// and answers true.
		GameActivity.checkLineInstalled(14);
		PackageInfo line = new PackageInfo();
		line.packageName = GameActivity.LINE_PACKAGE_NAME;
		shadowOf(activity.getPackageManager()).installPackage(line);
		GameActivity.checkLineInstalled(15);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GameActivity.getSDcardPath(16);

		// Each query answers exactly once with its own pointer as a long, and the version and
		// device name must match the Build fields.
		assertEquals(Arrays.asList(args(11L, activity.getExternalFilesDir(null).getAbsolutePath()),
				args(16L, activity.getFilesDir().getAbsolutePath())), NativeGame.calls("onGetSDcardPath"));
		assertEquals(Arrays.asList(args(12L, Build.VERSION.RELEASE)), NativeGame.calls("onGetSDKVersion"));
		assertEquals(Arrays.asList(args(13L, Build.MODEL)), NativeGame.calls("onGetDeviceName"));
		assertEquals(Arrays.asList(args(14L, false), args(15L, true)),
				NativeGame.calls("onGetLineInstalledResult"));
	}

	@Test
	public void uuidLastsUntilAppFilesAreCleared() {
		// The id stays the same across calls and across a second activity. Deleting the files in
		// the app's files folder makes the next call return a different id.
		String id = GameActivity.getUUID();
		assertEquals(id, GameActivity.getUUID());
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(id, GameActivity.getUUID());
		for (File file : activity.getFilesDir().listFiles()) {
			file.delete();
		}
		assertNotEquals(id, GameActivity.getUUID());
	}

	@Test
	public void openUrlAndCopyToClipboard() {
		GameActivity.openUrl("http://example.com/a");
		// openUrl starts an ACTION_VIEW intent from the activity, with the URL as its data.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a", view.getDataString());

		GameActivity.copyToClipboard("CODE42");
		// The toast text must match this string exactly.
		assertEquals("已複製到剪貼簿", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	private WebViewActivity openWebView(boolean closable) {
		// Opens with a title, a page, two exception URL prefixes, the closable flag and a query
		// suffix that the assertions below expect on the page and the shop link but not on the
		// facebook link.
		GameActivity.openWebView("公告", "http://news.test/page", new ArrayList<String>(Arrays.asList(
				"http://www.facebook.com/", "http://shop.test/")), closable, "?uid=7");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Builds WebViewActivity from the started intent, so its extras are exactly what
		// openWebView sent.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void closableWebViewLoadsAndOpensExceptionLinksOutside() {
		WebViewActivity web = openWebView(true);
		WebView webView = web.findViewById(R.id.webview);
		assertEquals("公告", ((TextView) web.findViewById(R.id.text_title)).getText().toString());
		assertEquals("http://news.test/page?uid=7", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.button_close).getVisibility());
		assertTrue(web.findViewById(R.id.view_bottom).getBackground() != null);

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Links matching an exception prefix return true and go to an outside ACTION_VIEW
		// activity; a link matching neither prefix returns false, so the WebView loads it itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.facebook.com/page"));
		assertEquals("http://www.facebook.com/page", shadowOf(web).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.test/item"));
		assertEquals("http://shop.test/item?uid=7", shadowOf(web).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://news.test/next"));

		// A closable page lets back finish the activity.
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void closeButtonFinishes() {
		WebViewActivity web = openWebView(true);
		web.findViewById(R.id.button_close).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void notClosableWebViewIgnoresBackAndNoExtrasFinishes() {
		WebViewActivity web = openWebView(false);
		// Not closable: the close button is gone and back does not finish the activity.
		assertEquals(View.GONE, web.findViewById(R.id.button_close).getVisibility());
		web.onBackPressed();
		assertFalse(web.isFinishing());

		// Started with no extras, WebViewActivity finishes itself during setup.
		assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
	}

	@Test
	public void networkChangesReachGameOnlyWhileResumed() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes the receiver report true; the null network set next
		// makes it report false.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Each broadcast is delivered on the main looper, so idle runs it before the next network
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// After pause the receiver is off, so the third broadcast adds no call and the list holds
		// exactly true, then false.
		controller.pause();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(args(true), args(false)), NativeGame.calls("onNetworkStatusChanged"));
	}
}
