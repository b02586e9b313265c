/*
 * Hosts the cocos2d-x game and acts as the Java side of its native bridge. onCreate builds one
 * instance of each util and stores them, and the activity, in static fields. It then starts push
 * registration when Play services are available. The static methods below read those fields, so
 * they need onCreate to have run first. Native code asks for device facts by passing a
 * callbackPtr, and each answer goes back through the matching native on... method with that same
 * pointer.
 */
package com.cylerel.guesschoco;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cylerel.guesschoco.gcm.utils.RegistrationIntentService;
import com.cylerel.guesschoco.iab.utils.IabHelper;
import com.cylerel.guesschoco.utils.AdvertisingUtils;
import com.cylerel.guesschoco.utils.FacebookUtils;
import com.cylerel.guesschoco.utils.GoogleAnalyticsUtils;
import com.cylerel.guesschoco.utils.Installation;
import com.cylerel.guesschoco.utils.NetworkStatusChecker;
import com.cylerel.guesschoco.utils.OfferWallUtils;
import com.cylerel.guesschoco.utils.PurchaseUtils;
import com.cylerel.guesschoco.utils.SDcardUtils;
import com.diwublog.AnalyticX.AnalyticXBridge;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtavia.chocoquiz.R;

import java.util.ArrayList;
import java.util.List;

import net.metaps.sdk.Factory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity{
	
	// Load the library.    
	static {    
		// Loads the game's native library when the class is first loaded, so the native methods
		// here can be bound before anything calls them.
		System.loadLibrary("cocos2dcpp");    
	}    
	
	public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	IabHelper mHelper;
	
	/** Utils **/
	public static AdvertisingUtils advertisingUtils = null;
	public static FacebookUtils fbUtils = null;
	public static PurchaseUtils purchaseUtils = null;
	public static GoogleAnalyticsUtils googleAnalyticsUtils = null;
	public static OfferWallUtils offerWallUtils = null;
	public static NetworkStatusChecker networkStatusChecker = null;
	
	/**
	 * Set in onCreate and read by the static bridge methods that need a Context or the UI thread,
	 * so those must not be called before onCreate.
	 */
	private static Activity activity = null;
    
	@Override  
    protected void onCreate(final Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        AnalyticXBridge.sessionContext = this;
        
        // Init utils
        advertisingUtils = new AdvertisingUtils(this);
        fbUtils = new FacebookUtils(this, null);
        fbUtils.onCreate(savedInstanceState);
        purchaseUtils = new PurchaseUtils(this);
        googleAnalyticsUtils = new GoogleAnalyticsUtils(this);
        offerWallUtils = new OfferWallUtils(this);
        networkStatusChecker = new NetworkStatusChecker(this);
        
        activity = this;
        
        // Add push notification service
    	if(checkPlayServices()){
    		Intent intent = new Intent(this, RegistrationIntentService.class);
    		startService(intent);
    	}
    }
	
	/**
	 * Resolves the SD card directory through SDcardUtils and hands it to native code via
	 * onGetSDcardPath on the calling thread.
	 */
	public static void getSDcardPath(long callbackPtr){
		String sdcardPath = SDcardUtils.getSDcardDir(activity);
		onGetSDcardPath(callbackPtr, sdcardPath);
	}
	
	/**
	 * Sends the Android release string rather than the numeric API level.
	 */
	public static void getSDKVersion(long callbackPtr){
		onGetSDKVersion(callbackPtr, Build.VERSION.RELEASE);
	}
	public static void getDeviceName(long callbackPtr){
		onGetDeviceName(callbackPtr, Build.MODEL);
	}
	
	/**
	 * Walks every installed application, reports true on the first one whose package matches
	 * LINE_PACKAGE_NAME, and reports false if none does.
	 */
	public static void checkLineInstalled(long callbackPtr){
		final PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for(ApplicationInfo app : packages){
			if(app.packageName.equals(LINE_PACKAGE_NAME)){
				onGetLineInstalledResult(callbackPtr, true);
				return;
			}
		}
		
		onGetLineInstalledResult(callbackPtr, false);
	}
	
	/**
	 * Implemented in the native library; each receives back the callbackPtr it was given, so the
	 * native side can match the answer to its request.
	 */
	private static native void onGetSDcardPath(long callbackPtr, String sdcardPath);
	private static native void onGetSDKVersion(long callbackPtr, String sdkVersion);
	private static native void onGetDeviceName(long callbackPtr, String deviceName);
	private static native void onGetLineInstalledResult(long callbackPtr, boolean lineInstalled);
	
	/**
	 * Returns true only when Play services reports SUCCESS. A recoverable error shows the
	 * platform's fix-up dialog, and any other error finishes the activity; both of these return
	 * false.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    boolean result = true;
	    
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            finish();
	        }
	        result = false;
	    }
	    return result;
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil bits, giving an RGB565
		// surface with no alpha and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); // Use 16bits depth buffer
		return glSurfaceView;
	}
	
	/**
	 * These getters hand native code the util instances created in onCreate, typed as Object; each
	 * returns null before onCreate has run.
	 */
	public static Object getAdvertisingUtilsObject(){
		return advertisingUtils;
	}
	
	public static Object getFacebookUtilsObject(){
		return fbUtils;
	}
	
	public static Object getPurchaseUtilsObject(){
		return purchaseUtils;
	}
	
	public static Object getGoogleAnalyticsUtilsObject(){
		return googleAnalyticsUtils;
	}
	
	public static Object getOfferWallUtilsObject(){
		return offerWallUtils;
	}
	
	public static Object getNetworkStatusCheckerObject(){
		return networkStatusChecker;
	}
	
	public static String getUUID(){
		return Installation.id(activity);
	}
	
	/**
	 * Lets native code end the Flurry session outside onStop, using the cocos2d-x context.
	 */
	public static void endFlurrySession(){
		FlurryAgent.onEndSession(getContext());
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Both utils receive every activity result, with no request-code filtering here.
         fbUtils.onActivityResult(requestCode, resultCode, data);
         purchaseUtils.handleActivityResult(requestCode, resultCode, data);
    }
	
	@Override 
	protected void onResume() {
	   super.onResume();
	   advertisingUtils.resume();
	   fbUtils.onResume();
	   // The network change receiver is enabled only between onResume and onPause.
	   networkStatusChecker.setNetworkChangedReciverEnanled(true);
	   
	   Factory.runInstallReport();
	   updateCoinCount();
	}
	

	@Override protected void onPause() {
	    super.onPause();
	    advertisingUtils.pause();
	    fbUtils.onPause();
	    networkStatusChecker.setNetworkChangedReciverEnanled(false);
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    advertisingUtils.destroy();
	    fbUtils.onDestroy();
	    
	    if(purchaseUtils != null){
	    	purchaseUtils.dispose();
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    fbUtils.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onStart(){
		super.onStart();
		
	    // Falls back to an empty version name when the package lookup fails, so Flurry still gets
	    // a value.
	    String versionName = "";
	    try {
	        versionName = this.getPackageManager().getPackageInfo(
	                this.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    FlurryAgent.setVersionName(versionName);
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_api_key));
		
		if(googleAnalyticsUtils != null){
			googleAnalyticsUtils.startEasyTracker();
		}
	}
		
	@Override
	protected void onStop(){
		super.onStop();
		
		FlurryAgent.onEndSession(this);
		
		if(googleAnalyticsUtils != null){
			googleAnalyticsUtils.stopEasyTracker();
		}
	}
    
    private static native void updateCoinCount();
    
    /**
     * runOnUiThread runs the block at once if already on the UI thread and otherwise posts it
     * there. The URL opens in whatever app handles ACTION_VIEW for it.
     */
    public static void openUrl(final String url){
    	activity.runOnUiThread(new Runnable(){
    		public void run(){
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse(url));
    			activity.startActivity(intent);
    		}
    	});
    }
    
    /**
     * Starts WebViewActivity with extras under the keys it reads. The exception list is sent as a
     * String array because that activity reads it with getStringArray.
     */
    public static void openWebView(final String title, final String url, final ArrayList<String> exceptionUrl, 
    		final boolean closable, final String additionalParams){
    	activity.runOnUiThread(new Runnable(){
    		public void run(){
    			Intent intent = new Intent(activity, WebViewActivity.class);
    			intent.putExtra("title", title);
    			intent.putExtra("url", url);
    			intent.putExtra("closable", closable);
    			intent.putExtra("exceptionUrl", exceptionUrl.toArray(new String[exceptionUrl.size()]));
    			intent.putExtra("additionalParams", additionalParams);
    			activity.startActivity(intent);
    		}
    	});
    }
    
    /**
     * Shows a short toast, then puts the text on the system clipboard as plain text under a fixed
     * label.
     */
    public static void copyToClipboard(final String text){
    	activity.runOnUiThread(new Runnable(){
    		public void run(){
    			Toast.makeText(activity, "已複製到剪貼簿", Toast.LENGTH_SHORT).show();
    			
    			ClipboardManager clipboard = (ClipboardManager) 
    					activity.getSystemService(Activity.CLIPBOARD_SERVICE); 
    			ClipData clip = ClipData.newPlainText("Label", text);
    			clipboard.setPrimaryClip(clip);
    		}
    	});
    }
}
