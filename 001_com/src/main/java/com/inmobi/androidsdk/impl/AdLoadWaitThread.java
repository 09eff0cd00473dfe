package com.inmobi.androidsdk.impl;

import android.util.Log;

import java.util.concurrent.ExecutionException;

/**
 * A watchdog thread that waits for a specified time period for an adFuture to return and then gives up.
 */
class AdLoadWaitThread extends Thread {
    final InMobiAdView adView;
    private final NonCancellableFutureTask<Boolean> adFuture;
    private final InMobiAdView parentAdView;

    AdLoadWaitThread(final InMobiAdView view, final NonCancellableFutureTask<Boolean> future, InMobiAdView parent) {
        super();
        this.adView = view;
        this.adFuture = future;
        this.parentAdView = parent;
    }


    @Override
    public void run() {
        // Note that the ad future neither could have been cancelled, because the
        // cancel method is disabled
        for (int i = 0; i < 60 && !adFuture.isDone(); i++) {
            try {
                sleep(500L);
            } catch (InterruptedException e) {
                Log.e("InMobiSampleApp", "interrupted exception, waiting for ad to load");
            }
        }
        boolean success = false;
        try {
            // A fetch still running after the timeout counts as failure. It keeps running, because
            // cancel does nothing.
            if (adFuture.isDone()) {
                success = adFuture.get();
            }
        } catch (InterruptedException e) {
            Log.e("InMobiSampleApp", "error loading ad", e);
        } catch (ExecutionException e) {
            Log.e("InMobiSampleApp", "error loading ad", e);
        }
        // The notification goes through the parent's activity, while the runnables act on adView.
        if (success)
            parentAdView.getParentActivity().runOnUiThread(new AdSuccessRunnable(this));
        else
            parentAdView.getParentActivity().runOnUiThread(new AdFailureRunnable(this));
    }
}
