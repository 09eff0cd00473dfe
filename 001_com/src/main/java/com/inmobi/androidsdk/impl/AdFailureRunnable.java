package com.inmobi.androidsdk.impl;

/**
 * A message which is sent to the View when the ads could not be loaded
 */
class AdFailureRunnable implements Runnable {
    final AdLoadWaitThread waitThread;

    AdFailureRunnable(final AdLoadWaitThread thread) {
        this.waitThread = thread;
    }

    @Override
    public void run() {
        // Posted to the UI thread by AdLoadWaitThread when the fetch failed or timed out.
        waitThread.adView.performAdFailedNotification();
        waitThread.adView.setDownloadingNewAd(false);
    }
}
