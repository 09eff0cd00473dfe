package com.inmobi.androidsdk.impl;

/**
 * One ad as the ad server describes it: its HTML, action type, size and click targets
 */
public class AdUnit {
    /**
     * What a click on the ad does: open a web page or compose an SMS
     */
    public enum AdActionTypes {
        AdActionType_Web,
        AdActionType_SMS
    }

    private final String html;
    private AdActionTypes adActionType;
    private final int width;
    private final int height;
    private final String defaultTargetUrl;
    private String targetUrl;

    /**
     * Create an ad unit
     *
     * @param adHtml the HTML of the ad
     * @param actionType what a click on the ad does
     * @param adWidth the ad width in dip
     * @param adHeight the ad height in dip
     * @param defaultTarget the URL a click is sent to
     */
    public AdUnit(final String adHtml, final AdActionTypes actionType, final int adWidth, final int adHeight,
            final String defaultTarget) {
        this.html = adHtml;
        this.adActionType = actionType;
        this.width = adWidth;
        this.height = adHeight;
        this.defaultTargetUrl = defaultTarget;
        // The target starts as the default; defaultTargetUrl stays fixed while setTargetUrl may
        // replace targetUrl.
        this.targetUrl = defaultTarget;
    }

    /**
     * Map the name of an action type back to it
     *
     * @param name the name of the action type
     * @return the action type of that name, the web action for any other
     */
    public static AdActionTypes adActionTypefromString(final String name) {
        // Matching is exact and case-sensitive on the constant name.
        for (AdActionTypes actionType : AdActionTypes.values()) {
            if (actionType.name().equals(name)) {
                return actionType;
            }
        }
        // Null, an unknown name or a different case all land here, so a missing action type header
        // still gives a usable ad.
        return AdActionTypes.AdActionType_Web;
    }

    String getHtml() {
        return html;
    }

    AdActionTypes getAdActionType() {
        return adActionType;
    }

    void setAdActionType(final AdActionTypes actionType) {
        this.adActionType = actionType;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getDefaultTargetUrl() {
        return defaultTargetUrl;
    }

    String getTargetUrl() {
        return targetUrl;
    }

    void setTargetUrl(final String url) {
        this.targetUrl = url;
    }
}
