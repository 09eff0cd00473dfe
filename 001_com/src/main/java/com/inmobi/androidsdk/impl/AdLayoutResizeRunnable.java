/*
 * Runnable that, only once the ad view is marked finished, sizes its layout to the current ad
 * unit's dimensions scaled by display density.
 */
package com.inmobi.androidsdk.impl;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;

class AdLayoutResizeRunnable implements Runnable {
    final InMobiAdView adView;


    AdLayoutResizeRunnable(final InMobiAdView view) {
        this.adView = view;
    }

    @Override
    public void run() {
        if (adView.isFinished) {
            final DisplayMetrics metrics = adView.getDisplayMetrics();
            // The cast truncates: a 320-wide unit becomes 480 at density 1.5, and 425 at density
            // 1.33.
            final int width = (int) (metrics.density * adView.getCurrentAdUnit().getWidth());
            final int height = (int) (metrics.density * adView.getCurrentAdUnit().getHeight());
            adView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }
}
