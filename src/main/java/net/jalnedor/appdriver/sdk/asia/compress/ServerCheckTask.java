/*
 * Calls AppDriverPromotionLayout.isLayoutServerReachable on the AsyncTask background thread and
 * returns its Boolean; nothing in this class acts on the answer.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

/**
 * Whether the layout's server answers, checked off the UI thread.
 */
public class ServerCheckTask extends AsyncTask<Void, Void, Boolean> {
	private final AppDriverPromotionLayout layout;

	public ServerCheckTask(AppDriverPromotionLayout layout) {
		this.layout = layout;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return AppDriverPromotionLayout.isLayoutServerReachable(layout);
	}
}
