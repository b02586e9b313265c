/*
 * Manages one AdMob banner and one AdMob interstitial for an activity. The constructor creates a
 * shared listener, loads an interstitial and adds a hidden banner to a full-window overlay pinned
 * to the bottom. The public methods then toggle the banner or show the interstitial on the UI
 * thread. Native code learns the outcome of each show request through
 * onInterstitialAdCloseCallback: false when no ad was loaded, true after a shown one closes. The
 * owning activity forwards resume, pause and destroy.
 */
package com.cylerel.guesschoco.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class AdvertisingUtils {
	// Ad unit
	private static String adMobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	private static String adMobBannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	
	private Activity activity = null;
	
	// Advertisement SDKs
	private AdView adMobBannerAd = null;
	private InterstitialAd adMobInterstitialAd = null;
	private PlayStorePurchaseListener playStorePurchaseListener = null;
	/**
	 * True from show() until onAdClosed, so the shared listener can tell the interstitial's close
	 * from the banner's.
	 */
	private boolean isInterstitialShowing = false;
    private AdListener adMobAdListener;
    
    // Layout
    private RelativeLayout bannerLayout;
    private RelativeLayout.LayoutParams bannerLayoutParams;
	
	public AdvertisingUtils(final Activity activity) {
		this.activity = activity;
		
		bannerLayout = new RelativeLayout(this.activity);
	    bannerLayoutParams = new RelativeLayout.LayoutParams(
	        RelativeLayout.LayoutParams.MATCH_PARENT, // width      
	        RelativeLayout.LayoutParams.WRAP_CONTENT // height   
	    );   
	    // Pins the banner to the bottom edge of the overlay.
	    bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); 
		
	    // The listener must exist before either ad is built, since both ads register it during
	    // setup; the layout fields must be ready before the banner is added.
	    initAdMobListener();
		initAdMobInterstitialAd();
		initAdMobBannerAd();
	}
	
	public void showAdMobInterstitialAd(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// If no interstitial is loaded, a new one is requested and native code is told at
				// once with false, so the game does not wait for a close that will never come.
				if(adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()){
					isInterstitialShowing = true;
					adMobInterstitialAd.show();
				} else{
					requestNewInterstitial();
					onInterstitialAdCloseCallback(false);
				}
			}
		});
	}
	
	public void showAdMobBannerAd(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				adMobBannerAd.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void removeAdMobBannerAd(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				adMobBannerAd.setVisibility(View.GONE);
				// Hiding also requests a fresh banner, so the next show displays a new ad.
				requestNewBanner();
			}
		});
	}
	
	public void resume(){
		if(adMobBannerAd != null){
			adMobBannerAd.resume();
		}
		// Every resume requests another interstitial load.
		requestNewInterstitial();
	}
	
	public void pause(){
		if(adMobBannerAd != null){
			adMobBannerAd.pause();
		}
	}
	
	public void destroy(){
		if(adMobBannerAd != null){
			adMobBannerAd.destroy();
			// Nulling the field lets the null checks in resume and pause skip the destroyed
			// banner.
			adMobBannerAd = null;
		}
	}
	
	private void initAdMobListener(){
		adMobAdListener = new AdListener(){
			public void onAdLoaded(){
				Log.d("adListener", "onAdLoaded");
			}
		
			public void onAdFailedToLoad(int errorCode) {
		        String errorReason = "";
		        // Codes not listed leave the logged reason empty.
		        switch(errorCode) {
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		                errorReason = "Internal error";
		                break;
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		                errorReason = "Invalid request";
		                break;
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		                errorReason = "Network Error";
		                break;
		            case AdRequest.ERROR_CODE_NO_FILL:
		                errorReason = "No fill";
		                break;
		        }
		        Log.d("adListener", "onAdFailedToLoad: " + errorReason);
			}
	        
			// Send callback to cocos2d-x cpp file. The banner closes too, after a tap on it; only the
			// close of a shown interstitial is reported.
			public void onAdClosed() {
				if(isInterstitialShowing){
					isInterstitialShowing = false;
					// The next interstitial is requested before reporting, so one may be ready by
					// the next show call.
					requestNewInterstitial();
					onInterstitialAdCloseCallback(true);
				}
	        }
		};
	}
	
	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitialAd.loadAd(adRequest);
    }
	
	private void requestNewBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBannerAd.loadAd(adRequest);
    }
	
	private void initAdMobInterstitialAd(){
		adMobInterstitialAd = new InterstitialAd(activity);
		adMobInterstitialAd.setAdUnitId(adMobInterstitialUnitId);
		adMobInterstitialAd.setAdListener(adMobAdListener);
		requestNewInterstitial();
	}
	
	private void initAdMobBannerAd(){
		adMobBannerAd = new AdView(activity);
    	adMobBannerAd.setAdUnitId(adMobBannerAdUnitId);
		adMobBannerAd.setAdSize(AdSize.BANNER);
		adMobBannerAd.setAdListener(adMobAdListener);
		adMobBannerAd.setVisibility(View.GONE);
		
		bannerLayout.addView(adMobBannerAd);
		adMobBannerAd.setLayoutParams(bannerLayoutParams);
	    
	    // The overlay covers the whole window on top of the game view, so the bottom-pinned banner
	    // floats over the game.
	    activity.getWindow().addContentView(bannerLayout, new ViewGroup.LayoutParams( 
	        RelativeLayout.LayoutParams.MATCH_PARENT, 
	        RelativeLayout.LayoutParams.MATCH_PARENT)); 
	    requestNewBanner();
	}
	
	private native void onInterstitialAdCloseCallback(boolean showed);
}
