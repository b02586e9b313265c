/*
 * Stand-in for Facebook SDK 3 (not served here): the session. No login UI: it opens when asked, with
 * the permissions asked and a generated token, unless a test has the user back out of it. State changes
 * reach the callbacks later on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session active;
	/** Set by a test: the user backs out of the next login, which then fails as cancelled. */
	public static boolean cancelNextLogin = false;
	private final List<StatusCallback> callbacks = new ArrayList<>();
	private final List<String> permissions = new ArrayList<>();
	private SessionState state = SessionState.CREATED;
	private String token;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = new ArrayList<>();

		public OpenRequest(Activity activity) {}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}

	public Session(Context context) {}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, new ArrayList<>(), callback);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// allowLoginUI is ignored and the session always opens, while the SDK, given false and no
		// cached token, opens nothing and returns null.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback).setPermissions(permissions));
		return session;
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (cancelNextLogin) {
			cancelNextLogin = false;
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
			return;
		}
		permissions.addAll(request.permissions);
		token = UUID.randomUUID().toString().replace("-", "");
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	private void grant(NewPermissionsRequest request) {
		// On a session that is not open the request is dropped silently, where the SDK throws
		// UnsupportedOperationException; on an open one every permission asked is granted without
		// any prompt.
		if (isOpened()) {
			permissions.addAll(request.permissions);
			setState(SessionState.OPENED_TOKEN_UPDATED);
		}
	}

	public void closeAndClearTokenInformation() {
		token = null;
		permissions.clear();
		if (isOpened()) {
			setState(SessionState.CLOSED);
		}
	}

	// No login or permission activity is started here, so no result is ours.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState) {
		setState(newState, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (StatusCallback callback : new ArrayList<>(callbacks)) {
				callback.call(this, newState, exception);
			}
		});
	}
}
