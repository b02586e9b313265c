/*
 * Runs AppDriverPromotionOption.fetchActionStatus on the AsyncTask background thread. No
 * onPostExecute is defined here, so the Integer result is read through get().
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

/**
 * Asks the server for the option's action status off the UI thread.
 */
public class ActionStatusTask extends AsyncTask<Void, Void, Integer> {
	private final AppDriverPromotionOption option;

	public ActionStatusTask(AppDriverPromotionOption option) {
		this.option = option;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return AppDriverPromotionOption.fetchActionStatus(option);
	}
}
