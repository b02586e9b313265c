/*
 * Stand-in for Google Mobile Ads' banner (Play services is not served here): a plain box of the
 * banner's size that shows its ad unit id once an ad has loaded. No ad is fetched. A tap stands for
 * opening the ad and coming back to the app, which closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId = null;
	private AdListener adListener = null;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setOnClickListener(v -> {
			if (adListener != null) {
				adListener.onAdClosed();
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Without an ad unit id this reports ERROR_CODE_INVALID_REQUEST, where the SDK's loadAd
		// throws IllegalStateException.
		setText(AdRequest.load(adUnitId, adListener) ? "Ad: " + adUnitId : "");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
