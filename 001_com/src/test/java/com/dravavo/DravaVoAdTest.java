/*
 * Robolectric tests of DravaVoAd: the HTML it loads for an app id, size and context keywords, the
 * GPS path that holds the load until a fix arrives or retries run out, the timed refresh that ends
 * on destroy, and the client that sends clicks to the browser. Background work is observed by
 * idling the main looper.
 */
package com.dravavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DravaVoAdTest {

	/**
	 * The controller is kept so tests can pause, stop and destroy the activity.
	 */
	private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
	private final Activity activity = controller.get();
	/**
	 * Used to inject location fixes and to inspect the registered update listeners.
	 */
	private final ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));

	/**
	 * Null means the web view has not loaded any data yet.
	 */
	private static String loaded(DravaVoAd ad) {
		ShadowWebView.LoadData last = shadowOf(ad.webView).getLastLoadData();
		return last == null ? null : last.data;
	}

	/** Idles the main looper until the condition holds, for at most 10 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idling before each check lets tasks posted to the main looper from background threads
		// run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@Test
	public void showsTheAdScriptWithSizeAndTimestamp() {
		DravaVoAd ad = new DravaVoAd(activity, "app42");
		ad.loadAd(activity);
		// Any timestamp is accepted, since it changes per load; 300x50 is the default size.
		assertTrue(loaded(ad), loaded(ad).matches("<head><script type=\"text/javascript\"src=\""
				+ "https://ad\\.oneriotads\\.com/ad\\.js#appId=app42&adtype=300x50&timestamp=[^\"]+\"></script>.*</head>"));
	}

	@Test
	public void addsEachContextKeywordEncoded() {
		DravaVoAd ad = new DravaVoAd(activity, "app42", 320, 48);
		// Each call adds its own context parameter in call order, form-encoded, so spaces become +
		// and the ampersand %26.
		ad.addContextParameters("Sports & Cars");
		ad.addContextParameters("Football");
		ad.loadAd(activity);
		assertTrue(loaded(ad), loaded(ad).contains("#appId=app42&adtype=320x48&context=Sports+%26+Cars&context=Football&timestamp="));
	}

	@Test
	public void gpsWaitsForALocationThenStopsListening() throws Exception {
		DravaVoAd ad = new DravaVoAd(activity, "app42");
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		ad.setReportGPS(true);
		ad.loadAd(activity);
		// With GPS reporting on, nothing is loaded until a location arrives.
		assertNull(loaded(ad));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		locations.simulateLocation(fix);
		waitFor(() -> loaded(ad) != null);
		assertTrue(loaded(ad), loaded(ad).contains("&adtype=300x50&context=geo/48.5,2.25&timestamp="));
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void gpsLoadsAllTheSameOnceRetriesRunOutAndStopsListeningWhenDestroyed() throws Exception {
		DravaVoAd ad = new DravaVoAd(activity, "app42");
		activity.setContentView(ad);
		ad.setReportGPS(true);
		ad.loadAd(activity);
		// After 5.5 s with no fix nothing has loaded yet; the ad is then expected to load anyway
		// with geo/0.0,0.0.
		Thread.sleep(5500);
		assertNull(loaded(ad));
		waitFor(() -> loaded(ad) != null);
		assertTrue(loaded(ad), loaded(ad).contains("&context=geo/0.0,0.0&timestamp="));

		ShadowWebView.LoadData first = shadowOf(ad.webView).getLastLoadData();
		// The second load is detected by a new LoadData object; destroying the activity must then
		// leave no location listener.
		ad.loadAd(activity);
		waitFor(() -> shadowOf(ad.webView).getLastLoadData() != first);
		controller.pause().stop().destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refreshesTheAdOnTheUiThreadEveryIntervalUntilDestroyed() throws Exception {
		DravaVoAd ad = new DravaVoAd(activity, "app42");
		activity.setContentView(ad);
		ad.setRefreshInterval(2);
		ad.loadAd(activity);
		ad.loadAd(activity);
		int[] loads = {0};
		// Swapping the web view field lets the test count the loads the refresh makes; although
		// loadAd was called twice, exactly one load is expected after one interval.
		ad.webView = new WebView(activity) {
			@Override
			public void loadData(String data, String mimeType, String encoding) {
				loads[0]++;
				super.loadData(data, mimeType, encoding);
			}
		};
		// Nothing is counted until the main looper is idled, so the refresh load must go through
		// the UI thread.
		Thread.sleep(3000);
		assertEquals(0, loads[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loads[0]);
		assertTrue(loaded(ad), loaded(ad).contains("#appId=app42&adtype=300x50&timestamp="));

		// After destroy, another interval passes without a further load.
		controller.pause().stop().destroy();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loads[0]);
	}

	@Test
	public void opensClickedLinksInTheBrowser() {
		DravaVoAd ad = new DravaVoAd(activity, "app42");
		ad.loadAd(activity);
		WebView webView = ad.webView;
		WebViewClient client = shadowOf(webView).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.example/deal"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/deal", opened.getDataString());

		// A resource load counts as a click only while the hit test result type is above zero, as
		// an anchor hit is.
		client.onLoadResource(webView, "http://shop.example/img.png");
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
		client.onLoadResource(webView, "http://shop.example/touched");
		assertEquals("http://shop.example/touched", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
