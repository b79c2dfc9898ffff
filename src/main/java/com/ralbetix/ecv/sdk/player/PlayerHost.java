/*
 * Operations a host UI offers the player: showing and hiding controls, fullscreen, the surface
 * view and its size, and position, live and seekable queries.
 */
package com.ralbetix.ecv.sdk.player;

import android.view.View;

interface PlayerHost {
    void showControls();

    void hideControls();

    void toggleFullscreen();

    View getSurfaceView();

    int getPosition();

    boolean isLive();

    boolean isSeekable();

    boolean isFullscreen();

    void setSurfaceSize(int widthDpScale, int heightDpScale);

}
