/*
 * Shows promotion pages in a full-size WebView inside a vertical LinearLayout. The constructor
 * calls canShow, which may block on a server check, and creates the WebView only if it returns
 * true, so a layout built while promotions are not allowed stays empty. Callers set ids and flags
 * through the setters, then call showPromotionView. That method builds a signed URL from sorted
 * parameters and either opens it in an external viewer or loads it in the WebView after another
 * server check. The crossWall and interstitial flags choose the request type and the version
 * prefix. The public static helpers let other classes read the layout's context and add its
 * parameters.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.AppDriverBaseActivity;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionWebViewClient;
import net.jalnedor.appdriver.sdk.asia.compress.ServerCheckTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDriverPromotionLayout extends LinearLayout{
	/**
	 * Sent as media_id only when the layout is not a cross promotion.
	 */
	private int mediaId;
	private String identifier = "";
	private Context context;

	/**
	 * Setting either this flag or interstitial makes isCrossPromoAdvertisement true.
	 */
	private boolean crossWall = false;
	private boolean interstitial = false;
	/**
	 * Sent as "orientation" only for cross promotions, and stays null until set.
	 */
	private String orientationVal = null;
	/**
	 * Replaces media_id in the query for cross promotions.
	 */
	private int crossMediaId = 0;

	//optional
	private String itemIdentifier = "";
	/**
	 * The four item parameters are sent only when itemIdentifier is non-empty and this price is
	 * above 0.
	 */
	private int itemPrice = 0;
	private String itemName = "";
	private String itemImage = "";
	/**
	 * 0 means no campaign. setCampaignId and setPromotionId both write this field, and the last
	 * call wins.
	 */
	private int campaignId = 0;
	private boolean clickCampaign = false;

	/**
	 * Stays null when canShow was false at construction, and showPromotionView then does nothing.
	 */
	private WebView webView;

	public boolean getClickCampaign() {
		return clickCampaign;
	}

	public final void setClickCampaign(boolean clickCampaign) {
		this.clickCampaign = clickCampaign;
	}

	/**
	 * Returns null for a layout whose init skipped setup.
	 */
	public static Context getLayoutContext(AppDriverPromotionLayout instance) {
		return instance.context;
	}

	public AppDriverPromotionLayout(Context context) {
		super(context);
		init(context);
	}
	public AppDriverPromotionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public int getCrossMediaId() {
		return crossMediaId;
	}

	public String getISOrientationVal() {
		return orientationVal;
	}

	/**
	 * Builds the signed promotion URL for the given request type.
	 */
	private String buildPromotionUrl(String type) {
		// A TreeMap keeps keys sorted, so the query AppDriverUtil.buildSignedQuery builds from them
		// does not depend on insertion order.
		SortedMap<String, String> params = new TreeMap<String, String>();

		AppDriverPromotionLayout.addMediaParamsTo(this, params);
		AppDriverPromotionLayout.addUserParamsTo(this, params);

		params.put("model", Build.MODEL);
		params.put("system", Build.VERSION.RELEASE);
		params.put("sdk", "1.0.3");
		params.put("app", AppDriverConfig.packageName);

		// Example: itemIdentifier "gem" with itemPrice 0 sends no item parameters.
		if (!(0 == itemIdentifier.length() || 0 >= itemPrice)) {
			params.put("ITEM_IDENTIFIER".toLowerCase(), itemIdentifier);
			params.put("ITEM_PRICE".toLowerCase(), String.valueOf(itemPrice));
			params.put("ITEM_NAME".toLowerCase(), itemName);
			params.put("ITEM_IMAGE".toLowerCase(), itemImage);
		}
		// campaign_id is added for types "i" and "c" and for any cross promotion. With a campaign,
		// "i" becomes "r". Example: with no cross promotion, campaignId 5 and type "i", the query
		// gets campaign_id=5 and the path ends in "3.1." + sitePath + "r?".
		if (0 != campaignId) {
			if (type.equals("i") || type.equals("c") || isCrossPromoAdvertisement()) {
				params.put("CAMPAIGN_ID".toLowerCase(), String.valueOf(campaignId));
				if (type.equals("i")){
					type = "r";
				}
			}
		}
		if (AppDriverConfig.privileged) {
			params.put("privileged", "1");
		}
		if (isCrossPromoAdvertisement()){
			params.put("ORIENTATION".toLowerCase(), getISOrientationVal());
		}
		// Every parameter has to be in the map before this call, because the signature covers the
		// finished map.
		String query = AppDriverUtil.buildSignedQuery(params, AppDriverConfig.siteKey);

		// Type "c" and cross promotions use the "3.0." prefix. All other types use "3.1.".
		if (type.equals("c")){
			return AppDriverUtil.getServerUrl() + "3.0." + AppDriverConfig.sitePath + type + "?" + query;
		} else if (isCrossPromoAdvertisement()) {
			return AppDriverUtil.getServerUrl() + "3.0." + AppDriverConfig.sitePath + type + "?" + query;
		} else {
			return AppDriverUtil.getServerUrl() + "3.1." + AppDriverConfig.sitePath + type + "?" + query;
		}

	}

	/**
	 * Blocks until ServerCheckTask finishes. If the server is unreachable, a short toast is shown.
	 * If the wait is interrupted or the task fails, the error is only logged and nothing loads.
	 */
	private void loadPromotion() {
		ServerCheckTask task = new ServerCheckTask(this);
		task.execute();
		boolean serverReachable;
		try {
			serverReachable = task.get();
			if (serverReachable){
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setJavaScriptEnabled(true);

				String promotionUrl;
				// crossWall is checked first, so it wins when both flags are set.
				if (isCrossWall()) {
					promotionUrl = buildPromotionUrl("xi");
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);

				} else if (isInterstitial()) {
					promotionUrl = buildPromotionUrl("si");
					// A transparent background lets whatever is behind the layout show through
					// around the interstitial page.
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);

				} else {
					promotionUrl = buildPromotionUrl("i");
				}

				AppDriverUtil.logDebug("promotionUrl: ", promotionUrl);
				webView.loadUrl(promotionUrl);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			} else {
				Toast.makeText(context, "connection　failed.", Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException e) {
			AppDriverUtil.logError("AppDriverPromotionLayout", "connection　failed." + e);
		} catch (ExecutionException e) {
			AppDriverUtil.logError("AppDriverPromotionLayout", "connection　failed." + e);
		}
	}

	/**
	 * Runs canShow from the constructor, so creating the view can block the calling thread on the
	 * server check. When it returns false, no child view, context or orientation is set.
	 */
	private void init(Context context) {
		if (canShow()) {
			this.setOrientation(LinearLayout.VERTICAL);
			this.context = context;

			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.setLayoutParams(lp);
			webView = new WebView(context);
			LayoutParams lay = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(webView, lay);
		}
	}

	/**
	 * Adds exactly one of cross_media_id or media_id, depending on isCrossPromoAdvertisement.
	 */
	private void addMediaParams(SortedMap<String, String> params){
		if (isCrossPromoAdvertisement()){
			params.put("CROSS_MEDIA_ID".toLowerCase(), String.valueOf(getCrossMediaId()));
		} else {
			params.put("MEDIA_ID".toLowerCase(), String.valueOf(this.mediaId));
		}
	}

	/**
	 * Finishes the host activity when the context is one of the two known activity types.
	 * Otherwise it removes the children, including the WebView. A layout whose init was skipped
	 * has a null context, which fails both instanceof checks.
	 */
	public static void closeLayout(AppDriverPromotionLayout instance){
		if (instance.context instanceof AppDriverPromotionActivity){
			((AppDriverPromotionActivity) instance.context).finish();
		}else if(instance.context instanceof AppDriverBaseActivity){
			((AppDriverBaseActivity) instance.context).finish();
		}else{
			instance.removeAllViews();
		}
	}

	public static void addMediaParamsTo(AppDriverPromotionLayout instance, SortedMap<String, String> params) {
		instance.addMediaParams(params);
	}

	/**
	 * Sends a GET to the server root with 5-second connect and read timeouts. Only status 200
	 * counts as reachable, and any exception returns false. The finally block shuts down the
	 * connection manager on every path.
	 */
	private static boolean isServerReachable(){
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpGet request = new HttpGet(AppDriverUtil.getServerUrl());
		HttpResponse response;
		try {
			response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200){
				return true;
			} else {
				AppDriverUtil.logError("AppDriverPromotionLayout", "connection　failed. status: " + status);
				return false;
			}
		} catch (ClientProtocolException e) {
			AppDriverUtil.logError("AppDriverPromotionLayout", "connection　failed.", e);
		} catch (IOException e) {
			AppDriverUtil.logError("AppDriverPromotionLayout", "connection　failed.", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * The result does not depend on the instance passed in.
	 */
	public static boolean isLayoutServerReachable(AppDriverPromotionLayout instance){
		return isServerReachable();
	}

	/**
	 * These four user parameters are added to every promotion URL.
	 */
	private void addUserParams(SortedMap<String, String> params) {
		params.put("IDENTIFIER".toLowerCase(), identifier);
		params.put("user", AppDriverConfig.getUser());
		params.put("mac", AppDriverConfig.getMacAddress());
		params.put("androidid", AppDriverConfig.getAndroidId());
	}

	public static void addUserParamsTo(AppDriverPromotionLayout instance, SortedMap<String, String> params) {
		instance.addUserParams(params);
	}

	/**
	 * Returns false when the wait is interrupted or the task throws.
	 */
	private boolean isPromotionAllowed(){
		boolean serverReachable = false;
		ServerCheckTask task = new ServerCheckTask(this);
		task.execute();
		try {
			serverReachable = task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			AppDriverUtil.logDebug("AppDriverPromotionLayout", "InterruptedException " + e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			AppDriverUtil.logDebug("AppDriverPromotionLayout", "ExecutionException " + e);
		}
		return serverReachable;
	}

	/**
	 * A non-null AppDriverConfig.canShowOverride overrides the server check. When it is null,
	 * every call asks the server again.
	 */
	private boolean canShow(){
		if (AppDriverConfig.canShowOverride != null) {
			return AppDriverConfig.canShowOverride.booleanValue();
		} else {
			return isPromotionAllowed();
		}
	}

	/**
	 * True when some installed activity resolves ACTION_VIEW for the parsed URI.
	 */
	public static boolean isUriAvailable(Context context, String uri) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		PackageManager manager = context.getPackageManager();
		return manager.resolveActivity(intent, 0) != null;
	}

	public boolean isCrossPromoAdvertisement(){
		return isCrossWall() || isInterstitial();
	}

	public boolean isCrossWall() {
		return crossWall;
	}

	/**
	 * Scans launcher activities only, so an installed package with no launcher activity gives
	 * false.
	 */
	public boolean isInstalledApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        if (pkgAppsList != null) {
            for (int i = 0; i < pkgAppsList.size(); i++) {
                if (packageName.equals(pkgAppsList.get(i).activityInfo.packageName)) {
                    return true;
                }
            }
        }

        return false;
	}

	public boolean isInterstitial() {
		return interstitial;
	}

	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	public void setCrossMediaId(int crossMediaId) {
		this.crossMediaId = crossMediaId;
	}

	/**
	 * The Boolean is unboxed into a primitive field, so null throws NullPointerException.
	 */
	public void setCrossWall(Boolean crossWall) {
		this.crossWall = crossWall;
	}

	public void setISOrientationVal(String orientaion) {
		this.orientationVal = orientaion;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The same applies here: a null Boolean throws NullPointerException on unboxing.
	 */
	public void setInterstitial(Boolean interstitial) {
		this.interstitial = interstitial;
	}

	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemPrice(int itemPrice) {
		this.itemPrice = itemPrice;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * Writes the same field as setCampaignId.
	 */
	public void setPromotionId(int pid) {
		this.campaignId = pid;
	}

	/**
	 * Click campaigns open the URL in an external viewer instead of the WebView. The layout
	 * becomes visible either way. A layout built while canShow() was false has nothing to show.
	 */
	public void showPromotionView() {
		if (webView != null && canShow()){
			setVisibility(View.VISIBLE);

			if (clickCampaign){
				// With type "c", the URL uses the "3.0." prefix and includes campaign_id when one
				// is set.
				String clickUrl = buildPromotionUrl("c");
				AppDriverUtil.logDebug("clickUrl: ", clickUrl);
				Intent rankIntent = new Intent();
				rankIntent.setAction(Intent.ACTION_VIEW);
				rankIntent.setData(Uri.parse(clickUrl));
				context.startActivity(rankIntent);
			} else {
				// The client is set before loadPromotion so it sees the page load.
				webView.setWebViewClient(new PromotionWebViewClient(this));
				loadPromotion();
			}
		}
	}

	public void showPromotionView(int mediaId,String identifier) {
		// Both ids are stored before showing, so buildPromotionUrl includes them in the query.
		setMediaId(mediaId);
		setIdentifier(identifier);
		showPromotionView();
	}

	public void showPromotionView(Animation anim) {
		showPromotionView();

		// The animation starts even when showPromotionView showed nothing.
		this.startAnimation(anim);
	}
}
