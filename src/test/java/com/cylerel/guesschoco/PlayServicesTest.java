/*
 * Robolectric tests that read GameActivity's start-up back through shadows, the log and fields on
 * the SDK classes. start() calls Launcher.installPlayServices() before building the activity so
 * the Play services check passes; building without it gives the error dialog instead.
 * NativeGame.CALLS is a static record of calls to the native game, cleared before each test so the
 * callback lists here hold only this test's calls. Ad loads are counted from the "adListener" log,
 * which grows through a test, so tests compare a count taken before an action with one taken
 * after.
 */
package com.cylerel.guesschoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.cylerel.guesschoco.gcm.utils.RegistrationIntentService;
import com.cylerel.guesschoco.host.Launcher;
import com.cylerel.guesschoco.host.NativeGame;
import com.cylerel.guesschoco.utils.GoogleAnalyticsUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Ads, analytics, the Play services check and push registration, from GameActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
	/**
	 * The controller is kept so a test can move the activity through pause, stop, start and
	 * destroy after start().
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void clear() {
		NativeGame.CALLS.clear();
	}

	private void start() {
		Launcher.installPlayServices();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	private static int adLoads() {
		// The main looper is idled first, so ad loads posted to it have run and logged before they
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		int loads = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("adListener")) {
			// Only the exact message onAdLoaded counts; other messages under the tag are ignored.
			loads += item.msg.equals("onAdLoaded") ? 1 : 0;
		}
		return loads;
	}

	@Test
	public void startWithPlayServicesRegistersForPush() {
		start();
		// Robolectric records the registration service without running it, so the test builds the
		// IntentService from that intent and calls handleIntent itself; a GCM token must then be
		// in the default shared preferences.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(RegistrationIntentService.GCM_TOKEN, null));
	}

	@Test
	public void startWithoutPlayServicesShowsErrorDialog() {
		// Without installPlayServices the check fails: a dialog shows, no registration service
		// starts, and the activity stays open instead of finishing.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedService());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void interstitialShowsAndReportsCloseThenReloads() {
		start();
		// Counting first leaves the ad loaded, so show displays it as a dialog; dismissing it
		// brings exactly one more load and one close callback with true.
		int loads = adLoads();
		GameActivity.advertisingUtils.showAdMobInterstitialAd();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		assertEquals(loads + 1, adLoads());
		assertEquals(Arrays.asList(Arrays.asList(true)), NativeGame.calls("onInterstitialAdCloseCallback"));
	}

	@Test
	public void interstitialNotLoadedReportsFalseAndReloads() {
		start();
		adLoads();
		// This first show takes the loaded ad and is never dismissed, so it reports nothing. The
		// second show reports false as the only close callback and starts exactly one load.
		GameActivity.advertisingUtils.showAdMobInterstitialAd();
		int loads = adLoads();
		GameActivity.advertisingUtils.showAdMobInterstitialAd();
		assertEquals(Arrays.asList(Arrays.asList(false)), NativeGame.calls("onInterstitialAdCloseCallback"));
		assertEquals(loads + 1, adLoads());
	}

	@Test
	public void bannerShowsHidesAndIsSkippedAfterDestroy() {
		start();
		// The banner sits in an overlay that is the content frame's second child.
		ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		View banner = overlay.getChildAt(0);
		int loads = adLoads();
		GameActivity.advertisingUtils.showAdMobBannerAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick(); // tapped, then back in the game: the banner closes, no interstitial did
		assertTrue(NativeGame.calls("onInterstitialAdCloseCallback").isEmpty());
		GameActivity.advertisingUtils.removeAdMobBannerAd();
		assertEquals(View.GONE, banner.getVisibility());
		// Between the count taken before showing and now, exactly one load ran.
		assertEquals(loads + 1, adLoads());

		// After destroy, pause and resume must still return without throwing; the test passes if
		// neither call fails.
		controller.pause().stop().destroy();
		GameActivity.advertisingUtils.pause();
		GameActivity.advertisingUtils.resume();
	}

	@Test
	public void flurryAndTrackerFollowStartAndStop() {
		start();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
		assertEquals("1.0", FlurryAgent.versionName);
		// Flurry sessions are keyed by activity, so stop removes exactly this one and start adds
		// it back.
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.sessions.get(activity));
		assertTrue(analytics.startedActivities.contains(activity));

		controller.pause().stop();
		assertFalse(FlurryAgent.sessions.containsKey(activity));
		assertFalse(analytics.startedActivities.contains(activity));

		controller.start();
		assertTrue(FlurryAgent.sessions.containsKey(activity));
		// endFlurrySession is static and ends this activity's session without any lifecycle
		// change.
		GameActivity.endFlurrySession();
		assertFalse(FlurryAgent.sessions.containsKey(activity));
	}

	@Test
	public void eventsAreSentOnlyAfterTrackerStarts() {
		start();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
		// A GoogleAnalyticsUtils built here has no started tracker, so its event records no hit;
		// the activity's own instance does send.
		new GoogleAnalyticsUtils(activity).sendEvent("quiz", "skip", "level", 1);
		assertTrue(analytics.hits.isEmpty());

		GameActivity.googleAnalyticsUtils.sendEvent("quiz", "answer", "level 3", 5);
		// Hits are maps of Measurement Protocol parameters: &tid is the tracking id, and &ec, &ea,
		// &el and &ev are category, action, label and value, where the value 5 arrives as the
		// string "5".
		Map<String, String> hit = analytics.hits.get(0);
		assertEquals("YOUR_GA_TRACKING_ID", hit.get("&tid"));
		assertEquals(Arrays.asList("quiz", "answer", "level 3", "5"),
				Arrays.asList(hit.get("&ec"), hit.get("&ea"), hit.get("&el"), hit.get("&ev")));
	}
}
