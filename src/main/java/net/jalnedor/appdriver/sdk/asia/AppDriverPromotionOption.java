/*
 * Asks the promotion server for an integer action status for one media id and campaign id.
 * getActionStatus stores the ids, waits on a blocking ServerCheckTask, then runs ActionStatusTask
 * and waits for its result. requestActionStatus, reached through the static fetchActionStatus,
 * sends a signed GET to the "la" endpoint and parses the body as an integer. A status of -1 covers
 * an unreachable server, a non-200 reply, I/O errors and a body that is not a number. A reply with
 * no known positive length gives null.
 */
package net.jalnedor.appdriver.sdk.asia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.ActionStatusTask;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.asia.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.asia.compress.ServerCheckTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDriverPromotionOption {
	private int mediaId;
	private int campaignId = 0;

	/**
	 * Package-private, so only code in this package creates instances.
	 */
	AppDriverPromotionOption() {}

	/**
	 * Uses 10-second connect and read timeouts and reads mediaId and campaignId from the fields.
	 * Example: a body of "3" gives 3, and a body of "abc" is logged and gives -1.
	 */
	private Integer requestActionStatus() {
		Integer status = -1;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("MEDIA_ID".toLowerCase(), String.valueOf(mediaId));
		params.put("user", AppDriverConfig.getUser());
		params.put("CAMPAIGN_ID".toLowerCase(), String.valueOf(campaignId));
		params.put("sdk", "1.0.3");
		params.put("app", AppDriverConfig.packageName);

		String query = AppDriverUtil.buildSignedQuery(params, AppDriverConfig.siteKey);
		String actionStatusUrl = AppDriverUtil.getServerUrl() + "3.0." + AppDriverConfig.sitePath + "la?" + query;

		AppDriverUtil.logDebug("actionStatusUrl: ", actionStatusUrl);
		HttpGet request = new HttpGet(actionStatusUrl);
		HttpResponse response;
		try {
			response = httpClient.execute(request);
			int responseStatus = response.getStatusLine().getStatusCode();
			AppDriverUtil.logDebug("action status: ", String.valueOf(responseStatus));
			if (responseStatus != 200) {
				return status;
			}

			// getContentLength is -1 when the length is unknown, so such replies also give null,
			// not -1.
			if (response.getEntity().getContentLength() > 0) {
				InputStream inputStream = response.getEntity().getContent();
				InputStreamReader isr = new InputStreamReader(inputStream);
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String rl;
		        // Lines are joined without separators, so a body of "1\n2" parses as 12.
		        while ((rl = br.readLine()) != null) {
		            sb.append(rl);
		        }
		        String result = sb.toString();
		        try {
					status = Integer.valueOf(result);
				} catch (NumberFormatException e) {
					AppDriverUtil.logError("AppDriverPromotionOption", "getActionStatus", e);
				}
			} else {
				status = null;
			}
		} catch (ClientProtocolException e) {
			AppDriverUtil.logError("AppDriverPromotionOption", "getActionStatus", e);
		} catch (IOException e) {
			AppDriverUtil.logError("AppDriverPromotionOption", "getActionStatus", e);
		} finally {
			// Runs on every path, including early returns and exceptions.
			httpClient.getConnectionManager().shutdown();
		}

		return status;
	}

	/**
	 * Uses whatever ids the last getActionStatus call stored.
	 */
	public static Integer fetchActionStatus(AppDriverPromotionOption instance) {
		return instance.requestActionStatus();
	}

	private boolean checkServerReachable(){
		boolean serverReachable = false;
		// The server check is the same for every caller and uses no layout.
		ServerCheckTask task = new ServerCheckTask(null);
		task.execute();
		try {
			serverReachable = task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			AppDriverUtil.logDebug("AppDriverPromotionOption", "InterruptedException " + e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			AppDriverUtil.logDebug("AppDriverPromotionOption", "ExecutionException " + e);
		}
		return serverReachable;
	}

	/**
	 * The ids are stored first because requestActionStatus reads them from fields. The result
	 * stays -1 when the server is unreachable or AppDriverUtil.isInitialized() is false.
	 */
	public Integer getActionStatus(int mediaId, int campaignId) {
		this.mediaId = mediaId;
		this.campaignId = campaignId;

		Integer status = -1;
		// The && stops early, so isInitialized is checked only after the server answered.
		if (checkServerReachable() && AppDriverUtil.isInitialized()) {
			ActionStatusTask task = new ActionStatusTask(this);
			task.execute();

			try {
				// An interrupted wait or a failed task is logged, and the status stays -1.
				status = task.get();
			} catch (InterruptedException e) {
				AppDriverUtil.logError("AppDriverPromotionOption", "getActionStatus", e);
			} catch (ExecutionException e) {
				AppDriverUtil.logError("AppDriverPromotionOption", "getActionStatus", e);
			}
		}
		return status;
	}
}
