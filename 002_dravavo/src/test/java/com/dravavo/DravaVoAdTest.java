/*
 * Robolectric tests of the iframe DravaVoAd builds from its base URL, app id, 300x50 size and
 * optional context, of its border colour, and of the client that keeps the ad's own URL in the web
 * view but opens other links in the browser.
 */
package com.dravavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DravaVoAdTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Loads before the view is attached, then shows it as the activity's content.
	 */
	private DravaVoAd shownAd(DravaVoAd ad) {
		ad.loadAd(activity);
		activity.setContentView(ad);
		return ad;
	}

	@Test
	public void showsIframeOfTheAdWithBorderColour() {
		DravaVoAd ad = shownAd(new DravaVoAd(activity, "app42", "sports", Color.RED));
		String html = shadowOf((WebView) ad.getChildAt(0)).getLastLoadData().data;
		// The border colour is expected as the view's background colour.
		assertTrue(html, html.contains("src=\"" + ad.baseUrl + "app42&adtype=300x50&context=sports\""));
		assertEquals(Color.RED, ((ColorDrawable) ad.getBackground()).getColor());

		DravaVoAd plain = shownAd(new DravaVoAd(activity, "app7"));
		String plainHtml = shadowOf((WebView) plain.getChildAt(0)).getLastLoadData().data;
		// Without a context the iframe source ends at the size.
		assertTrue(plainHtml, plainHtml.contains("src=\"" + plain.baseUrl + "app7&adtype=300x50\""));
	}

	@Test
	public void opensClickedLinksInTheBrowserButNotTheAdItself() {
		DravaVoAd ad = shownAd(new DravaVoAd(activity, "app42", Color.BLACK));
		WebView webView = (WebView) ad.getChildAt(0);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A URL starting with the ad URL returns false, so it loads in the web view and no
		// activity starts.
		assertFalse(client.shouldOverrideUrlLoading(webView, ad.adUrl));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.example/deal"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/deal", opened.getDataString());

		// With no hit test result type nothing starts; after an anchor hit the resource URL opens
		// in the browser.
		client.onLoadResource(webView, "http://shop.example/img.png");
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
		client.onLoadResource(webView, "http://shop.example/touched");
		assertEquals("http://shop.example/touched", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
