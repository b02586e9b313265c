/*
 * Stand-in for Facebook SDK 3 (not served here): feed and requests dialogs, a plain dialog showing what
 * it was given. Share / Send completes it (feed: post_id; requests: request and the typed friend ids as
 * to[0], to[1], ...); closing it otherwise completes it with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {
	private boolean completed;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, final String action, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle(action);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : params.keySet()) {
			TextView line = new TextView(context);
			line.setText(key + ": " + params.getString(key));
			layout.addView(line);
		}
		final boolean requests = action.equals("apprequests");
		final EditText to = new EditText(context);
		to.setId(android.R.id.edit);
		to.setHint("Friend ids, comma-separated");
		if (requests) {
			layout.addView(to);
		}
		Button button = new Button(context);
		button.setId(android.R.id.button1);
		button.setText(requests ? "Send" : "Share");
		button.setOnClickListener(v -> {
			Bundle values = new Bundle();
			if (requests) {
				values.putString("request", newId());
				int i = 0;
				for (String id : to.getText().toString().split(",")) {
					if (!id.trim().isEmpty()) {
						values.putString("to[" + i++ + "]", id.trim());
					}
				}
			} else {
				values.putString("post_id", newId());
			}
			completed = true;
			dismiss();
			listener.onComplete(values, null);
		});
		layout.addView(button);
		setContentView(layout);
		setOnDismissListener(d -> {
			if (!completed) {
				listener.onComplete(null, new FacebookOperationCanceledException("User canceled the " + action + " dialog"));
			}
		});
	}

	private static String newId() {
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
	}

	@SuppressWarnings("unchecked")
	public abstract static class Builder<B extends Builder<B>> {
		private final Context context;
		private final String action;
		private final Bundle params = new Bundle();
		private OnCompleteListener listener;

		Builder(Context context, String action) {
			this.context = context;
			this.action = action;
		}

		B set(String key, String value) {
			params.putString(key, value);
			return (B) this;
		}

		public B setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (B) this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		/**
		 * The session is ignored, so a closed or null session still gives a dialog, while the
		 * SDK's builder takes the app id and token from it and throws FacebookException when it is
		 * not open.
		 */
		public FeedDialogBuilder(Context context, Session session) {
			super(context, "feed");
		}

		public FeedDialogBuilder setName(String name) {
			return set("name", name);
		}

		public FeedDialogBuilder setDescription(String description) {
			return set("description", description);
		}

		public FeedDialogBuilder setLink(String link) {
			return set("link", link);
		}

		public FeedDialogBuilder setPicture(String picture) {
			return set("picture", picture);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session) {
			super(context, "apprequests");
		}

		public RequestsDialogBuilder setMessage(String message) {
			return set("message", message);
		}

		public RequestsDialogBuilder setTitle(String title) {
			return set("title", title);
		}

		public RequestsDialogBuilder setData(String data) {
			return set("data", data);
		}
	}
}
