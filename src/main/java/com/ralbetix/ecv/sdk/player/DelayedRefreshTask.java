/*
 * Runnable queued on the main looper by the refresh manager; when it runs, it starts one refresh
 * pass over the manager's channels list as it stands at that moment.
 */
package com.ralbetix.ecv.sdk.player;

final class DelayedRefreshTask implements Runnable {
    final FavouriteChannelRefreshManager manager;

    DelayedRefreshTask(FavouriteChannelRefreshManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.refreshFavourites(manager.channels);
    }
}
