/*
 * Robolectric tests of the ad view against a server object whose base URL is set as the system
 * property the request manager reads. They cover loading and sizing an ad, the three failure
 * paths, clicks that open a landing page or compose an SMS, the device info upload with storage
 * sizes, and the location fix carried in request bodies until the geo info is reset. Each test
 * checks the outcomes the listener records and the paths, headers and bodies the server saw.
 */
package com.inmobi.androidsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.StandInAdServer;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdViewTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    private StandInAdServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInAdServer();
        System.setProperty("inmobi.adserver", server.baseUrl());
        // The redirection flag is static, so it is cleared here lest a click in an earlier test
        // make every load fail.
        InMobiAdView.setAdRedirectionInProgress(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private InMobiAdView newAdView() {
        InMobiAdView view = new InMobiAdView(activity, "site7", new InMobiAdView.AdListener() {
            @Override
            public void adRequestCompleted(final InMobiAdView adView) {
                outcomes.add("completed");
            }

            @Override
            public void adRequestFailed(final InMobiAdView adView) {
                outcomes.add("failed");
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(view);
        activity.setContentView(layout);
        return view;
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void loadAndWait(final InMobiAdView view) throws InterruptedException {
        // Waits for one more outcome than existed before the call, whichever it is.
        int before = outcomes.size();
        view.loadNewAd();
        waitFor(() -> outcomes.size() > before);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadsAnAdAndSizesTheViewToIt() throws Exception {
        server.height = 48;
        InMobiAdView view = newAdView();
        view.loadNewAd();
        // The downloading flag is set synchronously, before the background fetch ends.
        assertTrue(view.isDownloadingNewAd());
        waitFor(() -> !outcomes.isEmpty());

        assertEquals(List.of("completed"), outcomes);
        // With no location fix yet, the body carries only the site id.
        assertEquals("siteid=site7", server.bodies.get("/ad"));
        String html = shadowOf((WebView) view.getChildAt(0)).getLastLoadData().data;
        assertTrue(html, html.contains("Ad for site7"));
        assertFalse(view.isDownloadingNewAd());
        assertTrue(view.isFinished);
        // xhdpi has a density scale of 2, so the 48 dip height becomes 96 pixels and 640 pixels
        // matches a 320 dip width.
        assertEquals(640, view.getLayoutParams().width);
        assertEquals(96, view.getLayoutParams().height);
    }

    @Test
    public void reportsFailureWithoutAdOrServerOrDuringRedirection() throws Exception {
        InMobiAdView view = newAdView();
        // During a redirection loadNewAd reports failure at once through runOnUiThread without
        // fetching, so the outcome is there with no waiting and the downloading flag stays off.
        InMobiAdView.setAdRedirectionInProgress(true);
        view.loadNewAd();
        assertEquals(List.of("failed"), outcomes);
        assertFalse(view.isDownloadingNewAd());
        InMobiAdView.setAdRedirectionInProgress(false);

        // Second failure: the server answers with no ad; it saw only the device upload and this
        // request, so the blocked load sent nothing.
        server.hasAd = false;
        loadAndWait(view);
        assertEquals(List.of("/device", "/ad"), server.paths);
        // Third failure: with the server stopped, requestAd catches the IOException and returns
        // null.
        server.stop();
        loadAndWait(view);
        assertEquals(List.of("failed", "failed", "failed"), outcomes);
        assertFalse(view.isDownloadingNewAd());
    }

    private Intent clickAndWait(final WebView webView, final String link) throws InterruptedException {
        // The click is handled in the background, so the started activity is polled for.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void clickOpensTheLandingTargetOrComposesTheSms() throws Exception {
        InMobiAdView view = newAdView();
        loadAndWait(view);
        WebView webView = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, "http://ad.link/go?site=site7");
        Intent opened = clickAndWait(webView, "http://ad.link/go?site=site7");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://landing.example/page", opened.getDataString());
        // One click request is expected, keeping the link's query in its path, with the ad's
        // action type as a header and the same form body as the ad request.
        assertEquals(List.of("/device", "/ad", "/click?site=site7"), server.paths);
        assertEquals("AdActionType_Web", server.headers.get("/click").getFirst("x-mkhoj-adactiontype"));
        assertEquals("siteid=site7", server.bodies.get("/click"));

        server.clickActionType = "AdActionType_SMS";
        server.clickCharset = "ISO-8859-1";
        // With the answer's charset set to ISO-8859-1, %E9 decodes to é; the part before &Body= is
        // expected as the SMS address and the rest as the sms_body extra.
        server.landingTarget = "sms:5551234&Body=Caf%E9+ouvert";
        Intent sms = clickAndWait(webView, "http://ad.link/go?site=site7");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals("Caf\u00e9 ouvert", sms.getStringExtra("sms_body"));
    }

    @Test
    public void uploadsTheDeviceInfoWithStorageSizes() throws Exception {
        // Block counts give totals of 8 MiB internal and 2 GiB external, which formatSize renders
        // as 8 MB and 2 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (8 << 20) / ShadowStatFs.BLOCK_SIZE, 0, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) ((2L << 30) / ShadowStatFs.BLOCK_SIZE), 0, 0);
        newAdView();
        waitFor(() -> server.bodies.containsKey("/device"));
        assertEquals("model=" + Build.MODEL + "&osversion=" + Build.VERSION.RELEASE + "&internal=8 MB&external=2 GB",
                server.bodies.get("/device"));
        // Below 1024 no unit is added; 3 * 1024 + 100 = 3172 bytes gives 3 KB, the remainder
        // dropped.
        assertEquals("512", StorageUtils.formatSize(512));
        assertEquals("3 KB", StorageUtils.formatSize(3 * 1024 + 100));
    }

    @Test
    public void sendsTheFirstFixUntilTheGeoInfoIsResetAndStopsListeningWhenDestroyed() throws Exception {
        InMobiAdView view = newAdView();
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(-7.25);
        // The fix is delivered on the main looper, so it is idled before the user info has stored
        // the fix and unregistered itself.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        loadAndWait(view);
        assertEquals("siteid=site7&latlong=12.5,-7.25", server.bodies.get("/ad"));

        // The reset task runs once on its own thread, as the timer would run it; afterwards the
        // user info listens again and the next body drops the location.
        Thread timerThread = new Thread(new GeoInfoResetTask(view));
        timerThread.start();
        timerThread.join();
        assertEquals(List.of(view.userInfo), locations.getLocationUpdateListeners());
        loadAndWait(view);
        assertEquals("siteid=site7", server.bodies.get("/ad"));
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
