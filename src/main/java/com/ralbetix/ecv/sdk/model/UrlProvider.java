package com.ralbetix.ecv.sdk.model;

public interface UrlProvider {
    /**
     * Called each time a URL is needed, so the result may change between calls.
     */
    String getUrl();
}
