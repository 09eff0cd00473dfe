/*
 * Handles an ad click in two stages: on a background thread it reports the click to the server and
 * gets back a redirect target, possibly with a new action type and text encoding; back on the UI
 * thread it opens that target with an intent. Once the background stage ends, the ad view's
 * redirection-in-progress and processing-click flags are cleared on every path, whether or not a
 * target came back and whether or not opening it failed.
 */
package com.inmobi.androidsdk.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.inmobi.androidsdk.impl.net.HttpRequestBuilder;
import com.inmobi.androidsdk.impl.net.RequestResponseManager;

import java.util.ArrayList;
import java.util.List;

class AdClickTask extends AsyncTask<Void, Integer, String> {
    private final InMobiAdView adView;
    private final AdUnit adUnit;
    private final UserInfo userInfo;
    private final Context context;
    /**
     * Charset used to decode an SMS body; it is replaced during the background stage when the
     * server reports an encoding.
     */
    private String encoding = "UTF-8";

    public AdClickTask(final InMobiAdView view, final AdUnit targetAdUnit, final UserInfo user, final Context cntxt) {
        this.adView = view;
        this.adUnit = targetAdUnit;
        this.userInfo = user;
        this.context = cntxt;
    }

    /**
     * Opens the click target returned by the server
     *
     * @param url the URL to open
     */
    private void openClickTarget(final String url) {
        try {
            if (null != url) {
                String action = Intent.ACTION_VIEW;
                String body = null;
                AdUnit targetAdUnit = adView.getCurrentAdUnit();
                String currentUrl = url;
                if (targetAdUnit.getAdActionType() == AdUnit.AdActionTypes.AdActionType_SMS) {
                    action = Intent.ACTION_SENDTO;
                    // split the url at &Body
                    int bodyIdx = url.indexOf("&Body=", 0);
                    // Example: "sms:555&Body=Hi%20you" gives currentUrl "sms:555" and body
                    // "Hi%20you", which is decoded later; a missing marker, or one at index 0,
                    // leaves the URL whole and adds no body.
                    if (bodyIdx > 0) {
                        body = url.substring(bodyIdx + "&Body=".length());
                        currentUrl = url.substring(0, bodyIdx);
                    }
                }

                Uri uri = Uri.parse(currentUrl);
                Intent intent = new Intent(action, uri);
                // The context can be any Context, and starting an activity from a non-Activity
                // context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (targetAdUnit.getAdActionType() == AdUnit.AdActionTypes.AdActionType_SMS) {
                    intent.putExtra("compose_mode", true);
                    if (null != body) {
                        intent.putExtra("sms_body", HttpRequestBuilder.getURLDecoded(body, encoding));
                    }
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e("inmobiandroidwebsdk", "Operation could not be performed : " + url, anfe);

        } catch (Exception e) {
            Log.e("inmobiandroidwebsdk", "Error executing post click actions on URL : " + url, e);
        } finally {
            // Runs whether the intent started, threw, or the url was null, so the flags never stay
            // set after a click attempt.
            InMobiAdView.setAdRedirectionInProgress(false);
            adView.setProcessingAdClick(false);
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It sends the click with an action-type header added as
     * name then value, and then applies any action type or encoding the response supplies. It
     * returns null if anything throws, which handleClickResult treats as having no target.
     */
    protected String initiateClick(Void... args) {
        String target = null;
        try {
            RequestResponseManager requestResponseManager = new RequestResponseManager(context);
            List<String> extraHeaders = new ArrayList<String>();
            extraHeaders.add("x-mkhoj-adactiontype");
            extraHeaders.add(adUnit.getAdActionType().toString());
            target = requestResponseManager.initiateClick(adUnit.getTargetUrl(), userInfo, extraHeaders);
            String adActionTypeStr = requestResponseManager.getNewAdActionType();
            if (null != adActionTypeStr) {
                AdUnit.AdActionTypes actionType = AdUnit.adActionTypefromString(adActionTypeStr);
                adUnit.setAdActionType(actionType);
            }
            String enc = requestResponseManager.getEncodingType();
            if (null != enc) {
                encoding = enc;
            }
        } catch (Exception e) {
            Log.w("inmobiandroidwebsdk", "Encountered generic exception initiating click", e);
        }
        return target;
    }

    /**
     * Runs on the UI thread through onPostExecute; a null target skips the intent and only clears
     * the click flags.
     */
    protected void handleClickResult(String target) {
        if (null != target) {
            openClickTarget(target);
        } else {
            InMobiAdView.setAdRedirectionInProgress(false);
            adView.setProcessingAdClick(false);
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        return initiateClick(args);
    }

    @Override
    protected void onPostExecute(String target) {
        handleClickResult(target);
    }
}
