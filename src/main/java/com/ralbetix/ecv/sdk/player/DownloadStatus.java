/*
 * Mutable holder that SmartHLSLib.getChannelProfile fills with a channel's download state.
 */
package com.ralbetix.ecv.sdk.player;

public class DownloadStatus {
    public int state;
    public int segmentCount;
    public boolean loading;
    public boolean ready;
    public int errorCode;
    
    long startTime;
}
