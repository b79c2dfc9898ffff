/*
 * Holds a channel source, a playback controller and a host together; constructing it hands the
 * source to the controller through setSource.
 */
package com.ralbetix.ecv.sdk.player;

final class PlayerWiring {
    ChannelSource renderer;
    PlaybackController sink;
    PlayerHost host;

    public PlayerWiring(ChannelSource renderer, PlaybackController sink, PlayerHost host) {
        this.renderer = renderer;
        this.sink = sink;
        this.host = host;
        sink.setSource(renderer);
    }
}
