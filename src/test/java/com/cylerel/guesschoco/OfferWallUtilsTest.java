/*
 * Robolectric tests that drive GameActivity's static offerWallUtils against an AdServer on the
 * loopback address and read the results back from the SDK classes it calls. A test that needs the
 * network calls server.start() first, which returns the base URL and publishes it as the
 * "appdriver.server" property, so it must come before the call that builds a URL. tearDown stops
 * the server and clears that property after every test, so no base URL carries into the next one.
 * The helpers chain: wall starts the promotion activity from the intent the utils fired, layout
 * takes that activity's first content child, and loaded reads the URL that layout's WebView last
 * loaded.
 */
package com.cylerel.guesschoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylerel.guesschoco.host.AdServer;
import com.tapjoy.TapjoyConnect;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import net.jalnedor.appdriver.sdk.asia.AppDriverFactory;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionWebViewClient;
import net.metaps.sdk.Factory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallUtilsTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own server with an empty
	 * install queue and status map.
	 */
	private final AdServer server = new AdServer();

	@After
	public void tearDown() {
		// stop clears the property and skips the HTTP server when start was never called, so tests
		// without a server still pass through here.
		server.stop();
	}

	private static GameActivity game() {
		// setup() takes the activity through create, start, resume and visible, so all of
		// GameActivity's start-up work has run before the test goes on.
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** showAppDriverOfferWall, then the promotion activity built from the intent it started. */
	private static AppDriverPromotionActivity wall(String user) {
		GameActivity game = game();
		GameActivity.offerWallUtils.showAppDriverOfferWall(user);
		// The wall is not opened directly: the test reads the intent the call recorded and checks
		// its target and extras before building that activity itself.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(AppDriverPromotionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(263, intent.getIntExtra("MEDIA_ID", 0));
		assertEquals(user, intent.getStringExtra("IDENTIFIER"));
		// Building from the same intent lets the activity read MEDIA_ID and IDENTIFIER as it would
		// on a device.
		return Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
	}

	private static AppDriverPromotionLayout layout(Activity activity) {
		// The promotion layout is the first child of the content frame, and its WebView is in turn
		// the layout's first child (see loaded).
		return (AppDriverPromotionLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String loaded(AppDriverPromotionLayout layout) {
		return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
	}

	private static String sha256(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		// %064x pads to 64 hex digits, because BigInteger drops leading zero bytes; a digest that
		// starts with 0x00 would otherwise print as only 62 digits.
		return String.format("%064x", new BigInteger(1, digest));
	}

	@Test
	public void appDriverWallLoadsSignedPromotionUrl() throws Exception {
		// The server starts before wall, so the layout finds it reachable and loads its URL
		// straight away.
		String base = server.start();
		String url = loaded(layout(wall("user 1")));
		assertTrue(url, url.startsWith(base + "3.1.739/i?"));
		// query is everything between ? and &sig=, and the signature is the SHA-256 of that text
		// with the site key appended, so sig must be the last parameter.
		String query = url.substring(url.indexOf('?') + 1, url.indexOf("&sig="));
		// Wrapping query in & lets one check match media_id wherever it stands; the identifier
		// must sit between other parameters, and "user 1" must arrive form-encoded as user+1.
		assertTrue(url, ("&" + query + "&").contains("&media_id=263&") && query.contains("&identifier=user+1&"));
		assertEquals(sha256(query + AppDriverConfig.siteKey), url.substring(url.indexOf("&sig=") + 5));
	}

	@Test
	public void unreachableServerBuildsNothingToShowLater() throws Exception {
		// With no server the layout gets no child at all, and starting the server and calling the
		// no-argument showPromotionView() afterwards still adds none.
		AppDriverPromotionLayout layout = layout(wall("u1"));
		assertEquals(0, layout.getChildCount());
		server.start();
		layout.showPromotionView();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void otherLayoutTypesAndCloseLink() throws Exception {
		String base = server.start();
		AppDriverPromotionActivity wall = wall("u2");
		// Each extra layout is built on the running wall and shown with an explicit media id and
		// user. The flags choose the path: a campaign id alone gives 3.1.739/r, cross wall gives
		// 3.0.739/xi, and interstitial gives 3.0.739/si.
		AppDriverPromotionLayout r = new AppDriverPromotionLayout(wall);
		r.setCampaignId(7);
		r.showPromotionView(263, "u2");
		assertTrue(loaded(r), loaded(r).startsWith(base + "3.1.739/r?") && loaded(r).contains("&campaign_id=7&"));
		AppDriverPromotionLayout xi = new AppDriverPromotionLayout(wall);
		xi.setCrossWall(true);
		xi.setCrossMediaId(9);
		xi.showPromotionView(263, "u2");
		assertTrue(loaded(xi), loaded(xi).startsWith(base + "3.0.739/xi?") && loaded(xi).contains("&cross_media_id=9&"));
		AppDriverPromotionLayout si = new AppDriverPromotionLayout(wall);
		si.setInterstitial(true);
		si.showPromotionView(263, "u2");
		assertTrue(loaded(si), loaded(si).startsWith(base + "3.0.739/si?"));
		AppDriverPromotionLayout c = new AppDriverPromotionLayout(wall);
		c.setClickCampaign(true);
		c.setCampaignId(7);
		c.showPromotionView(263, "u2");
		// A click-campaign layout loads nothing itself; instead it starts an ACTION_VIEW intent
		// for the 3.0.739/c URL, which the wall's shadow records.
		Intent click = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertTrue(click.getDataString().startsWith(base + "3.0.739/c?") && click.getDataString().contains("&campaign_id=7&"));

		// The client comes from the wall's own WebView, not from the layouts built above; giving
		// it CLOSE_URL must finish the activity.
		WebView webView = (WebView) layout(wall).getChildAt(0);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PromotionWebViewClient.CLOSE_URL);
		assertTrue(wall.isFinishing());
	}

	@Test
	public void actionStatusComesFromServer() throws Exception {
		server.start();
		game();
		// The status is put after start-up and before the query, because the server looks statuses
		// up only when the request arrives.
		server.statuses.put(7, 2);
		assertEquals(2, (int) AppDriverFactory.getPromotionOption().getActionStatus(263, 7));
	}

	@Test
	public void actionStatusIsMinusOneWhenUnreachableOrNotSetUp() throws Exception {
		game();
		AppDriverPromotionOption option = AppDriverFactory.getPromotionOption();
		// Before the server starts the answer is -1. Once the server would answer 2 for campaign
		// 7, a null siteKey is enough to give -1 again.
		assertEquals(-1, (int) option.getActionStatus(263, 7));
		server.start();
		server.statuses.put(7, 2);
		AppDriverConfig.siteKey = null;
		assertEquals(-1, (int) option.getActionStatus(263, 7));
	}

	@Test
	public void startReportsInstallOnce() throws Exception {
		server.start();
		GameActivity game = game();
		// poll waits up to 5 seconds because the report arrives on the server's thread; a timeout
		// gives null, and the contains call then throws.
		String report = server.installs.poll(5, TimeUnit.SECONDS);
		assertTrue(report, report.contains("app=" + game.getPackageName() + "&") && report.contains("&sig="));
		// "Once" is checked only as an empty queue right after the first report, so a later
		// duplicate would go unseen.
		assertTrue(server.installs.isEmpty());
	}

	@Test
	public void signedQueryIsKeyOrderedAndEncoded() throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("b", "x y");
		params.put("a", "\u00e9&=");
		// The TreeMap puts a before b even though a was put second. Values are UTF-8
		// percent-escaped with space as +, and the signature hashes the query with the key
		// appended, as in "...b=x+ykey".
		assertEquals("a=%C3%A9%26%3D&b=x+y&sig=" + sha256("a=%C3%A9%26%3D&b=x+ykey"), AppDriverUtil.buildSignedQuery(params, "key"));
	}

	@Test
	public void metapsWallForUser() {
		GameActivity game = game();
		GameActivity.offerWallUtils.showMetapsOfferWall("u4");
		// assertSame requires the very GameActivity built here, not an equal one.
		assertSame(game, Factory.wallActivity);
		assertEquals("u4", Factory.wallUser);
	}

	@Test
	public void tapjoyWallForUserWithNotifier() {
		game();
		// requestTapjoyConnect runs first, and after it the shared instance already holds a
		// notifier; offerWalls then lists each user shown, in order.
		GameActivity.offerWallUtils.requestTapjoyConnect("tj-app", "tj-key");
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertNotNull(tapjoy.notifier);
		GameActivity.offerWallUtils.showTapjoyOfferWall("u5");
		assertEquals(Arrays.asList("u5"), tapjoy.offerWalls);
	}
}
