/*
 * Robolectric tests that drive FacebookUtils through the instance GameActivity keeps in fbUtils
 * and check what it reports to native code. NativeGame.CALLS records native calls and calls(name)
 * returns their argument lists, so each test clears it and then compares lists. Most calls post
 * work to the main looper, so idle() must run before asserting, while the dialog tests click or
 * cancel the latest dialog.
 */
package com.cylerel.guesschoco;

import static com.cylerel.guesschoco.utils.FacebookUtils.FacebookCallbackCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.cylerel.guesschoco.host.NativeGame;
import com.cylerel.guesschoco.utils.FacebookUtils;
import com.facebook.FacebookRequestError;
import com.facebook.Session;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsTest {
	private GameActivity activity;
	private FacebookUtils fb;

	@Before
	public void setUp() {
		Session.setActiveSession(null); // the static active session outlives the previous test
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Read after setup so each test uses the instance the new activity assigned.
		fb = GameActivity.fbUtils;
		NativeGame.CALLS.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login() {
		fb.loginFacebook(9);
		idle();
	}

	private static List<List<Object>> results() {
		return NativeGame.calls("onFacebookResult");
	}

	/**
	 * Ints are widened to long for ptr and extra, so result(3, STATUS_SUCCESS, 4) equals the
	 * recorded list [3L, STATUS_SUCCESS, 4L].
	 */
	private static List<Object> result(long ptr, int status, long extra) {
		return List.of(ptr, status, extra);
	}

	@Test
	public void loginSendsToken() {
		fb.loginFacebook(7);
		idle();
		String token = fb.getAccessToken();
		// The token from the login is sent once to onGetFacebookToken, paired with the pointer 7
		// as a long.
		assertFalse(token.isEmpty());
		assertEquals(List.of(List.of(7L, token)), NativeGame.calls("onGetFacebookToken"));
	}

	@Test
	public void postPhotoAsksPublishThenPosts() {
		fb.postPhotoToFB(1, "http://img/a.png", "text", "title", 2); // before login: opens the session
		idle();
		assertTrue(Session.getActiveSession().isOpened());
		login(); // open, without publish_actions
		fb.postPhotoToFB(3, "http://img/a.png", "text", "title", 4);
		idle();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// After the publish permission is granted, the post is answered with its own pointer 3 and
		// extra 4 as the latest result.
		assertEquals(result(3, STATUS_SUCCESS, 4), results().get(results().size() - 1));
		// Counts the results so far, so the next check sees only what later calls add.
		int posted = results().size();
		fb.postPhotoToFB(5, "http://img/a.png", "text", "title", 6); // open, with publish_actions
		idle();
		Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(activity, "user_friends"));
		idle(); // a later status change does not post again
		// Exactly one result is added: pointer 5 succeeds, and the permission request that follows
		// adds nothing.
		assertEquals(List.of(result(5, STATUS_SUCCESS, 6)), results().subList(posted, results().size()));
		// Graph error: the session is cleared before the post is answered (code 190)
		fb.postPhotoToFB(7, "http://img/a.png", "text", "title", 8);
		fb.clearSession();
		idle();
		assertEquals(result(7, STATUS_NETWORK_ERROR, 8), results().get(results().size() - 1));
	}

	@Test
	public void cancelledLoginAnswersTheWaitingCaller() {
		// Set again before the second call, because the test expects each call to meet a cancelled
		// login.
		Session.cancelNextLogin = true;
		fb.loginFacebook(7);
		idle();
		Session.cancelNextLogin = true;
		fb.postProgressToFB(1, "http://link", "http://img/a.png", "text", 2);
		idle();
		// A cancelled login answers the token request with an empty string and the post with
		// STATUS_CANCEL, each exactly once.
		assertEquals(List.of(List.of(7L, "")), NativeGame.calls("onGetFacebookToken"));
		assertEquals(List.of(result(1, STATUS_CANCEL, 2)), results());
	}

	@Test
	public void postProgressShareOrClose() {
		login();
		fb.postProgressToFB(1, "http://link", "http://img/a.png", "text", 2);
		// button1 is the positive button: clicking it gives STATUS_SUCCESS, while cancelling the
		// second dialog gives STATUS_CANCEL, and both answers arrive in call order.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		fb.postProgressToFB(3, "http://link", "http://img/a.png", "text", 4);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(List.of(result(1, STATUS_SUCCESS, 2), result(3, STATUS_CANCEL, 4)), results());
	}

	@Test
	public void sendRequestParkedUntilLoginThenSendOrClose() {
		// Not logged in, so the request waits for the login that idle completes before the dialog
		// appears.
		fb.sendRequest(1, 5, "data", "message", "title", 2);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("11, 22,33");
		dialog.findViewById(android.R.id.button1).performClick();
		fb.sendRequest(3, 0, "data", "message", "title", 4);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(List.of(result(1, STATUS_SUCCESS, 2), result(3, STATUS_CANCEL, 4)), results());
		// The typed ids come back trimmed and comma-joined, "11, 22,33" becoming "11,22,33", under
		// the first call's second argument 5; the second call, with 0, adds no user-id call.
		assertEquals(List.of(List.of(5L, "11,22,33")), NativeGame.calls("onGetFacebookUserID"));
	}

	@Test
	public void sessionCheckClearsOnlyOn190And2500() {
		login();
		// Null and code 100 leave the session open and return true.
		assertTrue(fb.checkFacebookSessionAvailiable(null));
		assertTrue(fb.checkFacebookSessionAvailiable(new FacebookRequestError(100, 0, "bad parameter")));
		assertTrue(Session.getActiveSession().isOpened());
		for (int code : new int[] {190, 2500}) {
			// Logs in again each round, since the previous code closed the session.
			login();
			assertFalse(fb.checkFacebookSessionAvailiable(new FacebookRequestError(code, 0, "token gone")));
			assertFalse(Session.getActiveSession().isOpened());
		}
	}

	@Test
	public void activeAppActivatesTheAppId() {
		fb.activeApp("1234567890");
		// The app id should appear under activatedAppId in the AppEventsLogger preferences file.
		assertEquals("1234567890", activity.getSharedPreferences("com.facebook.AppEventsLogger",
				Context.MODE_PRIVATE).getString("activatedAppId", null));
	}
}
