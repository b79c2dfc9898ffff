/*
 * Plays a list of MediaSource channels through one VideoPlayerView, wired as the P1 player, and
 * passes player events on to the listener fields it inherits. The constructor registers with
 * EventBus, adds the surface view and builds a ChannelSwitcher. The switcher's callback turns a
 * typed channel number into a direct play, a step to the next or previous entry, or a "Channel
 * unavailable" toast. Every play goes through playChannel, which opens a timing entry; the
 * PLAYER_PREPARED branch closes that entry and posts it. The PlayerEngine names are shifted: pause
 * starts the first channel or pauses, resume stops the sink and stop starts it, and release
 * unregisters from EventBus.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;
import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;

public final class ChannelPlayerView3 extends BasePlayerView implements PlayerEngine {
    private View videoView;
    private PlayerWiring playerHolder;
    private TimingTracker loadingTracker;
    private ChannelSwitcher channelSwitcher;
    private List<MediaSource> channelList;
    private MediaSource currentChannel;
    /**
     * Last 0-based position reported through onStateWithSource; -1 means nothing reported yet, so
     * the first real position always differs and gets reported.
     */
    private int lastIndex = -1;
    /**
     * While true, CHANNEL_CHANGED events are not reported; the switcher callback clears it each
     * time it fires.
     */
    private boolean ignoreChanges = false;
    private boolean autoPlay = true;
    /**
     * Copied from playerConfig.localOnly; when true, playNextChannel and playPreviousChannel do
     * nothing.
     */
    private boolean restricted;
    /**
     * False until the first pause call, which plays channel 0 instead of pausing.
     */
    private boolean started = false;

    public ChannelPlayerView3(Context context, PlayerConfig playerConfig) {
        super(context, playerConfig);
        EventBus.getDefault().register(this);
        restricted = playerConfig.localOnly;
        // this.playerListener is already set here, because instance field initializers run right
        // after super() and before the rest of the constructor body.
        VideoPlayerView videoPlayerView = new VideoPlayerView(context, autoPlay, playerConfig, this.playerListener);
        playerHolder = createWiring(ChannelSource.P1, videoPlayerView, videoPlayerView);
        videoView = playerHolder.host.getSurfaceView();
        addView(videoView, LayoutParamsFactory.relativeMatchParent());
        setLayoutParams(LayoutParamsFactory.linearMatchParent());
        loadingTracker = new TimingTracker();
        channelSwitcher = new ChannelSwitcher(playerConfig.switchTimeout, new ChannelSwitcher.ChannelChangeListener() {
            // When true, a typed number one above or one below the current entry steps with
            // playNextChannel or playPreviousChannel. Any other number only clears the flag and
            // plays nothing.
            boolean waitingDirection = false;

            @Override
            public void onChannelChanged(int number) {
                ignoreChanges = false;
                // Reports the current 1-based position before acting on the typed number, but
                // unlike CHANNEL_CHANGED it leaves lastIndex unchanged.
                int current = indexOf(currentChannel);
                if (current != lastIndex && channelListener != null) {
                    channelListener.onStateWithSource(current+1, currentChannel);
                }
                
                // number is 1-based, so 0 and anything past the list end are rejected; with 5
                // channels, 6 shows the toast and 5 maps to index 4.
                if (number == 0 || number - 1 >= channelList.size()) {
                    Toast.makeText(context, "Channel unavailable", Toast.LENGTH_SHORT).show();
                } else {
                    if (waitingDirection) {
                        // Example: current index 2 and typed 4 gives (4 - 1) - 2 = 1, so the next
                        // channel plays.
                        int listDiff = (number - 1) - indexOf(currentChannel);
                        if (listDiff == 1) {
                            playNextChannel();
                        } else if (listDiff == -1) {
                            playPreviousChannel();
                        } else {
                            waitingDirection = false;
                        }
                    } else if ((number - 1) != indexOf(currentChannel)) {
                        currentChannel = channelList.get(number - 1);
                        playChannel(currentChannel);
                    }
                }
            }
        });
    }

    /**
     * Forwards each event straight to onEventMainThread on the caller's thread, without going
     * through EventBus delivery, so the handler can run from both paths.
     */
    PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onEvent(PlayerEvent event) {
            ChannelPlayerView3.this.onEventMainThread(event);
        }
    };

    Action readyListener = new Action() {
        @Override
        public void execute() {
            seekTo(0);
        }
    };

    public final void seekTo(long seekTime) {
        playerHolder.sink.seekTo(seekTime);
    }

    /**
     * The timing entry is keyed by currentChannel's resolved URL, not by the argument, so callers
     * set currentChannel first; all callers here pass currentChannel. It is opened before playback
     * so PLAYER_PREPARED can find it.
     */
    private void playChannel(MediaSource channel) {
        loadingTracker.startEntry(currentChannel.getStreamInfo().getResolvedUrl(), currentChannel.getUrlProvider().getUrl());
        playerHolder.sink.playChannel(channel, false, true, true);
        playerHolder.sink.selectSource(playerHolder.renderer);
    }

    @Override
    protected final ChannelSwitcher getChannelSwitcher() {
        return channelSwitcher;
    }

    @Override
    public final void setDataSource(String mediaUrl) {
        // Wraps the URL in a one-element list. singleSource is set last; once set, next and
        // previous are blocked and CHANNEL_CHANGED reports -1.
        MediaSource channel = MediaSourceFactory.createSource("", mediaUrl, MediaStream.StreamFormat.UNKNOWN);
        List<MediaSource> singleList = new ArrayList<>(1);
        currentChannel = channel;
        singleList.add(channel);
        channelList = singleList;
        setChannels(channelList);
        singleSource = true;
    }

    /**
     * Stores the list and hands it to the base class; currentChannel and lastIndex keep their old
     * values.
     */
    public final void setChannels(List<MediaSource> mediaSources) {
        channelList = mediaSources;
        super.applyChannels(mediaSources);
    }

    @Override
    public final View getView() {
        return this;
    }

    public final void restartPlayback() {
        playerHolder.sink.pause();
    }

    @Override
    public final boolean isPlaying() {
        return playerHolder.host.isLive();
    }

    @Override
    public final void pause() {
        // On the first call an empty channelList makes get(0) throw IndexOutOfBoundsException.
        if (started) {
            restartPlayback();
        } else {
            currentChannel = channelList.get(0);
            playChannel(currentChannel);
            started = true;
        }
    }

    @Override
    public final void resume() {
        playerHolder.sink.stop();
    }

    public final void playNextChannel() {
        // No-op for an empty list, a single source or a restricted player.
        if (channelList.size() == 0 || singleSource || restricted) {
            return;
        }

        currentChannel = nextOf(currentChannel);
        playChannel(currentChannel);
    }

    public final void playPreviousChannel() {
        if (channelList.size() == 0 || singleSource || restricted) {
            return;
        }

        currentChannel = previousOf(currentChannel);
        playChannel(currentChannel);
    }

    @Override
    public final void stop() {
        playerHolder.sink.start();
    }

    @Override
    public final void release() {
        // Unregisters first so no further events reach this view. It then closes the timing entry
        // for the sink's current channel (the result is not posted) before releasing and unbinding
        // the sink.
        EventBus.getDefault().unregister(this);

        loadingTracker.updateLoadingEntry(playerHolder.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);
        playerHolder.sink.release();
        playerHolder.sink.unbind();
    }

    /**
     * EventBus delivers posted PlayerEvents on the main thread; playerListener also calls this
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(PlayerEvent playerEvent) {
        switch (playerEvent.type) {
            case PLAYER_PREPARED:
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                if (loadingTracker != null) {
                    // Returns an entry only on the first match after startEntry, so each
                    // playChannel posts at most one load time.
                    TimingTracker.TimingEntry entry = loadingTracker.updateLoadingEntry(playerHolder.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);
                    if (entry != null) {
                        EventBus.getDefault().post(entry);
                    }
                }

                break;
            case CHANNEL_CHANGED:
                if (ignoreChanges) {
                    break;
                }
                
                if (channelListener == null) {
                    break;
                }

                if (singleSource) {
                    // A single source has no list position, so -1 is reported.
                    channelListener.onStateWithSource(-1, currentChannel);
                    break;
                }

                MediaSource source = this.currentChannel;
                if (source != null) {
                    // Events tagged TEMP neither report nor move lastIndex. Other events report
                    // only a changed position and then record it, so a repeated position is
                    // reported once.
                    if (playerEvent.source != ChannelSource.TEMP) {
                        int current = indexOf(source);
                        if (current != lastIndex) {
                            channelListener.onStateWithSource(current+1, source);
                        }

                        if (playerEvent.source != ChannelSource.TEMP) {
                            lastIndex = current;
                        }
                    }
                }

                break;
            case PLAYER_BUFFERING_UPDATE:
                if (bufferingListener != null && playerEvent.args != null) {
                    // args carries the buffered percentage as its first element.
                    int percent = playerEvent.args.get(0);
                    bufferingListener.onBuffering(percent);
                }

                break;
            case PLAYER_COMPLETION:
                if (completionListener != null) {
                    completionListener.onCompletion();
                }

                break;
            case PLAYER_ERROR:
                if (errorListener != null && playerEvent.args != null) {
                    int what = playerEvent.args.get(0);
                    int extra = playerEvent.args.get(1);
                    errorListener.onError(what, extra);
                }

                break;
            case PLAYER_INFO:
                if (infoListener != null && playerEvent.args != null) {
                    int what = playerEvent.args.get(0);
                    int extra = playerEvent.args.get(1);
                    infoListener.onInfo(what, extra);
                }

                break;
            case PLAYER_SEEK_COMPLETE:
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }

                break;
            case PLAYER_VIDEO_SIZE_CHANGED:
                if (sizeListener != null && playerEvent.args != null) {
                    // Both size events carry width then height and go to the same sizeListener
                    // callback.
                    int width = playerEvent.args.get(0);
                    int height = playerEvent.args.get(1);
                    sizeListener.onVideoSizeChanged(width, height);
                }

                break;
            case PLAYER_VIDEO_LAYOUT_SIZE_CHANGED:
                if (sizeListener != null && playerEvent.args != null) {
                    int width = playerEvent.args.get(0);
                    int height = playerEvent.args.get(1);
                    sizeListener.onVideoSizeChanged(width, height);
                }

                break;
        }
    }
}
