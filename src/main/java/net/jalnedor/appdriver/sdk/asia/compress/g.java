package net.jalnedor.appdriver.sdk.asia.compress;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

/**
 * The reachability check loadPromotion runs before it loads the promotion.
 */
public class g extends f {
	public g(AppDriverPromotionLayout layout) {
		super(layout, (byte) 0);
	}
}
