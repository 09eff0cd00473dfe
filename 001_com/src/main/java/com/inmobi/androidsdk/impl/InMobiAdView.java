package com.inmobi.androidsdk.impl;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.impl.net.RequestResponseManager;

import java.util.Timer;

/**
 * The view an app creates in its Activity to show InMobi ads
 */
public class InMobiAdView extends LinearLayout {
    /**
     * How often the geo info is reset, in milliseconds
     */
    private static final long GEO_INFO_RESET_PERIOD = 10 * 60 * 1000L;

    /**
     * Static, so it is shared by every ad view in the process: while it is set, loadNewAd on any
     * view reports failure.
     */
    private static boolean adRedirectionInProgress;

    final UserInfo userInfo;
    boolean isFinished;
    private final Activity parentActivity;
    private final AdListener adListener;
    private final WebView webView;
    private final HandlerHolder handlerHolder = new HandlerHolder();
    private final Timer geoInfoResetTimer = new Timer();
    private AdUnit currentAdUnit;
    private boolean downloadingNewAd;
    private boolean processingAdClick;

    /**
     * Listener for the outcome of ad requests
     */
    public interface AdListener {
        /**
         * Called on the UI thread when an ad has been loaded
         *
         * @param adView the view that loaded it
         */
        void adRequestCompleted(InMobiAdView adView);

        /**
         * Called on the UI thread when no ad could be loaded
         *
         * @param adView the view that asked for it
         */
        void adRequestFailed(InMobiAdView adView);
    }

    /**
     * Create the ad view, upload the device info and start the location updates
     *
     * @param activity the activity showing the view
     * @param siteId the site id of the app
     * @param listener the listener told of each ad request's outcome
     */
    public InMobiAdView(final Activity activity, final String siteId, final AdListener listener) {
        super(activity);
        this.parentActivity = activity;
        this.adListener = listener;
        this.userInfo = new UserInfo(activity, siteId);
        webView = new WebView(activity);
        webView.setWebViewClient(new AdWebViewClient(this));
        addView(webView);
        // Started before the device info is queued below, since sendToHandler takes its handler
        // from this holder.
        handlerHolder.start();
        sendToHandler(new DeviceInfoUploadRunnable(this, "model=" + Build.MODEL + "&osversion=" + Build.VERSION.RELEASE
                + "&internal=" + StorageUtils.formatSize(StorageUtils.getInternalTotalSize())
                + "&external=" + StorageUtils.formatSize(StorageUtils.getExternalTotalSize())));
        userInfo.switchOnLocUpdate();
        // The first reset comes one period (10 minutes) after creation, then one every period on
        // the Timer's own thread.
        geoInfoResetTimer.scheduleAtFixedRate(new GeoInfoResetTask(this), GEO_INFO_RESET_PERIOD, GEO_INFO_RESET_PERIOD);
    }

    /**
     * Stop the geo info resets and the location updates once the view is taken off the screen
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing restarts on re-attachment: the timer is scheduled only in the constructor, and a
        // cancelled Timer takes no more tasks.
        geoInfoResetTimer.cancel();
        userInfo.switchOffLocUpdate();
    }

    /**
     * Load a new ad in the background; the listener is told of the outcome on the UI thread
     */
    public void loadNewAd() {
        // The failure goes through runOnUiThread like every listener call, and downloadingNewAd is
        // left as it was.
        if (adRedirectionInProgress) {
            parentActivity.runOnUiThread(new AdFailedRunnable(this));
            return;
        }
        // Set before the fetch is queued, so isDownloadingNewAd is true as soon as loadNewAd
        // returns; updateAdViewForAdUnit clears it.
        setDownloadingNewAd(true);
        // The same future is queued on the handler's thread and handed to AdLoadWaitThread;
        // loadNewAd returns without waiting for the network.
        NonCancellableFutureTask<Boolean> adFuture = new NonCancellableFutureTask<Boolean>(new AdFetchCallable(this));
        sendToHandler(adFuture);
        new AdLoadWaitThread(this, adFuture, this).start();
    }

    private void sendToHandler(final Runnable runnable) {
        Handler handler = handlerHolder.getHandler();
        handler.sendMessage(handler.obtainMessage(0, runnable));
    }

    /**
     * Fetch an ad from the ad server; runs on the handler's thread
     *
     * @return whether an ad was fetched
     */
    boolean fetchAndDisplayAd() {
        // A new manager for each request; a null result, for no ad or no server, leaves the
        // previous currentAdUnit in place.
        AdUnit adUnit = new RequestResponseManager(parentActivity).requestAd(userInfo);
        if (null == adUnit) {
            return false;
        }
        currentAdUnit = adUnit;
        return true;
    }

    /**
     * Show the current ad and size the view to it; runs on the UI thread
     */
    void updateAdViewForAdUnit() {
        webView.loadData(currentAdUnit.getHtml(), "text/html", "utf-8");
        setDownloadingNewAd(false);
        isFinished = true;
        // The resize runs inline, after the load is started and the flags are updated.
        new AdLayoutResizeRunnable(this).run();
    }

    /**
     * Send a click on the current ad to the ad server, unless a click is being processed
     */
    void adClicked() {
        // A click that comes while another is processed is dropped.
        if (processingAdClick) {
            return;
        }
        setProcessingAdClick(true);
        // Set before the task starts, so from here loadNewAd on any view reports failure while the
        // flag stays set.
        setAdRedirectionInProgress(true);
        new AdClickTask(this, currentAdUnit, userInfo, parentActivity).execute();
    }

    /**
     * Post the device info to the ad server; runs on the handler's thread
     *
     * @param deviceInfo the device info
     */
    void startDeviceInfoUpload(final String deviceInfo) {
        new RequestResponseManager(parentActivity).uploadDeviceInfo(deviceInfo);
    }

    void performAdSuccessNotification() {
        adListener.adRequestCompleted(this);
    }

    void performAdFailedNotification() {
        adListener.adRequestFailed(this);
    }

    static void setAdRedirectionInProgress(final boolean inProgress) {
        adRedirectionInProgress = inProgress;
    }

    void setProcessingAdClick(final boolean processing) {
        processingAdClick = processing;
    }

    boolean isDownloadingNewAd() {
        return downloadingNewAd;
    }

    void setDownloadingNewAd(final boolean downloading) {
        downloadingNewAd = downloading;
    }

    AdUnit getCurrentAdUnit() {
        return currentAdUnit;
    }

    DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    Activity getParentActivity() {
        return parentActivity;
    }
}
