package com.ralbetix.ecv.sdk.model;

public interface UrlProvider {
    /**
     * Called each time a URL is needed, so the result may change between calls.
     */
    String getUrl();

    /**
     * Called before a source is played again; the providers here keep no state between calls.
     */
    default void reset() {
    }
}
