package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

/**
 * Whether the layout's server answers, checked off the UI thread.
 */
public class f extends AsyncTask<Void, Void, Boolean> {
	private final AppDriverPromotionLayout layout;

	public f(AppDriverPromotionLayout layout, byte unused) {
		this.layout = layout;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return AppDriverPromotionLayout.isLayoutServerReachable(layout);
	}
}
