/*
 * Timer task that marks the ad view's user geo information invalid, then switches its location
 * updates back on.
 */
package com.inmobi.androidsdk.impl;

import java.util.TimerTask;

/**
 * A task for resetting geo-information
 */
class GeoInfoResetTask extends TimerTask {
    final InMobiAdView adView;

    GeoInfoResetTask(final InMobiAdView view) {
        adView = view;
    }

    @Override
    public void run() {
        adView.userInfo.setValidGeoInfo(false);
        adView.userInfo.switchOnLocUpdate();
    }
}
