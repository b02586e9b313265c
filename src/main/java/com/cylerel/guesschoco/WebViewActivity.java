/*
 * Shows one web page whose title, url, closable flag, exception URL prefixes and additional
 * parameters all come from the intent extras. The page loads with additionalParams appended, and a
 * non-cancelable loading dialog stays up until a page finishes. Links that match an exception
 * prefix leave the WebView for an external app. The closable flag decides whether the close button
 * shows and whether back does anything.
 */
package com.cylerel.guesschoco;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavia.chocoquiz.R;

public class WebViewActivity extends Activity {
	private ProgressDialog loadingDialog;
	private boolean closable = false;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity finishes at once.
		if (extras != null) {
			String url = extras.getString("url");
			final String title = extras.getString("title");
			final String exceptionUrl[] = extras.getStringArray("exceptionUrl");
			final String additionalParams = extras.getString("additionalParams");
			closable = extras.getBoolean("closable");
			
			webView = (WebView)findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
						
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("Loading ....");
						
			ImageView viewBottom = (ImageView)findViewById(R.id.view_bottom);
			
			TextView textTitle = (TextView)findViewById(R.id.text_title);
			textTitle.setText(title);
			
			Button buttonClose = (Button)findViewById(R.id.button_close);
			buttonClose.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					finish();
				}
			});
			
			if(closable){
				viewBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_announce_bottom_close));
				buttonClose.setVisibility(View.VISIBLE);
			}

			webView.setWebViewClient(new WebViewClient(){
				@Override	
				public boolean shouldOverrideUrlLoading(WebView view, String url){				
					Intent intent = new Intent(Intent.ACTION_VIEW);		
		
					for(int i=0; i < exceptionUrl.length; i++){				 
						if(url.startsWith(exceptionUrl[i])){		
							if(url.contains("facebook")){
								intent.setData(Uri.parse(url));
							}
							else{
								intent.setData(Uri.parse(url + additionalParams));
							}
							startActivity(intent);
							return true;
						}			
					}				
			
					super.shouldOverrideUrlLoading(view, url);
					// Returning false lets the WebView load the link itself.
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);		
					// The cache is cleared after every finished page, and the loading dialog
					// closes.
					view.clearCache(true);  
					
					loadingDialog.dismiss();			
				}
			});
			
			loadingDialog.show();
			webView.loadUrl(url + additionalParams);
		} 
		else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {		
		// When the page is not closable, back is ignored. When it is, back steps through WebView
		// history and leaves only from the first page.
		if(closable){
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}  
			loadingDialog.dismiss();	
		}
	}
}
