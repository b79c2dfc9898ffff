/*
 * Plays a list of channels on a single engine-backed player surface that fills its layout, and
 * moves between channels by number, by next/previous, or from a single URL. The constructor builds
 * the engine, wires it to a sink that takes playback commands and a host that supplies the surface
 * and controls, and hooks up a channel switcher whose callback picks the channel to play. Engine
 * events reach onEventMainThread both directly and through the default EventBus, and are passed on
 * to whichever listeners are set. setChannels or setDataSource must run before pause or any
 * switch, because those read the channel list.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;
import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Channel player view backed by {@link PlayerEngine2}; relays player events to the registered listeners.
 */
public final class ChannelPlayerView5 extends BasePlayerView implements PlayerEngine {
    /**
     * Pairs the sink, which receives playback commands, with the host, which supplies the surface
     * and shows or hides controls.
     */
    private PlayerWiring playerBundle;
    private ChannelSwitcher channelSwitcher;
    private View playerView;
    private List<MediaSource> channels;
    private MediaSource currentChannel;
    /**
     * Index last reported to channelListener; starting at -1 lets the first channel, index 0, be
     * reported. Only CHANNEL_CHANGED events update it.
     */
    private int lastChannelIndex = -1;
    /**
     * While true, CHANNEL_CHANGED events are ignored; onChannelChanged clears it.
     */
    private boolean pendingSwitch = false;
    /**
     * Set by the first pause call, which starts channel 0 instead of pausing.
     */
    private boolean started = false;
    /**
     * Copied from the config; when set, next/previous navigation does nothing.
     */
    private boolean localOnly;

    public ChannelPlayerView5(final Context context, PlayerConfig playerConfig) {
        super(context, playerConfig);

        context.getFilesDir();

        // The view stays registered with the default bus until release unregisters it.
        EventBus.getDefault().register(this);

        // Acceleration is off for either experimental decoder mode and on for every other mode.
        boolean useAcceleration = true;
        if (playerConfig.decoderMode ==
            MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL_WITH_ACCELERATION) {
            useAcceleration = false;
        } else if (playerConfig.decoderMode ==
                   MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL_LOCAL) {
            useAcceleration = false;
        }
        localOnly = playerConfig.localOnly;

        // eventListener is a field initializer, so it is already set here even though it is
        // declared below the constructor.
        PlayerEngine2 engine2 = new PlayerEngine2(context, useAcceleration, playerConfig, eventListener);

        playerBundle = createWiring(ChannelSource.P1, engine2, engine2);

        playerView = playerBundle.host.getSurfaceView();

        // place player in layout
        addView(playerView, LayoutParamsFactory.relativeMatchParent());
        setLayoutParams(LayoutParamsFactory.linearMatchParent());

        // The switcher gets the configured timeout and calls back with a 1-based channel number.
        channelSwitcher = new ChannelSwitcher(playerConfig.switchTimeout, new ChannelSwitcher.ChannelChangeListener() {
            boolean navigating = false;

            @Override
            public void onChannelChanged(int destIndex) {
                pendingSwitch = false;
                // Before acting on the new number, reports the channel now playing if its index
                // differs from the last one reported, shifted to 1-based.
                final int currentIndex = indexOf(currentChannel);

                if (currentIndex != lastChannelIndex && channelListener != null) {
                    channelListener.onStateWithSource(currentIndex + 1, currentChannel);
                }

                // channel numbers are 1-based
                --destIndex;
                // After the decrement, number 0 becomes -1 and is rejected, as is any number past
                // the end; with 5 channels, number 6 becomes 5, which is >= 5, so a toast shows
                // and nothing plays.
                if (destIndex == -1 || destIndex >= channels.size()) {
                    Toast.makeText(context, "Channel unavailable", Toast.LENGTH_SHORT).show();
                } else {
                    if (navigating) {
                        final int diff = destIndex - indexOf(currentChannel);
                        if (diff == 1) {
                            playNext();
                        } else if (diff == -1) {
                            playPrevious();
                        } else {
                            navigating = false;
                        }
                    } else if (destIndex != indexOf(currentChannel)) {
                        if (!playerBundle.sink.isReady()) {
                            playerBundle.host.hideControls();
                        }
                        playerBundle.host.showControls();
                        // Example: number 3 selects channels.get(2).
                        currentChannel = channels.get(destIndex);
                        playChannel(currentChannel);
                    }
                }
            }
        });
    }

    /**
     * Provides current channel switcher.
     */
    @Override
    protected ChannelSwitcher getChannelSwitcher() {
        return channelSwitcher;
    }

    public void seekTo(final long msec) {
        playerBundle.sink.seekTo(msec);
    }

    /**
     * Every channel start in this class goes through here, so all of them use the same three flag
     * values.
     */
    void playChannel(MediaSource channel) {
        playerBundle.sink.playChannel(channel, false, true, true);
    }

    @Override
    public void setDataSource(String newUrl) {
        // Wraps the URL as a source with an empty name and unknown format, and makes it the only
        // channel.
        MediaSource channel = MediaSourceFactory.createSource("", newUrl, MediaStream.StreamFormat.UNKNOWN);
        List<MediaSource> sources = new ArrayList<MediaSource>(1);
        currentChannel = channel;
        sources.add(channel);
        channels = sources;
        setChannels(channels);
        // Set last; it makes next/previous do nothing and makes CHANNEL_CHANGED report -1 as the
        // channel number.
        singleSource = true;
    }

    /**
     * Sets channels list to switch between.
     *
     * @param channels list of channels
     */
    public void setChannels(List<MediaSource> channels) {
        this.channels = channels;
        super.applyChannels(channels);
    }

    @Override
    public View getView() {
        return this;
    }

    public void pausePlayback() {
        playerBundle.sink.pause();
    }

    @Override
    public boolean isPlaying() {
        return playerBundle.host.isLive();
    }

    @Override
    public void pause() {
        // The first call starts playback of channel 0 rather than pausing; an empty list throws
        // here, and so does a list that was never set.
        if (started) {
            pausePlayback();
        } else {
            currentChannel = channels.get(0);
            playChannel(currentChannel);

            started = true;
        }
    }

    @Override
    public void resume() {
        playerBundle.sink.stop();
    }

    public void playNext() {
        // Does nothing for an empty list, a single URL source or local-only mode; nextOf decides
        // which channel follows the current one.
        if (channels.size() == 0 || singleSource || localOnly) {
            return;
        }
        currentChannel = nextOf(currentChannel);
        playChannel(currentChannel);
    }

    public void playPrevious() {
        // Same guards as playNext; previousOf picks the channel before the current one.
        if (channels.size() == 0 || singleSource || localOnly) {
            return;
        }
        currentChannel = previousOf(currentChannel);
        playChannel(currentChannel);
    }

    @Override
    public void stop() {
        playerBundle.sink.start();
    }

    @Override
    public void release() {
        // Unregisters first, so no further bus events reach the player after it is released.
        EventBus.getDefault().unregister(this);

        playerBundle.sink.release();
        playerBundle.sink.unbind();
    }

    /*
     * Forwards engine events to {@link #onEventMainThread}.
     */
    PlayerEventListener eventListener = new PlayerEventListener() {
        @Override
        public void onEvent(PlayerEvent playerEvent) {
            onEventMainThread(playerEvent);
        }
    };

    /*
     * Seeks back to the start.
     */
    Action restartAction = new Action() {
        @Override
        public void execute() {
            seekTo(0L);
        }
    };

    /**
     * Dispatches a player event to the matching listener.
     *
     * @param event to dispatch
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerEvent event) {
        switch (event.type) {
            case PLAYER_PREPARED:
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                break;
            case CHANNEL_CHANGED:
                if (pendingSwitch) {
                    break;
                }
                if (null != channelListener) {
                    // A single URL source has no position in a list, so it is reported as -1.
                    if (singleSource) {
                        channelListener.onStateWithSource(-1, currentChannel);
                        break;
                    }
                    // TEMP events never reach listeners or move lastChannelIndex; a repeated index
                    // is reported only once, for example staying on index 2 after channel 3 was
                    // already reported.
                    if (currentChannel != null && event.source != ChannelSource.TEMP) {
                        final int currentIndex = indexOf(currentChannel);
                        if (currentIndex != lastChannelIndex) {
                            channelListener.onStateWithSource(currentIndex + 1, currentChannel);
                        }
                        if (event.source != ChannelSource.TEMP) {
                            lastChannelIndex = currentIndex;
                        }
                    }
                }
                break;
            case PLAYER_BUFFERING_UPDATE:
                // args is null for events built without integers, so it is checked before reading.
                if (null != bufferingListener && null != event.args) {
                    final int percent = event.args.get(0);
                    bufferingListener.onBuffering(percent);
                }
                break;
            case PLAYER_COMPLETION:
                if (null != completionListener) {
                    completionListener.onCompletion();
                }
                break;
            case PLAYER_ERROR:
                if (null != errorListener && null != event.args) {
                    // The level comes first and the code second, so the event must carry at least
                    // two values.
                    final int errorLevel = event.args.get(0);
                    final int errorCode = event.args.get(1);
                    errorListener.onError(errorLevel, errorCode);
                }
                break;
            case PLAYER_INFO:
                if (null != infoListener && null != event.args) {
                    final int infoLevel = event.args.get(0);
                    final int infoCode = event.args.get(1);
                    infoListener.onInfo(infoLevel, infoCode);
                }
                break;
            case PLAYER_SEEK_COMPLETE:
                if (null != seekCompleteListener) {
                    seekCompleteListener.onSeekComplete();
                }
                break;
            case PLAYER_VIDEO_SIZE_CHANGED:
                if (null != sizeListener && null != event.args) {
                    // Width is the first value and height the second.
                    final int width = event.args.get(0);
                    final int height = event.args.get(1);
                    sizeListener.onVideoSizeChanged(width, height);
                }
                break;
            default:
                break;
        }
    }
}
