/*
 * Carries one player notification: the player it came from, its type, and either integer arguments
 * or a channel. The channel player views read type, source and args to choose and call a listener.
 */
package com.ralbetix.ecv.sdk.player;

import java.util.ArrayList;
import java.util.List;

import com.ralbetix.ecv.sdk.model.MediaSource;

/**
 * Lightweight player event carrying its source, type and optional integer arguments or channel.
 */
final class PlayerEvent {
    public enum EventType {
        PLAYER_PREPARED,
        PLAYER_BUFFERING_UPDATE,
        PLAYER_COMPLETION,
        PLAYER_ERROR,
        PLAYER_INFO,
        PLAYER_SEEK_COMPLETE,
        PLAYER_VIDEO_SIZE_CHANGED,
        PLAYER_VIDEO_LAYOUT_SIZE_CHANGED,
        PLAYER_PLAY_FAIL_LIMIT_ACHIEVED,
        CHANNEL_CHANGED,
        FIFO_SERVICE_CHANNEL_PREPARED,
        FIFO_SERVICE_CHANNEL_PLAY_SIGNAL;
    }

    EventType type;
    ChannelSource source;
    List<Integer> args;
    MediaSource channel;

    public PlayerEvent(ChannelSource source, EventType type, int... args) {
        this.source = source;
        this.type = type;
        // With no integers passed, args stays null, which is why readers check it before indexing.
        if (args.length != 0) {
            this.args = new ArrayList<Integer>(args.length);
            for (int value : args) {
                this.args.add(value);
            }
        }
    }

    /**
     * Channel events leave args null and carry the channel instead.
     */
    public PlayerEvent(ChannelSource source, EventType type, MediaSource channel) {
        this.source = source;
        this.type = type;
        this.channel = channel;
    }
}
