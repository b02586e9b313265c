/*
 * Makes the promotion layout the whole content view and hands it the two intent extras.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.os.Bundle;

import net.jalnedor.appdriver.sdk.asia.compress.AppDriverBaseActivity;

/**
 * Shows the promotion wall for the MEDIA_ID and IDENTIFIER extras.
 */
public class AppDriverPromotionActivity extends AppDriverBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
		setContentView(layout);
		// A missing MEDIA_ID becomes 0 and a missing IDENTIFIER becomes null; both are passed on
		// as they are.
		layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
	}
}
