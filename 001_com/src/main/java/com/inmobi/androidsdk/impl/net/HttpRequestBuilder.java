package com.inmobi.androidsdk.impl.net;

import com.inmobi.androidsdk.impl.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Builds the bodies of the requests to the ad server and decodes what comes back
 */
public final class HttpRequestBuilder {
    /**
     * Build the form body of an ad or click request
     *
     * @param userInfo the user info whose site id, and location while valid, the body carries
     * @return the form body
     */
    static String buildPostBody(final UserInfo userInfo) {
        // Example: site7 with a fix at 12.5, -7.25 gives siteid=site7&latlong=12.5,-7.25; without
        // a valid fix, only siteid=site7.
        String body = "siteid=" + userInfo.getSiteId();
        if (userInfo.isValidGeoInfo()) {
            body += "&latlong=" + userInfo.getLatitude() + "," + userInfo.getLongitude();
        }
        return body;
    }

    /**
     * URL-decode a string
     *
     * @param s the string to decode
     * @param encoding the charset it was encoded in
     * @return the decoded string
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    public static String getURLDecoded(final String s, final String encoding) throws UnsupportedEncodingException {
        // Plus becomes a space and %XX bytes are read in the given charset, e.g. Caf%E9+ouvert in
        // ISO-8859-1 gives Café ouvert.
        return URLDecoder.decode(s, encoding);
    }
}
