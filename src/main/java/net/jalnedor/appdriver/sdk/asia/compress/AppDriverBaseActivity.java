package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;

/**
 * Base of the SDK's own activities; closeLayout finishes one that hosts the promotion layout.
 */
public class AppDriverBaseActivity extends Activity {
}
