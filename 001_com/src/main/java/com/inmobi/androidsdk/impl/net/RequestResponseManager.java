package com.inmobi.androidsdk.impl.net;

import android.content.Context;
import android.util.Log;

import com.inmobi.androidsdk.impl.AdUnit;
import com.inmobi.androidsdk.impl.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Sends the ad, click and device info requests to the ad server, whose base URL is the system property
 * <code>inmobi.adserver</code>, and reads their answers
 */
public class RequestResponseManager {
    private String newAdActionType;
    private String encodingType;

    /**
     * Create a request response manager
     *
     * @param context the calling context
     */
    public RequestResponseManager(final Context context) {
    }

    /**
     * Ask the ad server for an ad
     *
     * @param userInfo the user info the request carries
     * @return the ad, or null if the server gave none or could not be reached
     */
    public AdUnit requestAd(final UserInfo userInfo) {
        try {
            // The property is joined to "ad" as is, so it must end with a slash; if it is unset,
            // the malformed URL throws an IOException and null is returned.
            HttpURLConnection connection = post(System.getProperty("inmobi.adserver") + "ad",
                    HttpRequestBuilder.buildPostBody(userInfo), Collections.<String>emptyList());
            // Any status but 200 means no ad, including redirects, which are not followed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The body is always read as UTF-8, whatever charset the answer declares.
            String html = new String(in.readAllBytes(), "UTF-8");
            in.close();
            // Only IOException is caught: a missing or non-numeric size header throws
            // NumberFormatException out to the caller.
            return new AdUnit(html,
                    AdUnit.adActionTypefromString(connection.getHeaderField("x-mkhoj-adactiontype")),
                    Integer.parseInt(connection.getHeaderField("x-mkhoj-adwidth")),
                    Integer.parseInt(connection.getHeaderField("x-mkhoj-adheight")),
                    connection.getHeaderField("x-mkhoj-adurl"));
        } catch (IOException e) {
            Log.w("inmobiandroidwebsdk", "Could not get an ad", e);
            return null;
        }
    }

    /**
     * Send a click to its target without following the redirect, and keep the action type and charset of the answer
     *
     * @param clickUrl the click target
     * @param userInfo the user info the request carries
     * @param extraHeaders the headers to send, as a list of name, value, name, value...
     * @return the URL the server redirects to, or null if there is none
     * @throws IOException if the server could not be reached
     */
    public String initiateClick(final String clickUrl, final UserInfo userInfo, final List<String> extraHeaders)
            throws IOException {
        HttpURLConnection connection = post(clickUrl, HttpRequestBuilder.buildPostBody(userInfo), extraHeaders);
        // Kept on this instance for the getters; a later click on the same manager overwrites
        // them.
        newAdActionType = connection.getHeaderField("x-mkhoj-adactiontype");
        String contentType = connection.getContentType();
        // Example: "text/html; Charset=ISO-8859-1" gives ISO-8859-1. A missing Content-Type or
        // charset gives null. The match ignores case, but the value keeps its case and any text
        // after it.
        int charsetIndex = null == contentType ? -1 : contentType.toLowerCase().indexOf("charset=");
        encodingType = charsetIndex < 0 ? null : contentType.substring(charsetIndex + "charset=".length()).trim();
        // Null when the answer has no Location header.
        return connection.getHeaderField("Location");
    }

    /**
     * Post the device info to the ad server
     *
     * @param deviceInfo the device info
     */
    public void uploadDeviceInfo(final String deviceInfo) {
        try {
            // Nothing from the answer is needed, so the connection is released at once.
            post(System.getProperty("inmobi.adserver") + "device", deviceInfo, Collections.<String>emptyList())
                    .disconnect();
        } catch (IOException e) {
            Log.w("inmobiandroidwebsdk", "Could not upload the device info", e);
        }
    }

    public String getNewAdActionType() {
        return newAdActionType;
    }

    public String getEncodingType() {
        return encodingType;
    }

    private static HttpURLConnection post(final String url, final String body, final List<String> headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Not following redirects lets initiateClick read the Location header itself.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Headers come as name, value pairs; a trailing name with no value is skipped, e.g. a list
        // of 3 sends one header.
        for (int i = 0; i + 1 < headers.size(); i += 2) {
            connection.setRequestProperty(headers.get(i), headers.get(i + 1));
        }
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Sends the request and reads the status before returning, so later getHeaderField calls
        // see the answer; an unreachable server throws here.
        connection.getResponseCode();
        return connection;
    }
}
