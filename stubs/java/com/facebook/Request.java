/*
 * Stand-in for Facebook SDK 3 (not served here): Graph requests, answered later on the main looper. A
 * session not open has no valid token (code 190); a POST needs publish_actions (code 200).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET,
				response -> callback.onCompleted(response.getError() == null ? new GraphUser() {} : null, response));
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing and sends nothing over the network, while the SDK's executeAsync returns a
	 * RequestAsyncTask and calls the Graph API.
	 */
	public void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request request : requests) {
				request.callback.onCompleted(request.answer());
			}
		});
	}

	private Response answer() {
		FacebookRequestError error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookRequestError(190, 0, "Error validating access token: the session is not open");
		} else if (method == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			error = new FacebookRequestError(200, 0, "(#200) Requires extended permission: publish_actions");
		}
		// An open session always succeeds, whatever the path or parameters, and the response
		// carries no body.
		Response response = new Response(this, error);
		if (Settings.isLoggingBehaviorEnabled(error == null ? LoggingBehavior.REQUESTS : LoggingBehavior.DEVELOPER_ERRORS)) {
			Log.d("Request", response.toString());
		}
		return response;
	}

	@Override
	public String toString() {
		return method + " " + graphPath + " " + parameters;
	}
}
