/*
 * Describes one playable stream: a base URL, optional low, medium and high sub-stream URLs, a
 * format, and the resolved URL that is actually used. applyQuality chooses the resolved URL from
 * the sub-stream that matches a QualityConfig, so the quality URLs must be set before it is
 * called. setResolvedUrl sets the resolved URL directly.
 */
package com.ralbetix.ecv.sdk.model;

import android.text.TextUtils;

public abstract class MediaStream {
    public enum StreamFormat {
        /* Http Live Streaming */
        HLS,

        /* Silverlight Smooth Streaming */
        MSS,

        /* MPEG DASH (Dynamic Adaptive Streaming over HTTP) */
        DASH,

        UNKNOWN
    }

    private String baseUrl;
    private String highUrl;
    private String mediumUrl;
    private String lowUrl;
    private String fallbackUrl;

    private StreamFormat format;

    private QualityConfig qualityConfig;

    /**
     * Field initializers run before any setter, so this reads a base URL that is still null, and
     * the resolved URL stays null until it is set.
     */
    private String resolvedUrl = getBaseUrl();

    public StreamFormat getFormat() {
        return format;
    }

    public void applyQuality(QualityConfig config) {
        // determine the correct sub-stream url based on the quality config
        this.qualityConfig = config;

        QualityConfig.QualityLevel quality = config.getQuality();

        // A null or empty URL for the requested level leaves the resolved URL unchanged. For
        // example, QUALITY_LOW with lowUrl null keeps the base URL if setResolvedUrl(base) ran
        // earlier.
        switch(quality) {
            case QUALITY_LOW:
                if(!TextUtils.isEmpty(getLowUrl())) {
                    setResolvedUrl(getLowUrl());
                }
                break;
            case QUALITY_MEDIUM:
                if(!TextUtils.isEmpty(getMediumUrl())) {
                    setResolvedUrl(getMediumUrl());
                }
                break;
            case QUALITY_HIGH:
                if(!TextUtils.isEmpty(getHighUrl())) {
                    setResolvedUrl(getHighUrl());
                }
                break;
            // All three enum levels are handled above, so this branch changes nothing.
            default:
                break;
        }
    }

    public void setFormat(StreamFormat format) {
        this.format = format;
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setResolvedUrl(String url) {
        this.resolvedUrl = url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setLowUrl(String url) {
        lowUrl = url;
    }

    public String getLowUrl() {
        return lowUrl;
    }

    public void setMediumUrl(String url) {
        mediumUrl = url;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public void setHighUrl(String url) {
        highUrl = url;
    }

    public String getHighUrl() {
        return highUrl;
    }

    /**
     * Final, so a subclass cannot change how the resolved URL is reported.
     */
    public final String getResolvedUrl() {
        return resolvedUrl;
    }

}
