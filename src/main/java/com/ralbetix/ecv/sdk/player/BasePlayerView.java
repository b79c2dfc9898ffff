/*
 * Keeps the channel list that engine views step through and routes typed digits to a channel
 * switcher that each subclass supplies. nextOf and previousOf wrap around the list by index, so
 * the list must be set through applyChannels first and must not be empty. The listener fields are
 * only held here and are never read in this class. release drops any half-typed number so that no
 * switch fires after the view is torn down.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.util.DisplayUtils;

/**
 * Shared base of the engines' views: the config, the channel list and its stepping, the wiring of
 * a player and the listeners that MediaPlayer hands in. Digit keys go to the engine's channel
 * switcher.
 */
abstract class BasePlayerView extends RelativeLayout {
    protected final PlayerConfig playerConfig;
    protected final DisplayMetrics displayMetrics;

    /**
     * Set by the engines when they play a single URL; next and previous then stay put.
     */
    protected boolean singleSource;

    /**
     * Starts empty and is replaced, not copied, by applyChannels, so later changes to the caller's
     * list show up here.
     */
    private List<MediaSource> channelList = new ArrayList<>();

    /**
     * One field for each of PlayerEngine's listener interfaces; MediaPlayer hands its adapters in.
     * The channel listener reports a channel change as a state with its source.
     */
    protected PlayerEngine.EngineStateListener channelListener;
    protected PlayerEngine.EngineErrorListener errorListener;
    protected PlayerEngine.EngineInfoListener infoListener;
    protected PlayerEngine.EngineProgressListener progressListener;
    protected PlayerEngine.EngineSizeListener sizeListener;
    protected PlayerEngine.EngineCompletionListener completionListener;
    protected PlayerEngine.EnginePreparedListener preparedListener;
    protected PlayerEngine.EngineSeekCompleteListener seekCompleteListener;
    protected PlayerEngine.EngineBufferingListener bufferingListener;

    /**
     * Focusable so the view can take key focus and receive the digit keys in onKeyDown.
     */
    BasePlayerView(Context context, PlayerConfig playerConfig) {
        super(context);
        this.playerConfig = playerConfig;
        this.displayMetrics = DisplayUtils.getDisplayMetrics(context);
        setFocusable(true);
    }

    /**
     * May return null; onKeyDown and release both treat null as having no switcher.
     */
    protected abstract ChannelSwitcher getChannelSwitcher();

    /**
     * Joins a player's renderer role, controller and host; the controller gets the role at once.
     */
    protected PlayerWiring createWiring(ChannelSource source, PlaybackController sink, PlayerHost host) {
        return new PlayerWiring(source, sink, host);
    }

    protected void applyChannels(List<MediaSource> channels) {
        channelList = channels;
    }

    protected int indexOf(MediaSource channel) {
        return channelList.indexOf(channel);
    }

    /**
     * The channel after the given one, the first after the last.
     */
    protected MediaSource nextOf(MediaSource channel) {
        // With three channels and the last one given, (2 + 1) % 3 = 0 picks the first. An unknown
        // channel gives index -1, so (-1 + 1) % size also picks the first. An empty list makes the
        // modulo divide by zero.
        return channelList.get((indexOf(channel) + 1) % channelList.size());
    }

    /**
     * The channel before the given one, the last before the first.
     */
    protected MediaSource previousOf(MediaSource channel) {
        int size = channelList.size();
        // Adding size keeps the operand non-negative, because Java's % keeps the sign. For the
        // first of three, (0 - 1 + 3) % 3 = 2, which is the last.
        return channelList.get((indexOf(channel) - 1 + size) % size);
    }

    /**
     * The channel played first when no stored one is used.
     */
    protected int defaultChannelIndex() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ChannelSwitcher switcher = getChannelSwitcher();
        // Digit key codes are contiguous, so KEYCODE_7 minus KEYCODE_0 gives 7. The key is
        // consumed only when a switcher exists.
        if (switcher != null && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            switcher.addDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without this, a number typed just before release would still be delivered after the delay.
     */
    protected void release() {
        ChannelSwitcher switcher = getChannelSwitcher();
        if (switcher != null) {
            switcher.cancel();
        }
    }
}
