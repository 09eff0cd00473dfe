/*
 * Intercepts navigation in the ad WebView: while no new ad is downloading, any URL load counts as
 * a click, and the URL's query string is carried over onto the ad unit's target.
 */
package com.inmobi.androidsdk.impl;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Overriding the WebViewClient
 */
class AdWebViewClient extends WebViewClient {
    final InMobiAdView adView;

    AdWebViewClient(final InMobiAdView view) {
        this.adView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // While a new ad is downloading, navigation goes through untouched and no click is raised.
        if (false == adView.isDownloadingNewAd()) {
            view.stopLoading();
            // store the click target
            // Extract the query parameters from the url
            final int queryIndex = url.indexOf("?");
            if (queryIndex > 0) {
                final String query = url.substring(queryIndex);
                if (null != query) {
                    AdUnit targetAdUnit = adView.getCurrentAdUnit();
                    String defaultTarget = targetAdUnit.getDefaultTargetUrl();
                    String newTarget = defaultTarget + query;
                    targetAdUnit.setTargetUrl(newTarget);
                }
            }
            adView.adClicked();
        }
        // Returning false leaves the load to the WebView, after stopLoading has been called on the
        // click path.
        return false;

    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
    }
}
