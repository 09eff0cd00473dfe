package com.dravavo;

import java.util.TimerTask;

/**
 * The task that will retry getting the ad.
 *
 */
class AdRetryTask extends TimerTask {

    final DravaVoAd dravaVoAd;

    /**
     * Creates the task.
     * @param ad the ad view to load
     */
    AdRetryTask(DravaVoAd ad) {
        dravaVoAd = ad;
    }

    @Override
    public void run() {
        // Starting from a count of 3, the decrements on ticks one to four bring it to -1. The
        // fifth tick, about 5 s in, loads the ad without a location.
        if (dravaVoAd._retryCount < 0) {
            // A cancelled Timer accepts no further tasks, so loadAd has to create a new one.
            dravaVoAd._timer.cancel();
            dravaVoAd.activity.runOnUiThread(dravaVoAd::retrieveAd);
        } else {
            dravaVoAd._retryCount--;

            // A latitude of 0 stands for "no fix yet".
            if (dravaVoAd._latitude != 0) {
                dravaVoAd._timer.cancel();
                dravaVoAd.activity.runOnUiThread(dravaVoAd::retrieveAd);
            }
        }
    }
}
