package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

/**
 * Whether the server answers, for AppDriverPromotionOption.
 */
public class OptionServerCheckTask extends AsyncTask<Void, Void, Boolean> {
	public OptionServerCheckTask(AppDriverPromotionOption option) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The server check is the same for every caller and uses no layout.
		return AppDriverPromotionLayout.isLayoutServerReachable(null);
	}
}
