/*
 * Wraps a single quality level, which MediaStream.applyQuality reads to pick a sub-stream URL.
 */
package com.ralbetix.ecv.sdk.model;

public class QualityConfig {
    public enum QualityLevel {
        QUALITY_LOW, QUALITY_MEDIUM, QUALITY_HIGH
    }

    private QualityLevel quality = QualityLevel.QUALITY_HIGH;

    public QualityConfig(QualityLevel quality) {
        this.quality = quality;
    }

    public QualityLevel getQuality() {
        return quality;
    }

}
