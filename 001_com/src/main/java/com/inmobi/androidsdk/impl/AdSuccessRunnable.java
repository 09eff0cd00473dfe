package com.inmobi.androidsdk.impl;

/**
 * A message which is sent to the View when the ads have been loaded successfully
 */
class AdSuccessRunnable implements Runnable {
    final AdLoadWaitThread waitThread;

    AdSuccessRunnable(final AdLoadWaitThread thread) {
        waitThread = thread;
    }

    @Override
    public void run() {
        // Notifies success first, then applies the new ad unit to the view.
        waitThread.adView.performAdSuccessNotification();
        waitThread.adView.updateAdViewForAdUnit();
    }
}
