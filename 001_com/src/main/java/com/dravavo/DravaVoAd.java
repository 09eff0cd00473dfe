package com.dravavo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * Embeds a DravaVo ad inside an Android View to be used inside an Android Activity. 
 *
 */
public class DravaVoAd extends LinearLayout implements LocationListener
{
	private static final int AD_HEIGHT = 50;
	/**
	 * Default ad size in dip. It is scaled to pixels by the display density.
	 */
	private static final int AD_WIDTH = 300;

	String _adUrl = new String();
	private int _refreshInterval;
	private int _width = 0;
	private int _height = 0;
	private ArrayList<String> _contextParameters = new ArrayList<String>();
	
	// Refresh Ad Timer
	Timer _refreshTimer = new Timer();
	
	// Retry Loading Timer
	 Timer _timer = new Timer();

	Activity activity;

	// GPS Location
	private boolean _reportGPS;
	private LocationManager _locationManager;
	double _latitude;
	private double _longitude;
	int _retryCount;
	
	private int _scaledWidth;
	private int _scaledHeight;

	/**
	 * The underlying Android WebView object for the ad
	 */
	WebView webView;

	/**
	 * 2-arg constructor for <code>DravaVoAd</code> using the default ad size.
	 * 
	 * @param activityContext The activity context (i.e. Activity calling this)
	 * @param randomAppID  DravaVoAd assigned application ID
	 */
	public DravaVoAd(Activity activityContext, String randomAppID)  {
		this(activityContext,randomAppID, AD_WIDTH, AD_HEIGHT);
	}
	
	/**
	 * 4-arg constructor for <code>DravaVoAd</code>.
	 * 
	 * @param activityContext The activity context (i.e. Activity calling this)
	 * @param randomAppID  DravaVoAd assigned application ID
	 * @param width The ad width in dip
	 * @param height The ad height in dip
	 */
	public DravaVoAd(Activity activityContext, String randomAppID, int width, int height)  {
		super(activityContext);
		this.activity = activityContext;
		// Get width/height for scaling
		Display display = activityContext.getWindowManager().getDefaultDisplay();
		
		_width = width;
		_height = height;
		
		// Scaling
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 300 dip at density 1.5 is 450.5, which becomes
        // 450 px.
        _scaledWidth  = (int) (width  * scale + 0.5f);
        _scaledHeight = (int) (height * scale + 0.5f);
		
				
		setMinimumHeight(_scaledHeight);
		// The view spans the full display width and centres the narrower WebView inside it.
		setMinimumWidth(display.getWidth());
		setLayoutParams(new LinearLayout.LayoutParams(display.getWidth(), _scaledHeight));
		setGravity(Gravity.CENTER_HORIZONTAL);

		// Add a WebView to the DravaVoAd view.
		removeAllViews();
		webView = new WebView(activityContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollContainer(false);
		webView.setScrollBarStyle(4);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);		
		ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(_scaledWidth, _scaledHeight);
		webView.setLayoutParams(webParams);
		webView.setWebViewClient(new DravaVoWebViewClient(this));
		setScrollContainer(false);
		addView(webView);
		
		// Initialize DravaVoAd Parameters
		this.activity = activityContext;
		_reportGPS = false;

		// Setup GPS Manager
		_locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
		_latitude = 0;
		_longitude = 0;
		// Remaining one-second retries while waiting for a GPS fix; see AdRetryTask.
		_retryCount = 3;

		// Generate Ad url
		_adUrl = "https://ad.oneriotads.com/ad.js#appId=" + randomAppID
								+ "&adtype=" + _width+"x"+_height;

	}

	/**
	 * Append the user defined context parameters to the current URL
	 * @return the encoded context parameters, or an empty string if there are none
	 */
	private String contextParameters()	{
		// If UTF-8 encoding fails, all context keywords are dropped rather than sent unencoded.
		try {
			if(_contextParameters.size() > 0)	{
				String new_url = new String();
				for(String keyword : _contextParameters)	{
					// Each keyword becomes its own parameter, so "Sports" and "Foot ball" give
					// "&context=Sports&context=Foot+ball".
					new_url += "&context=" + URLEncoder.encode(keyword, "UTF-8");
				}
				return new_url;
			}
			else
				return "";
		} catch (UnsupportedEncodingException e)	{
			return "";
		}
	}

	/**
	 * Second resolution, so two calls a second or more apart never produce the same script URL.
	 */
	private String currentDateTimeParameter()	{
		SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yy_HH:mm:ss");
		return "&timestamp=" + sdf.format(new Date());
	}

	/**
	 * If reporting is on but no fix has arrived, this sends "geo/0.0,0.0".
	 */
	private String currentLocationParameter()	{
		// If the current location if enabled report the latitude and longitude
		if (_reportGPS)
			return "&context=geo/" + _latitude + "," + _longitude;
		else
			return "";
	}
	
	/**
	 * Builds the HTML that requests an ad script from the DravaVo ad servers
	 * 
	 * @return The HTML head loading the ad request URL
	 */
	final String buildAdControlURLRequest() {
	
		// _adUrl already ends in "#appId=...&adtype=WxH", so each following part joins it with
		// '&'. The order is location, then context, then timestamp.
		return "<head>" +
			"<script type=\"text/javascript\"" + 
			"src=\"" +
			_adUrl + 
			currentLocationParameter() + 
			contextParameters() + 
        	currentDateTimeParameter()  + 
			"\"></script>" +
			"<style type=\"text/css\">" +
			"body{margin: 0;}" +
			"</style>" +
			"</head>";
	}

	/**
	 * This must run on the UI thread because it touches the WebView.
	 */
	final void retrieveAd() {
		webView.loadData(buildAdControlURLRequest(), "text/html", "utf-8");
		// The interval is in seconds, so 30 schedules a reload every 30000 ms. Zero or a negative
		// value means no refresh.
		if(_refreshInterval > 0)	{
			// The old timer is replaced rather than reused, because a cancelled Timer cannot be
			// scheduled again.
			_refreshTimer.cancel();
			_refreshTimer = new Timer();
			_refreshTimer.scheduleAtFixedRate(new AdRefreshTask(this), (_refreshInterval*1000), (_refreshInterval*1000) );
		}
	}

	/**
	 * Adds additional context parameters to the request sent back to the DravaVo ad server.
	 * 
	 * @param params a context keyword, e.g. Sports, Football
	 */
	public void addContextParameters(String params){
		_contextParameters.add(params);
	}

	/**
	 * Loads an ad. When GPS reporting is enabled and no location is known yet,
	 * the load is retried every second until a location arrives or the retries run out.
	 * 
	 * @param activity The calling activity
	 */
	public void loadAd(Activity activity) {
		// While reporting is on and no fix has arrived, the load is deferred to AdRetryTask
		// instead of happening now.
		if (_reportGPS && _latitude == 0) {
			// Cancels any earlier retry run so that only one is ever active.
			_timer.cancel();
			_timer = new Timer();
			_timer.scheduleAtFixedRate(new AdRetryTask(this), 1000, 1000);
		}
		else
			retrieveAd();
	}

	/**
	 * Stores the location reported by the device
	 *
	 * @param location The location data gathered from the device
	 */
	@Override
	public void onLocationChanged(Location location)	{
		// A single fix is enough. Later ads reuse these coordinates.
		_latitude = location.getLatitude();
		_longitude = location.getLongitude();
		
		// Now that we have our location, stop listening for updates.
		
		_locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider)	{
	}

	@Override
	public void onProviderEnabled(String provider)	{
	}

	@Override
	public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {}

	/**
	 * Takes effect at the next retrieveAd call, not on a refresh that is already scheduled.
	 */
	public void setRefreshInterval(int interval)	{
		_refreshInterval = interval;
	}

	/**
	 * Enables GPS location tracking for this ad (permissions required)
	 *
	 * @param enable Default is false, enable controls if it should report the geolocation to DravaVo
	 */
	public void setReportGPS(boolean enable)	{
		_reportGPS = enable;
		if (enable)
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		else
			_locationManager.removeUpdates(this);
	}

	/**
	 * Stops the timers and the location updates once the view is taken off the screen
	 */
	@Override
	protected void onDetachedFromWindow()	{
		super.onDetachedFromWindow();
		// Both timers are stopped so that no task touches the WebView after detach.
		_refreshTimer.cancel();
		_timer.cancel();
		_locationManager.removeUpdates(this);
	}
}
