/*
 * Callable that runs the ad view's fetch-and-display on the executing thread and returns its
 * success flag.
 */
package com.inmobi.androidsdk.impl;

import java.util.concurrent.Callable;

class AdFetchCallable implements Callable<Boolean> {
    final InMobiAdView adView;

    AdFetchCallable(final InMobiAdView view) {
        this.adView = view;
    }

    @Override
    public Boolean call() {
        return adView.fetchAndDisplayAd();
    }
}
