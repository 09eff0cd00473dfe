/*
 * Runnable that passes the device-information string given at construction to the ad view's upload
 * method when run.
 */
package com.inmobi.androidsdk.impl;

/**
 * A runnable for uploading device information
 */
class DeviceInfoUploadRunnable implements Runnable {
    final InMobiAdView adView;
    private final String deviceInfo;

    DeviceInfoUploadRunnable(final InMobiAdView view, final String deviceInfo) {
        this.adView = view;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        adView.startDeviceInfoUpload(deviceInfo);
    }
}
