/*
 * Mutable holder that ties a MediaStream to a URL provider, a start position, a bitrate and a list
 * of URLs. Its setters and getters store and return references exactly as given, with no copying
 * or checks.
 */
package com.ralbetix.ecv.sdk.model;

import java.util.List;

public class MediaSource {
    protected MediaStream streamInfo;
    protected UrlProvider urlProvider;
    protected int startPosition;
    protected int bitrate;
    /**
     * May be null: createSource leaves it null, and cloneSource shares the original's list.
     */
    protected List<String> urls;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setUrlProvider(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    public void setStreamInfo(MediaStream streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public UrlProvider getUrlProvider() {
        return urlProvider;
    }

    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    public List<String> getUrls() {
        return urls;
    }

    public MediaStream getStreamInfo() {
        return streamInfo;
    }

    public int getStartPosition() {
        return startPosition;
    }


}
