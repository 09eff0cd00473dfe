package com.dravavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/*-----------------------------------------------------------------------------
 *
 * DravaVoAd.java
 *
 * Sets up a view to display advertisements on the client's activity. 
 * Assumes that the ad minimum width (300px) is smaller than the width 
 * of the device screen.
 *
 * Example use:
 * protected void onCreate(Bundle savedInstanceState) {
 * 	super.onCreate(savedInstanceState);
 * 	setContentView(R.layout.main);
 *	adControl = new DravaVoAd(this, app_id, Color.BLACK);
 *	adControl.loadAd(this);
 *	setContentView(adControl);
 *	}
 *
 *-----------------------------------------------------------------------------
 */

public class DravaVoAd extends LinearLayout {
	
	// ------------- Members ------------- //
	
	Activity activity;
	WebView webView;
	String appId;
	String adContext;
	String adUrl;
	final String baseUrl = "http://display.adserver.example/ad.php?appId=";
	final String adSizeParam = "&adtype=300x50";
	final String adContextParam = "&context=";
	private static final float AdHeight = 50;
	private static final float AdWidth = 300;
	int borderColor;
	int scaledWidth;
	int scaledHeight;	
	
	// ------------- Constructors ------------- //
	
	 public DravaVoAd(Activity activity, String appId) {
	      super(activity);
	      // init runs before appId is set, because it needs only the activity and colour; the ad
	      // URL is then fixed for this instance.
	      init(activity, 0);
	      this.appId = appId;
	      // With no context, the context parameter is left out of the URL.
	      adContext = new String();
	      adUrl = baseUrl + this.appId + adSizeParam;
	 }
	 
	 public DravaVoAd(Activity activity, String appId, int borderColor) {
	      super(activity);	      
	      init(activity, borderColor);
	      this.appId = appId;
	      adContext = new String();
	      adUrl = baseUrl + this.appId + adSizeParam;
	 }
	 	 
	 public DravaVoAd(Activity activity, String appId, String adContext) {
	      super(activity);
	      init(activity, 0);
	      this.appId = appId;
	      this.adContext = adContext;
	      adUrl = baseUrl + this.appId + adSizeParam + adContextParam + this.adContext;
	 }
	 
	 public DravaVoAd(Activity activity, String appId, String adContext, int borderColor) {
	      super(activity);	      
	      init(activity, borderColor);
	      this.appId = appId;
	      this.adContext = adContext;
	      adUrl = baseUrl + this.appId + adSizeParam + adContextParam + this.adContext;
	 }
	 
	// ------------- Functions ------------- //
	 
	 private void init(Activity activity, int borderColor) {
	     this.activity = activity;
	     this.borderColor = borderColor;
	     Display display = activity.getWindowManager().getDefaultDisplay();
	     int screenWidth = display.getWidth();
	     final float scale = this.getContext().getResources().getDisplayMetrics().density;
	     // Converts the 300x50 dp ad size to pixels, with +0.5 rounding to nearest; at density
	     // 2.0, 300 * 2.0 + 0.5 = 600.5 becomes 600.
	     scaledWidth  = (int) (AdWidth  * scale + 0.5f );
	     scaledHeight = (int) (AdHeight * scale + 0.5f );
	     setMinimumHeight(scaledHeight);
	     setMinimumWidth(screenWidth);
	     // The bar spans the full screen width while the WebView keeps the scaled ad width, so
	     // centre gravity leaves the background colour as side borders.
	     LinearLayout.LayoutParams adControlLayoutParams = new LinearLayout.LayoutParams(screenWidth, scaledHeight);
	     setLayoutParams(adControlLayoutParams);
	     setGravity(Gravity.CENTER_HORIZONTAL);
	 }
	 
	 public void loadAd(Activity activity) {
		 // Clears the previous WebView so repeated loadAd calls replace the ad instead of stacking
		 // views.
		 removeAllViews();
		 webView = new WebView(activity);		 	 
		 WebSettings webSettings = webView.getSettings();
		 webSettings.setJavaScriptEnabled(true);	 
		 webView.setScrollContainer(false);
		 webView.setScrollBarStyle(4);
		 webView.setVerticalScrollBarEnabled(false);
		 webView.setHorizontalScrollBarEnabled(false);
		 ViewGroup.LayoutParams adWebViewLayoutParams = new ViewGroup.LayoutParams(scaledWidth, scaledHeight);
		 webView.setLayoutParams(adWebViewLayoutParams);
		 webView.setWebViewClient(new OutsideWebViewClient());
		 setScrollContainer(false);
		 addView(webView);
		 setBackgroundColor(borderColor);
		 // Links from this ad are started from the activity passed to the most recent loadAd call.
		 this.activity = activity;
		 // build HTML for an iframe to embed in a html file and load into WebView
		 String html = "<html><head></head><body><iframe width=\"" + (int)AdWidth 
				+ "\" height=\"" + (int)AdHeight + "\" src=\"" + adUrl + "\" " 
				+ "frameborder=\"0\" scrolling=\"no\" hspace=\"0\" vspace=\"0\" marginheight=\"0\" marginwidth=\"0\" "
				+ "style=\"overflow:hidden;width:" + (int)AdWidth + "px;height:" + (int)AdHeight + "px;border:none;padding:0;margin:0\">"
				+ "</iframe><body style=\"width:" + (int)AdWidth + "px;height:" + (int)AdHeight + "px;border:0;margin:0;padding:0\"></body></html>";
		webView.loadData(html, "text/html", "utf-8");
	 }
	 
	 /**
	 * This subclass ensures that when a user clicks on the ad or one of the
	 * embedded links, the link is opened in the user's default browser by 
	 * starting a new VIEW Intent instead of loading it in the WebView.
	 */
	private class OutsideWebViewClient extends WebViewClient {			
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the exact ad URL (ignoring case) stays in the WebView; returning true for every
			// other URL keeps the WebView from navigating away from the ad.
			if(url.equalsIgnoreCase(adUrl))
				return false; // don't override url loading if the ad url is being requested
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			activity.startActivity(i);
			return true;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			// A hit-test type above zero means the user touched a link or image, so any resource
			// other than the ad URL loaded at that moment is stopped and opened in the browser.
			if (view.getHitTestResult().getType() > 0 && !url.equalsIgnoreCase(adUrl)) {
				view.stopLoading();
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				activity.startActivity(i);				
			}
		}
	}
}
