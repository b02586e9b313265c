/*
 * Attached to the promotion layout's web view, it handles every navigation itself. It uses static
 * helpers on AppDriverPromotionLayout for the context, for closing the layout and for checking for
 * an outside handler.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

/**
 * The promotion web view's client: the close link closes the layout, a link an outside app
 * handles opens there, any other loads in place.
 */
public class PromotionWebViewClient extends WebViewClient {
	/** The link a promotion page uses to close itself. */
	public static final String CLOSE_URL = "appdriver://close";
	private final AppDriverPromotionLayout layout;

	public PromotionWebViewClient(AppDriverPromotionLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context context = AppDriverPromotionLayout.getLayoutContext(layout);
		// Exact string match: a close link with a query or a trailing slash is treated like any
		// other URL.
		if (url.equals(CLOSE_URL)) {
			AppDriverPromotionLayout.closeLayout(layout);
		} else if (AppDriverPromotionLayout.isUriAvailable(context, url)) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			view.loadUrl(url);
		}
		// Returns true in all three cases because this method has already closed, launched or
		// loaded, so the WebView must not also load the URL.
		return true;
	}
}
