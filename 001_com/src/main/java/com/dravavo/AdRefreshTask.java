/*
 * Timer task that reloads the ad's WebView on the UI thread with newly built request HTML each
 * tick.
 */
package com.dravavo;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {

    final DravaVoAd dravaVoAd;

    AdRefreshTask(DravaVoAd ad) {
        dravaVoAd = ad;
    }

    @Override
    public void run() {
        dravaVoAd.activity.runOnUiThread(() -> dravaVoAd.webView.loadData(
                dravaVoAd.buildAdControlURLRequest(), "text/html", "utf-8"));
    }
}
