/*
 * Builds MediaSource objects whose MediaStream points at a single stream URL, either new from a
 * given URL or derived from an existing source. Both methods fill the stream the same way: they
 * set the base and resolved URL, clear the three quality URLs and then apply a high-quality
 * config. Because the high URL is null at that point, the resolved URL stays the given stream URL.
 */
package com.ralbetix.ecv.sdk.factory;

import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;
import com.ralbetix.ecv.sdk.model.QualityConfig;
import com.ralbetix.ecv.sdk.model.UrlProvider;

public class MediaSourceFactory {

    public static MediaSource cloneSource(final MediaSource source, final String url, MediaStream.StreamFormat format) {

        MediaSource newSource = new MediaSource() {};
        // Reads the original source's provider on every call rather than once, so the clone
        // reports whatever provider the original holds at that moment.
        UrlProvider publisher = new UrlProvider() {
            @Override
            public String getUrl() {
                return source.getUrlProvider().getUrl();
            }
        };

        MediaStream info = new MediaStream() {};
        info.setBaseUrl(url);
        info.setResolvedUrl(url);

        info.setLowUrl(null);
        info.setMediumUrl(null);
        info.setHighUrl(null);
        // With the high URL cleared just above, this only records the config and leaves the
        // resolved URL as url.
        info.applyQuality(new QualityConfig(QualityConfig.QualityLevel.QUALITY_HIGH));

        info.setFormat(format);

        newSource.setUrlProvider(publisher);
        newSource.setBitrate(source.getBitrate());
        // MediaSource.setUrls stores the reference it is given, so the clone and the original
        // share one list object.
        newSource.setUrls(source.getUrls());
        newSource.setStreamInfo(info);

        newSource.setStartPosition(source.getStartPosition());

        return newSource;
    }

    public static MediaSource createSource(final String url, String streamUrl, MediaStream.StreamFormat format) {
        MediaSource source = new MediaSource() {};

        UrlProvider publisher = new UrlProvider() {
            @Override
            public String getUrl() {
                return url;
            }
        };

        MediaStream info = new MediaStream() {};
        info.setBaseUrl(streamUrl);


        info.setResolvedUrl(streamUrl);
        info.setLowUrl(null);
        info.setMediumUrl(null);
        info.setHighUrl(null);

        info.applyQuality(new QualityConfig(QualityConfig.QualityLevel.QUALITY_HIGH));

        info.setFormat(format);

        source.setUrlProvider(publisher);
        source.setBitrate(0);
        source.setUrls(null);
        source.setStreamInfo(info);

        // A new source gets -1, bitrate 0 and no URL list, whereas cloneSource copies these values
        // from the original.
        source.setStartPosition(-1);

        return source;
    }
}
