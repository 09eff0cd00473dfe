/*
 * Runnable that tells the ad view loading failed, then clears its downloading-new-ad flag.
 */
package com.inmobi.androidsdk.impl;

class AdFailedRunnable implements Runnable {
    final InMobiAdView adView;

    AdFailedRunnable(final InMobiAdView view) {
        this.adView = view;
    }

    @Override
    public void run() {
        adView.performAdFailedNotification();
        adView.setDownloadingNewAd(false);
    }
}
