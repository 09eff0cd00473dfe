package com.dravavo;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links clicked in the ad in the user's default browser,
 * by starting a VIEW Intent instead of loading them in the WebView.
 *
 */
class DravaVoWebViewClient extends WebViewClient {

    final DravaVoAd dravaVoAd;

    /**
     * Creates the client.
     * @param ad the ad view whose activity opens the links
     */
    DravaVoWebViewClient(DravaVoAd ad) {
        dravaVoAd = ad;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only URLs outside the ad's own URL go to the browser; returning true keeps the WebView
        // from loading them itself.
        if (url.startsWith(dravaVoAd._adUrl))
            return false; // the ad request itself loads in the WebView
        dravaVoAd.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Type 0 is UNKNOWN_TYPE: loads not tied to a touched element, such as images, stay in the
        // WebView.
        if (view.getHitTestResult().getType() > 0 && !url.startsWith(dravaVoAd._adUrl)) {
            view.stopLoading();
            dravaVoAd.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
