/*
 * Static entry points for the promotion activity class and for option objects. The context
 * argument is not used.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;

public final class AppDriverFactory {
	private AppDriverFactory() {}

	/** The activity that shows the promotion wall. */
	public static Class<?> getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}

	/** An option object, for getActionStatus. */
	public static AppDriverPromotionOption getPromotionOption() {
		return new AppDriverPromotionOption();
	}
}
