// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The control a media controller drives a player with: start and pause set its play-when-ready
// flag, isPlaying reads it.
package com.a.a.a.k;

public final class q {
    private final com.a.a.a.i_2 player;

    public q(com.a.a.a.i_2 player) {
        this.player = player;
    }

    public void start() {
        player.a(true);
    }

    public void pause() {
        player.a(false);
    }

    public boolean isPlaying() {
        return player.c();
    }
}
