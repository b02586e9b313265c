/*
 * Lets native code log in to Facebook, post a photo or a feed story and send app requests, each
 * answered through a static native method that gets the caller's pointers back. Every public
 * action runs its session work on the UI thread. When no session is open, the action and its
 * arguments stay in currentAction and the static bundle while a session opens;
 * facebookSessionStatusCallback then sends the open session to performAction, which calls the same
 * public method again, or sends a failed login to reportLoginFailure. The host must forward
 * activity results through onActivityResult so login and permission screens can finish and fire
 * that callback.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ixtavia.chocoquiz.R;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps the Facebook session for native callers. Every long pointer passed in is handed back
 * untouched through the native onFacebookResult, onGetFacebookToken or onGetFacebookUserID. When
 * no session is open, an action is parked in currentAction and bundle, then replayed by
 * performAction once the session opens, or answered by reportLoginFailure if the login fails.
 */
public class FacebookUtils extends UiLifecycleHelper{
	/**
	 * Access token from the last successful user-info request; it stays empty until then and
	 * clearSession leaves it as it is.
	 */
	private String facebookToken = "";
	/**
	 * Native callback of the pending login, replaced by each loginFacebook call and read when the
	 * token arrives or the login fails.
	 */
	private long callbackPointer = 0;
	/**
	 * Holds one of the FacebookAction values; NONE means a status change has nothing to replay or
	 * answer.
	 */
	private int currentAction = 0;
	private Activity activity;
	/**
	 * Static, so every instance shares it: it holds only the arguments of the last parked action.
	 * Each action reads back its own key names; sendRequest keeps its extra pointer under
	 * "extraData", the two posts under "extraDataPtr".
	 */
	private static  Bundle bundle;

	/**
	 * Values kept in currentAction that pick the branch in performAction and reportLoginFailure.
	 */
	public static class FacebookAction {
		public static final int NONE = 0;
		public static final int LOGIN = 1;
		public static final int SEND_REQUEST = 2;
		public static final int POST_PROGRESS = 3;
		public static final int POST_PHOTO = 4;
	}

	/**
	 * Status values passed to the native onFacebookResult.
	 */
	public static class FacebookCallbackCode {
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_NETWORK_ERROR = 1;
		public static final int STATUS_CANCEL = 2;
	}

	/**
	 * The status callback given here goes to UiLifecycleHelper; the actions of this class open
	 * sessions with their own facebookSessionStatusCallback.
	 */
	public FacebookUtils(Activity activity,
			Session.StatusCallback statusCallback) {
		super(activity, statusCallback);
		this.activity = activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The active session gets the result first so a pending login or permission request
		// completes and its status callbacks run; it is skipped when no session exists.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode,
					resultCode, data);
		}
		// The helper then handles the results of native share dialogs, which are only logged.
		super.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(
							FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

	public void postPhotoToFB(final long callbackPtr, final String imageUrl, final String description, final String title,
			final long extraDataPtr) {

		// The action and its arguments are stored first; a post made at once clears the action, so
		// only a post still waiting for login or permission is replayed by a later status callback.
		currentAction = FacebookAction.POST_PHOTO;

		// keep the arguments so the action can be retried after login
		bundle = new Bundle();
		bundle.putLong("callbackPtr", callbackPtr);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("description", description);
		bundle.putString("title", title);
		bundle.putLong("extraDataPtr", extraDataPtr);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				
				// Without an open session, login starts with its UI allowed; the stored POST_PHOTO
				// is replayed once the status callback sees the session open, or is answered by
				// reportLoginFailure.
				if (Session.getActiveSession() == null
						|| !Session.getActiveSession().isOpened()) {
					Session.openActiveSession(activity,true,
							facebookSessionStatusCallback);
					return;
				}
				
				// An open session that lacks publish_actions asks for it first. The one-shot
				// callback below runs on the next state change, asks for user_photos read
				// permission, then swaps itself for facebookSessionStatusCallback, so a later
				// change replays the post that is still parked.
				if (checkPublishActionsPermission()) {
					currentAction = FacebookAction.NONE;
					postPhoto(callbackPtr,imageUrl,description, title, extraDataPtr);
				} else {
					Session.NewPermissionsRequest newPermissionRequest = new Session.NewPermissionsRequest(
							activity, "publish_actions");
					// Added before the publish request so it is in place for the state change that
					// request causes.
					session.addCallback(new Session.StatusCallback() {

						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							Session.NewPermissionsRequest newPermissionRequest = new Session.NewPermissionsRequest(
									activity, "user_photos");
							session.requestNewReadPermissions(newPermissionRequest);
							// Removing itself stops later state changes from asking for read
							// permission again.
							session.removeCallback(this);
							session.addCallback(facebookSessionStatusCallback);
						}
					});
					session.requestNewPublishPermissions(newPermissionRequest);
				}
			}
		});
	}

	/**
	 * Sends the image URL as url and the description as message in an asynchronous POST to
	 * /me/photos.
	 */
	private void postPhoto(final long callbackPtr, String imageUrl, String description,String title,final long extraDataPtr) {
		Bundle params = new Bundle();
		params.putString("url", imageUrl);
		params.putString("message", description);

		Request request = new Request(Session.getActiveSession(),
				"/me/photos", params, HttpMethod.POST,
				new Request.Callback() {
					public void onCompleted(Response response) {
						Log.w("facebook", response.toString());

						// Any error in the response, whatever its kind, is reported as
						// STATUS_NETWORK_ERROR; no error is STATUS_SUCCESS.
						if (response.getError() == null) {
							onFacebookResult(callbackPtr,
									FacebookUtils.FacebookCallbackCode.STATUS_SUCCESS,extraDataPtr);
						} else {
							onFacebookResult(callbackPtr,
									FacebookUtils.FacebookCallbackCode.STATUS_NETWORK_ERROR,extraDataPtr);
						}
					}
				});
		request.executeAsync();
	}
	
	public void postProgressToFB(final long callbackPtr, final String link, final String imageUrl, final String description,
			final long extraDataPtr) {
		currentAction = FacebookAction.POST_PROGRESS;

		// keep the arguments so the action can be retried after login
		bundle = new Bundle();
		bundle.putLong("callbackPtr", callbackPtr);
		bundle.putString("link", link);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("description", description);
		bundle.putLong("extraDataPtr", extraDataPtr);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// With an open session the dialog shows at once and the action is cleared;
				// otherwise the session opens and the status callback calls postProgressToFB again
				// with the stored arguments.
				if (Session.getActiveSession() != null
						&& Session.getActiveSession().isOpened()) {
					currentAction = FacebookAction.NONE;
					showFeedDialogBuider(callbackPtr, link, imageUrl, description,
							extraDataPtr);
				} else {
					Session.openActiveSession(activity, true,
							facebookSessionStatusCallback);
				}
			}
		});
	}
	
	private void showFeedDialogBuider(final long callbackPtr,
			String link, String imageUrl, String description,final long extraDataPtr) {

		// The story is named by the app_name string resource; the description, link and picture
		// come from the caller.
		WebDialog.FeedDialogBuilder dialog = new WebDialog.FeedDialogBuilder(
				activity, Session.getActiveSession())
				.setDescription(description)
				.setName(activity.getString(R.string.app_name))
				.setLink(link)
				.setPicture(imageUrl).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// A cancel exception gives STATUS_CANCEL and any other error
						// STATUS_NETWORK_ERROR.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								onFacebookResult(callbackPtr,
										FacebookUtils.FacebookCallbackCode.STATUS_CANCEL,extraDataPtr);
							} else {
								onFacebookResult(callbackPtr,
										FacebookUtils.FacebookCallbackCode.STATUS_NETWORK_ERROR,extraDataPtr);
							}
						} else {
							final String postId = values.getString("post_id");
							// A completion with no post_id is reported as STATUS_CANCEL, the same
							// as a cancel exception.
							if (postId != null) {
								onFacebookResult(callbackPtr,
										FacebookUtils.FacebookCallbackCode.STATUS_SUCCESS,extraDataPtr);
							} else {
								onFacebookResult(callbackPtr,
										FacebookUtils.FacebookCallbackCode.STATUS_CANCEL,extraDataPtr);
							}
						}
					}
				});

		dialog.build().show();
	}

	/**
	 * Shows the web requests dialog when a session is open; unlike the two posting methods, it
	 * parks its action and arguments only when it must open a session first. On success it also
	 * hands the recipient IDs to userIdCallbackPtr.
	 */
	public void sendRequest(final long callbackPtr, final long userIdCallbackPtr,
			final String requestData, final String message, final String title,
			final long extraDataPtr) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (Session.getActiveSession() != null
						&& Session.getActiveSession().isOpened()) {
					WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
							activity, Session.getActiveSession()))
							.setMessage(message)
							.setTitle(title).setData(requestData)
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								public void onComplete(Bundle values,
										FacebookException error) {
									if (error == null) {
										// Get the request ID.
										String requestId = values
												.getString("request");
										// The result bundle's keys are taken as they come; every
										// key but "request" is treated as a recipient.
										Object[] keys = values.keySet().toArray();
										String userIds = "";
										
										// Joins the recipients (every key but "request") in
										// keySet order, separated by commas. For example,
										// request=9, to[0]=1, to[1]=2 gives "1,2".
										for(int i=0; i < keys.length; i++){
											String id = (String) keys[i];
											if(id.equals("request"))
												continue;
											Object value = values.get(id);
											
											if(userIds!="")
												userIds+=",";
											userIds+=value.toString();
										}
										
										// Success needs a request ID; a completed dialog without
										// one counts as cancelled, and then no recipient IDs are
										// sent.
										if (requestId != null) {
											onFacebookResult(callbackPtr,
													FacebookUtils.FacebookCallbackCode.STATUS_SUCCESS, extraDataPtr);
											// A zero userIdCallbackPtr means the caller wants no
											// recipient list; otherwise the joined IDs follow the
											// success result.
											if(userIdCallbackPtr != 0)
												onGetFacebookUserID(userIdCallbackPtr, userIds);
										} else {
											onFacebookResult(callbackPtr,
													FacebookUtils.FacebookCallbackCode.STATUS_CANCEL, extraDataPtr);
										}
									} else {
										if (error instanceof FacebookOperationCanceledException) {
											onFacebookResult(callbackPtr,
													FacebookUtils.FacebookCallbackCode.STATUS_CANCEL, extraDataPtr);
										} else {
											onFacebookResult(callbackPtr,
													FacebookUtils.FacebookCallbackCode.STATUS_NETWORK_ERROR, extraDataPtr);
										}

									}
								}
							}).build();

					requestsDialog.show();
				} else {

					currentAction = FacebookAction.SEND_REQUEST;
					if (Session.getActiveSession() == null)
						Log.d("facebook", "no ActiviteSession");
					else
						Log.d("facebook", "Session is not opened");

					// keep the arguments so the action can be retried after login
					bundle = new Bundle();
					bundle.putLong("callbackPtr", callbackPtr);
					bundle.putLong("userIdCallbackPtr", userIdCallbackPtr);
					bundle.putString("requestData", requestData);
					bundle.putString("message", message);
					bundle.putString("title", title);
					// Stored as "extraData", the key that performAction and reportLoginFailure
					// read for SEND_REQUEST.
					bundle.putLong("extraData", extraDataPtr);

					Session.openActiveSession(activity, true,
							facebookSessionStatusCallback);
				}
			}
		});
	}

	/**
	 * Implemented in native code; gets back the caller's callback and extra-data pointers with a
	 * FacebookCallbackCode status.
	 */
	private native static void onFacebookResult(long callbackPointer,
			int status, long extraDataPtr);

	/**
	 * Starts a new login whose result reaches native code through onGetFacebookToken after the
	 * session opens and the user-info request returns.
	 */
	public void loginFacebook(long callbackPtr) {
		callbackPointer = callbackPtr;

		// Turns on SDK logging of developer errors and requests in the global Settings.
		Settings.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
		Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

		Session session = new Session(activity);
		// Clears the cached token, so the new session cannot open with it.
		session.closeAndClearTokenInformation();
		Session.setActiveSession(session);
		
		// Set before opening so the status callback that the open fires knows to fetch user info.
		currentAction = FacebookAction.LOGIN;

		// A session that is neither opened nor closed opens for read with the three permissions;
		// otherwise openActiveSession opens the active session with the same permissions.
		if (!session.isOpened() && !session.isClosed()) {
			  Session.OpenRequest openRequest = new Session.OpenRequest(activity);
              openRequest.setCallback(facebookSessionStatusCallback);
              openRequest.setPermissions(Arrays.asList("public_profile","email", "user_friends")); 	
              session.openForRead(openRequest);
		} else {
			Session.openActiveSession(activity, true, Arrays.asList("public_profile","email", "user_friends"),
					facebookSessionStatusCallback);
		}
		

	}

	/**
	 * Returns false and clears the session for error code 190 or 2500, which makes the login
	 * callback get an empty token; returns true for no error and for every other code. For
	 * example, code 100 is only logged and gives true.
	 */
	public boolean checkFacebookSessionAvailiable(FacebookRequestError error) {
		if (error != null) {
			Log.i("guesschoco","checkFacebookSessionAvailiable error code="+error.getErrorCode()+", subcode="+error.getSubErrorCode()+", message="+error.getErrorMessage());
			if (error.getErrorCode() == 190 || error.getErrorCode() == 2500) {
				clearSession();
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Does nothing when no session is active.
	 */
	public void clearSession() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	/**
	 * Returns the token kept by the last successful user-info request, or an empty string before
	 * any.
	 */
	public String getAccessToken() {
		return this.facebookToken;
	}

	/**
	 * Runs the app activation for the given app ID on the UI thread.
	 */
	public void activeApp(final String appID) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AppEventsLogger.activateApp(activity, appID);
			}
		});
	}

	/**
	 * Implemented in native code; gets the login callback pointer with the access token, or with
	 * an empty string when login failed.
	 */
	private native static void onGetFacebookToken(long callbackPointer,
			String facebookToken);
	
	/**
	 * Implemented in native code; gets the comma-joined recipient IDs of a sent request.
	 */
	private native static void onGetFacebookUserID(long callbackPointer,
			String facebookUserId);

	// FACEBOOK LOGIC

	private final Session.StatusCallback facebookSessionStatusCallback = new Session.StatusCallback() {

		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {
			// Runs on every state change while the active session is open. Each run may replay the
			// parked action; a failed login answers it instead.
			if (Session.getActiveSession().isOpened())
				performAction(session);
			else if (state == SessionState.CLOSED_LOGIN_FAILED)
				reportLoginFailure(exception);
		}
	};

	/**
	 * Asks for the user's id, name and email in one asynchronous batch; the outcome reaches native
	 * code only as a token.
	 */
	private void getFacebookUserInfo(Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser me, Response response) {
						// The token is stored and sent only if the response passes the session
						// check and a session is still active; otherwise an empty token tells the
						// caller that login failed. callbackPointer comes from the latest
						// loginFacebook call.
						if (checkFacebookSessionAvailiable(response.getError())
								&& Session.getActiveSession() != null) {
							facebookToken = Session.getActiveSession()
									.getAccessToken();
							onGetFacebookToken(callbackPointer, facebookToken);
						} else {
							onGetFacebookToken(callbackPointer, "");
						}
					}
				});
		
		Bundle parameters = new Bundle();
	    // Joins the field names into "id,name,email".
	    parameters.putString("fields", TextUtils.join(",", new String[] {"id", "name", "email"}));
		request.setParameters(parameters);
		
		Request.executeBatchAsync(request);
	}

	private void performAction(Session session) {
		// Each branch calls the public method again with the stored arguments; the key checks skip
		// a replay whose arguments are not in the bundle.
		switch (currentAction) {
		case FacebookAction.LOGIN:
			// The token, not the request, is what tells native code the login worked.
			getFacebookUserInfo(session);
			break;
		case FacebookAction.SEND_REQUEST:
			if (bundle.containsKey("requestData")) {
				sendRequest(bundle.getLong("callbackPtr"), bundle.getLong("userIdCallbackPtr"),
						bundle.getString("requestData"),
						bundle.getString("message"), bundle.getString("title"),
						bundle.getLong("extraData"));
			}
			break;
		
		case FacebookAction.POST_PROGRESS:
			if (bundle.containsKey("link") && bundle.containsKey("imageUrl") && bundle.containsKey("description")) {
				postProgressToFB(bundle.getLong("callbackPtr"), bundle.getString("link"), bundle.getString("imageUrl"), bundle.getString("description"),bundle.getLong("extraDataPtr"));
			}
			break;
			
		case FacebookAction.POST_PHOTO:
			if (bundle.containsKey("imageUrl")) {
				postPhotoToFB(bundle.getLong("callbackPtr"),
						bundle.getString("imageUrl"),
						bundle.getString("description"),
						bundle.getString("title"),
						bundle.getLong("extraDataPtr"));
			}
			break;
		}

		// The reset runs after the replay, so it also clears the action the replayed method has
		// just set. Without it, every later status callback would repeat a login or request.
		currentAction = FacebookAction.NONE;
	}

	/**
	 * Answers the parked action when the login was cancelled or failed: a login with an empty token,
	 * the other actions with STATUS_CANCEL or STATUS_NETWORK_ERROR, mapped as the dialogs map them.
	 */
	private void reportLoginFailure(Exception exception) {
		// A FacebookOperationCanceledException gives STATUS_CANCEL (2); any other exception, and a
		// null one, since instanceof is false for null, gives STATUS_NETWORK_ERROR (1).
		int status = exception instanceof FacebookOperationCanceledException
				? FacebookCallbackCode.STATUS_CANCEL : FacebookCallbackCode.STATUS_NETWORK_ERROR;
		switch (currentAction) {
		case FacebookAction.LOGIN:
			onGetFacebookToken(callbackPointer, "");
			break;
		case FacebookAction.SEND_REQUEST:
			// Reads "extraData", the key sendRequest stored.
			onFacebookResult(bundle.getLong("callbackPtr"), status, bundle.getLong("extraData"));
			break;
		case FacebookAction.POST_PROGRESS:
		case FacebookAction.POST_PHOTO:
			onFacebookResult(bundle.getLong("callbackPtr"), status, bundle.getLong("extraDataPtr"));
			break;
		}
		// Cleared so a later status change does not answer the same action again.
		currentAction = FacebookAction.NONE;
	}

	/**
	 * True only if the active session's permission list contains publish_actions; false when no
	 * session is active.
	 */
	private boolean checkPublishActionsPermission(){
		
	    Session session = Session.getActiveSession();
	    if (session != null){
	        // Check for publish permissions	        
	        List<String> permissions = session.getPermissions();
	        for(String it: permissions){
	        	if("publish_actions".equals(it))
	        		return true;
	        }
	    }
		return false;
	}
	
}
