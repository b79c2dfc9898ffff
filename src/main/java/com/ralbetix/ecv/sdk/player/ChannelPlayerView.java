/*
 * Plays a list of channels through three video players: one surface is shown full size, and the
 * other two are shrunk to a single pixel below it so that the neighboring channels are already
 * loading when the user zaps. Each channel step rotates the slots list so the active slot stays in
 * the middle, with its neighbors on either side. The slot that was recycled is refilled with the
 * new neighbor once the active player is ready. Player events arrive on the EventBus, and only
 * those whose source matches the active slot's renderer role reach the listeners. The first
 * prepared event after a channel load starts neighbor preloading, the first pause() picks the
 * start channel, and release() is the only place the bus registration is undone.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder;
import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on slots holding three entries, one of them activeSlot; relayoutSlots, loadNeighbors and
 * the prepared handler each read two inactive entries by index and would fail with fewer.
 */
public final class ChannelPlayerView extends BasePlayerView implements PlayerEngine {

    /**
     * The channel the view treats as current; the step methods, prepareChannel, pause and
     * setDataSource set it before the player finishes loading, and nextOf and previousOf are
     * applied to it to choose neighbors.
     */
    protected MediaSource currentChannel;
    /**
     * The slot whose surface is shown full size and whose renderer role decides which events are
     * forwarded; it starts as slot2, the middle entry of slots.
     */
    protected volatile PlayerWiring activeSlot;
    private PlayerWiring spareSlot;                    // Slot swapped in when jumping to a channel
    private PlayerWiring tailSlot;                     // Slot recycled to preload the following neighbor

    private Context context;

    /**
     * Markers stored in lastDirection; both differ from its initial 0, so before any step the
     * prepared handler refills no tail slot.
     */
    private int nextDirection = -1;
    private int prevDirection = -2;

    /**
     * Hold on to the last action called by the user, to decide which player to load next the current
     */
    private int lastDirection = 0;

    /**
     * The list of channels fed by the user
     */
    private List<MediaSource> channels;

    /**
     * All the underlying video players handling the possible channels
     */
    private List<PlayerWiring> slots;

    /**
     * All the other players except the active one
     */
    private List<PlayerWiring> otherSlots = new ArrayList<>(2);

    /**
     * These fields keep the three wirings made in the constructor while the slots list is
     * reordered; the one- and two-channel paths use slot2 and release slot1 and slot3.
     */
    private PlayerWiring slot1;

    private PlayerWiring slot2;

    private PlayerWiring slot3;

    private View view1;
    private View view2;
    private View view3;

    /**
     * Surface ids that serve as anchors for the RelativeLayout BELOW and RIGHT_OF rules in
     * relayoutSlots; a spare slot copies the id of the surface it replaces, so those anchors still
     * resolve.
     */
    private static final int PLAYER_1_ID = 1101;
    private static final int PLAYER_2_ID = 1102;
    private static final int PLAYER_3_ID = 1103;

    /**
     * When true, relayoutSlots shrinks every inactive surface to 1 by 1 pixel before it sizes the
     * active one.
     */
    private boolean resizeOthers = true;

    /**
     * The last size measured in onMeasure; both stay 0 until the first measure.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * prepareChannel clears neighborsLoaded, and it is set once both inactive slots have received
     * the neighbors of currentChannel, so neighbor preloading runs once per loaded channel;
     * pendingNeighbors chooses the preloadPrevOnSlot branch of the prepared handler and is cleared
     * after that branch runs.
     */
    private boolean neighborsLoaded = false;
    private boolean pendingNeighbors = false;

    /**
     * Whether prepared events of the players are handled
     */
    boolean autoPlay = true;

    private Handler handler;
    private Runnable hideRunnable;

    /**
     * Time taken between a command sending the message to load the media and user seeing the actual image
     */
    private TimingTracker handlerTimer;

    /**
     * Collects entered channel numbers using the configured switch timeout and hands each chosen
     * number to selectChannel as a temporary jump.
     */
    private ChannelSwitcher touchDetector;

    private int handlerTimeout = 4000;

    /**
     * The zero-based index last reported through CHANNEL_CHANGED; it starts at -1, so the first
     * real index is always reported.
     */
    private int lastChannelIndex = -1;

    private boolean fromSettings = false;

    /**
     * Set by the first pause() once it has picked the start channel; after that, pause() only goes
     * through prepareCurrent.
     */
    private boolean started = false;

    /**
     * Registers with the EventBus, then builds three players, each acting as both host and sink of
     * its wiring. It adds their surfaces in order and makes the middle one active. The switcher's
     * callback sends every entered number to selectChannel as a temporary jump.
     */
    protected ChannelPlayerView(Context context, PlayerConfig config) {
        super(context, config);
        EventBus.getDefault().register(this);

        slots = new ArrayList<>(3);
        channels = new ArrayList<>();

        neighborsLoaded = false;
        this.context = context;

        VideoPlayerView player1 = new VideoPlayerView(context, isFullHardware(), config, null);
        slot1 = createWiring(ChannelSource.P1, player1, player1);
        VideoPlayerView player2 = new VideoPlayerView(context, isFullHardware(), config, null);
        slot2 = createWiring(ChannelSource.P2, player2, player2);
        VideoPlayerView player3 = new VideoPlayerView(context, isFullHardware(), config, null);
        slot3 = createWiring(ChannelSource.P3, player3, player3);

        view1 = slot1.host.getSurfaceView();
        view2 = slot2.host.getSurfaceView();
        view3 = slot3.host.getSurfaceView();

        view1.setId(PLAYER_1_ID);
        view2.setId(PLAYER_2_ID);
        view3.setId(PLAYER_3_ID);

        addView(view1, LayoutParamsFactory.linearMinimal());
        addView(view2, LayoutParamsFactory.linearMinimal());
        addView(view3, LayoutParamsFactory.linearMinimal());

        slots.add(slot1);
        slots.add(slot2);
        slots.add(slot3);
        // slot2 sits at index 1 of slots, the position where the step methods keep the active
        // slot.
        activeSlot = slot2;

        setLayoutParams(LayoutParamsFactory.linearMatchParent());

        handlerTimer = new TimingTracker();

        touchDetector = new ChannelSwitcher(config.switchTimeout, new ChannelSwitcher.ChannelChangeListener() {
            @Override
            public final void onChannelChanged(int channel) {
                selectChannel(channel, true);
            }
        });

    }

    @Override
    protected ChannelSwitcher getChannelSwitcher() {
        return touchDetector;
    }

    /**
     * Switches to a 1-based channel number. A number one step away from the active slot's channel
     * uses the preloaded neighbor through nextChannel or previousChannel. A number farther away
     * opens a timing entry, then either plays on a fresh spare slot (temporary) or stores the
     * index and plays on the active slot.
     */
    private void selectChannel(int number, boolean temporary) {
        // Handle case when user tries to switch to a channel out of the bounds of the playlist (e.g. channel 45 or lower than 0)

        boolean channelFound = number - 1 != -1 && number - 1 < channels.size();

        // Only 0 and numbers above the channel count are rejected here; with 3 channels, number 4
        // gives 3 < 3, which is false, so the toast shows and the roles are re-synced with no
        // change of player.
        if (!channelFound) {
            Toast.makeText(context, "Channel unavailable", Toast.LENGTH_SHORT).show();
            syncSlotRoles(activeSlot);
        } else {

            // Case: user selects the channel already playing
            int distance = (number - 1) - indexOf(activeSlot.sink.getCurrentChannel());

            // The distance is taken from the channel the active sink holds: with that channel at
            // index 4, number 6 gives 5 - 4 = 1 and goes to nextChannel, while number 9 gives 4
            // and is loaded directly.
            if (distance == 0) {

            } else if (distance == 1) {
                nextChannel();
            } else if (distance == -1) {
                previousChannel();
            } else {
                // The entry is keyed by the resolved URL and is completed by updateLoadingEntry
                // once that channel is ready.
                handlerTimer.startEntry(channels.get(number - 1).getStreamInfo().getResolvedUrl(), channels.get(number - 1).getUrlProvider().getUrl());

                // A temporary jump loads the channel on a new spare slot, moves it into the active
                // slot's place in the list and hands it the active renderer role and surface id.
                // The old active slot is unbound and dropped from slots.
                if (temporary) { // Swap in the spare player

                    // The spare takes over the active slot's renderer role and surface id, so
                    // event routing and the BELOW rules of the inactive surfaces follow it.
                    ChannelSource channelSource = activeSlot.renderer;
                    VideoPlayerView sparePlayer = new VideoPlayerView(context, isFullHardware(), playerConfig, null);
                    spareSlot = createWiring(channelSource, sparePlayer, sparePlayer);
                    spareSlot.host.getSurfaceView().setId(activeSlot.host.getSurfaceView().getId());
                    addView(spareSlot.host.getSurfaceView(), LayoutParamsFactory.linearMinimal());
                    // loadOnly is true, so prepareChannel plays the channel on spareSlot, which
                    // must be assigned before this call, and leaves the old active slot as it is.
                    prepareChannel(number - 1, true);

                    // The replaced slot is removed from the view and from slots and then unbound;
                    // inserting the spare at the same index keeps slots at three entries in the
                    // same order.
                    removeView(activeSlot.host.getSurfaceView());

                    int index = slots.indexOf(activeSlot);
                    slots.remove(activeSlot);
                    activeSlot.sink.unbind();
                    activeSlot = null;

                    activeSlot = spareSlot;
                    activeSlot.sink.setSource(channelSource);
                    activeSlot.renderer = channelSource;
                    slots.add(index, activeSlot);

                    relayoutSlots();
                    syncSlotRoles(activeSlot);
                } else {
                    // Stores the zero-based index through SettingsStore; pause() reads the same
                    // value when it picks the start channel.
                    SettingsStore.setStoredValue(context, number - 1);

                    if (currentChannel == null) {
                        prepareChannel(number - 1, false);
                    } else {
                        // Here the offset is taken from currentChannel rather than from the active
                        // sink; a delta of 0 loads nothing.
                        int delta = (number - 1) - indexOf(currentChannel);

                        if (delta == 1) {
                            nextChannel(); // Switch to next player
                        } else if (delta == -1) {
                            previousChannel(); // Switch to previous player
                        } else if (Math.abs(delta) > 1) {
                            // Not a neighbor, load the channel directly
                            prepareChannel(number - 1, false);
                        }
                    }
                }

                // Re-enables the prepared handler, which discards every prepared event while
                // autoPlay is false.
                autoPlay = true;

                // When the active sink already reports ready, the timing entry is completed and
                // posted here; otherwise the PLAYER_PREPARED handler for the active role completes
                // it.
                if (!activeSlot.sink.isReady()) {
                    activeSlot.host.hideControls();
                } else {
                    TimingTracker.TimingEntry entry = handlerTimer.updateLoadingEntry(activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);

                    if (entry != null) {
                        EventBus.getDefault().post(entry);
                    }
                }

                activeSlot.host.showControls();
            }
        }
    }

    /**
     * Passes the master's renderer role to every slot's sink, the active one included; it is
     * called again after each change of activeSlot.
     */
    private void syncSlotRoles(PlayerWiring master) {

        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).sink.selectSource(master.renderer);
        }
    }

    /**
     * This helper, the two preload helpers and prepareChannel differ only in the boolean flags
     * passed to playChannel; this one fills the slot that becomes active and refills the recycled
     * tail slot.
     */
    private static void loadChannelOnSlot(PlayerWiring target, MediaSource channel) {
        target.sink.playChannel(channel, false, true, true);
    }

    private boolean isActiveRole(ChannelSource role) {
        return role == activeSlot.renderer;
    }

    /**
     * Makes index newChannel the current channel and plays it: on the active slot when loadOnly is
     * false, or on spareSlot when it is true. Clearing neighborsLoaded makes the next
     * PLAYER_PREPARED event preload the new channel's neighbors.
     */
    private void prepareChannel(int newChannel, boolean loadOnly) {
        neighborsLoaded = false;
        currentChannel = channels.get(newChannel);
        syncSlotRoles(activeSlot);

        // Seekability and position are read before playChannel replaces the media; a non-zero
        // position is then sought on the new channel, and a position of 0 skips the seek.
        boolean isSeekable = activeSlot.host.isSeekable();
        int oldPosition = activeSlot.host.getPosition();

        if (!loadOnly) {
            activeSlot.sink.playChannel(currentChannel, true, false, false);

            if (isSeekable && oldPosition != 0) {
                activeSlot.sink.seekTo(oldPosition);
            }

            // Only the direct path lays out the slots here; the spare path does it after the swap
            // in selectChannel.
            relayoutSlots();
        } else { // If the player is not going to be use right now, prepare it for a quick switch
            spareSlot.sink.playChannel(currentChannel, true, false, true);
        }
    }

    private static void preloadNextOnSlot(PlayerWiring target, MediaSource channel) {
        target.sink.playChannel(channel, false, false, true);
    }

    /**
     * Used only by the pendingNeighbors branch of the prepared handler.
     */
    private static void preloadPrevOnSlot(PlayerWiring target, MediaSource channel) {
        target.sink.playChannel(channel, true, false, true);
    }

    private boolean isFullHardware() {
        return playerConfig.decoderMode == MediaPlayerBuilder.DecoderMode.FULL_HW;
    }

    /**
     * Sizes the active surface to the view and parks the other two below it, side by side at 1 by
     * 1 pixel. It needs at least two slots other than activeSlot in slots.
     */
    private void relayoutSlots() {

        if (resizeOthers) {
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) == activeSlot) {
                    continue;
                }

                slots.get(i).host.setSurfaceSize(1, 1);
                slots.get(i).host.toggleFullscreen();
            }
        }

        // The active height is kept one below the measured height: with a measured 1080, a height
        // param of 1080 gives 1079, a param of 600 gives 600, and a param of 0 or less (such as
        // match parent) falls back to 1080 - 1 = 1079.
        int availableWidth = viewWidth;
        int availableHeight = viewHeight - 1;

        if (getLayoutParams().height > 0) {
            availableHeight = getLayoutParams().height;

            if (getLayoutParams().height == viewHeight) {
                availableHeight = viewHeight - 1;
            }
        }

        if (getLayoutParams().width > 0) {
            availableWidth = getLayoutParams().width;
        }

        // A height equal to the display height is also reduced: on a 1920-pixel display, a height
        // param of 1920 with an 1800-pixel measure gives 1920, then 1919.
        if (availableHeight == displayMetrics.heightPixels) {
            availableHeight--;
        }

        activeSlot.host.setSurfaceSize(availableWidth, availableHeight);

        // Reuses the otherSlots field in slots order, so with the active slot in the middle the
        // first entry is the previous neighbor and goes on the left, and the second goes to its
        // right.
        otherSlots.clear();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != activeSlot) {
                otherSlots.add(slots.get(i));
            }
        }

        // Place the inactive players below the active one, side by side
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) otherSlots.get(0).host.getSurfaceView().getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) otherSlots.get(1).host.getSurfaceView().getLayoutParams();

        layoutParams1.addRule(RelativeLayout.BELOW, activeSlot.host.getSurfaceView().getId());
        layoutParams2.addRule(RelativeLayout.BELOW, activeSlot.host.getSurfaceView().getId());
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, otherSlots.get(0).host.getSurfaceView().getId());

        otherSlots.get(0).host.getSurfaceView().setLayoutParams(layoutParams1);
        otherSlots.get(1).host.getSurfaceView().setLayoutParams(layoutParams2);

        activeSlot.host.toggleFullscreen();
    }

    /**
     * Loads previousOf(currentChannel) on the first inactive slot and nextOf on the second, once
     * per loaded channel; single-source mode returns early and leaves neighborsLoaded false. This
     * order matches the rotations: nextChannel promotes index 2 of slots and previousChannel
     * promotes index 0.
     */
    private void loadNeighbors() {
        // Pre-configure neighbors
        if (!neighborsLoaded) {
            if (singleSource) {
                return;
            }

            // A local list shadows the otherSlots field, so the copy kept by relayoutSlots is left
            // untouched.
            List<PlayerWiring> otherSlots = new ArrayList<>(2);
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) != activeSlot) {
                    otherSlots.add(slots.get(i));
                }
            }

            preloadNextOnSlot(otherSlots.get(0), previousOf(currentChannel));
            preloadNextOnSlot(otherSlots.get(1), nextOf(currentChannel));

            neighborsLoaded = true;
        }
    }

    /**
     * Plays a single URL: it becomes a one-entry channel list with an empty first argument and an
     * unknown stream format. singleSource then turns off stepping and neighbor preloading, and
     * CHANNEL_CHANGED reports -1.
     */
    @Override
    public void setDataSource(String url) {
        MediaSource singleSource = MediaSourceFactory.createSource("", url, MediaStream.StreamFormat.UNKNOWN);
        List<MediaSource> source = new ArrayList<>(1);
        currentChannel = singleSource;
        source.add(currentChannel);

        channels = source;

        setChannels(source);

        this.singleSource = true;
    }

    /**
     * Replaces the list in this view and in the base class; no player is reloaded here, and
     * singleSource keeps its value.
     */
    public void setChannels(List<MediaSource> newChannels) {
        this.channels = newChannels;

        super.applyChannels(newChannels);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Steps to nextOf(currentChannel); an empty list or single-source mode does nothing. With
     * three or more channels, slots is rotated so the slot holding the preloaded next channel
     * becomes active, and the old previous slot becomes the tail to refill.
     */
    public void nextChannel() {

        if (channels.size() == 0) {
            return;
        }

        if (singleSource) {
            return;
        }

        // Recorded so the prepared handler refills tailSlot with the next neighbor.
        lastDirection = nextDirection;

        // With one or two channels only slot2 plays: the other two are released, and slot2 loads
        // nextOf the channel it already holds.
        if (channels.size() <= 2) {
            slot1.sink.release();
            slot3.sink.release();

            currentChannel = nextOf(slot2.sink.getCurrentChannel());
            SettingsStore.setStoredValue(context, indexOf(currentChannel));
            preloadNextOnSlot(slot2, currentChannel);
            activeSlot = slot2;
            syncSlotRoles(activeSlot);

            relayoutSlots();
        } else {
            // Worked example: after loadNeighbors, slots [A, B, C] has B active, A on previousOf
            // and C on nextOf the current channel. A becomes the tail and C becomes active, and
            // moving A to the end gives [B, C, A], so the active slot is back at index 1 and B,
            // still on the old channel, is now the previous neighbor.
            tailSlot = slots.get(0);
            activeSlot = slots.get(2); // Reset active slot based on new positions

            slots.remove(tailSlot);
            slots.add(tailSlot);

            currentChannel = nextOf(currentChannel);
            handlerTimer.startEntry(currentChannel.getStreamInfo().getResolvedUrl(),
                    currentChannel.getUrlProvider().getUrl());

            SettingsStore.setStoredValue(context, indexOf(currentChannel));
            loadChannelOnSlot(activeSlot, currentChannel);

            relayoutSlots();
            syncSlotRoles(activeSlot);

            // If the new active slot is already ready, the tail is refilled and the timing
            // completed at once; otherwise the PLAYER_PREPARED handler does this work.
            if (activeSlot.sink.isReady()) {
                loadChannelOnSlot(tailSlot, nextOf(currentChannel));
                TimingTracker.TimingEntry entry = handlerTimer.updateLoadingEntry(activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);

                if (entry != null) {
                    EventBus.getDefault().post(entry);
                }
            }
        }
    }

    public void previousChannel() {
        if (channels.size() == 0) {
            return;
        }

        if (singleSource) {
            return;
        }

        lastDirection = prevDirection;

        // Same one- and two-channel handling as nextChannel, stepping to previousOf the channel
        // slot2 holds.
        if (channels.size() <= 2) {
            slot1.sink.release();
            slot3.sink.release();

            currentChannel = previousOf(slot2.sink.getCurrentChannel());
            SettingsStore.setStoredValue(context, indexOf(currentChannel));
            preloadNextOnSlot(slot2, currentChannel);
            activeSlot = slot2;
            syncSlotRoles(activeSlot);

            relayoutSlots();
            return;
        }

        // Worked example: [A, B, C] with B active becomes [C, A, B]; A, which held the previous
        // channel, is now active at index 1, C becomes the tail for the new previous channel, and
        // B stays as the next neighbor.
        PlayerWiring first = slots.get(0);
        PlayerWiring third = slots.get(2);
        PlayerWiring second = slots.get(1);

        tailSlot = third;
        slots.clear();
        slots.add(tailSlot);
        slots.add(first);
        slots.add(second);
        activeSlot = slots.get(1); // Reset active slot based on new positions

        currentChannel = previousOf(currentChannel);
        handlerTimer.startEntry(currentChannel.getStreamInfo().getResolvedUrl(), currentChannel.getUrlProvider().getUrl());

        SettingsStore.setStoredValue(context, indexOf(currentChannel));
        loadChannelOnSlot(activeSlot, currentChannel);

        relayoutSlots();
        syncSlotRoles(activeSlot);

        if (activeSlot.sink.isReady()) {
            loadChannelOnSlot(tailSlot, previousOf(currentChannel));
            TimingTracker.TimingEntry entry = handlerTimer.updateLoadingEntry(activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);

            if (entry != null) {
                EventBus.getDefault().post(entry);
            }
        }
    }

    /**
     * Pauses the active sink. Throws IllegalStateException when no channels are set, and turns any
     * exception from the pause into an IllegalStateException that does not carry the original
     * cause.
     */
    public void prepareCurrent() {

        if (channels.size() == 0) {
            throw new IllegalStateException("Source not provided");
        }

        try {
            activeSlot.sink.pause();
        } catch (Exception e) {
            throw new IllegalStateException("Player not ready");
        }
    }

    @Override
    public boolean isPlaying() {
        return activeSlot.host.isLive();
    }

    @Override
    public void pause() {

        if (channels.size() == 0) {
            throw new IllegalStateException("Source not provided");
        }

        if (started) {
            prepareCurrent();
        } else {
            // The first call picks the start channel. The stored index falls back to 0 when it is
            // negative or past the end of the list. With fewer than three channels defaultChannelIndex()
            // decides instead. Later calls only pause the active player.
            int index = SettingsStore.getStoredValue(context);

            if (index > channels.size() - 1) {
                index = 0;
            }

            if (index < 0) {
                index = 0;
            }

            if (channels.size() >= 3) {
                currentChannel = channels.get(index);
                preloadNextOnSlot(slot2, currentChannel);
            } else {
                currentChannel = channels.get(defaultChannelIndex());
                preloadNextOnSlot(slot2, currentChannel);
            }

            // slot2 is made active whatever the order of slots; since neighborsLoaded is still
            // false, its first PLAYER_PREPARED event preloads the neighbors.
            activeSlot = slot2;
            syncSlotRoles(activeSlot);
            relayoutSlots();
            started = true;
        }
    }

    @Override
    public void resume() {
        activeSlot.sink.stop();
    }

    @Override
    public void stop() {
        activeSlot.sink.start();
    }

    /**
     * Releases and unbinds every wiring in slots, removes any pending hide callback and
     * unregisters from the EventBus before the base class releases.
     */
    @Override
    public void release() {
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).sink.release();
            slots.get(i).sink.unbind();
        }

        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }

        EventBus.getDefault().unregister(this);

        super.release();
    }

    @Subscribe
    public void onEvent(final ChannelOptimizationService.TimingReport event) {
        // The report is received and not shown.
    }

    /**
     * Handles player events posted on the EventBus. Apart from CHANNEL_CHANGED, listeners are
     * called only for events whose source is the active slot's renderer role, so the hidden
     * players' preparing, buffering and errors stay internal.
     */
    @Subscribe
    public void onEvent(final PlayerEvent event) {
        switch (event.type) {
            case PLAYER_PREPARED: {

                // With autoPlay false the whole prepared event is dropped, including neighbor
                // preloading and the prepared listener.
                if (!autoPlay) {
                    return;
                }

                // Completes the timing entry opened by the switch; when updateLoadingEntry returns
                // null, nothing is posted.
                if (isActiveRole(event.source)) {
                    // Now the channel is actually ready to be displayed
                    if (handlerTimer != null) {
                        TimingTracker.TimingEntry entry = handlerTimer.updateLoadingEntry(activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);

                        if (entry != null) {
                            EventBus.getDefault().post(entry);
                        }
                    }
                }

                // The first prepared event after a channel load fills both neighbors; later
                // prepared events from the active role only refill the tail slot.
                if (!neighborsLoaded) {
                    // Pre-configure neighbors
                    if (pendingNeighbors) {

                        if (!neighborsLoaded && !singleSource) {
                            List<PlayerWiring> otherSlots = new ArrayList<>(2);
                            for (int i = 0; i < slots.size(); i++) {
                                if (slots.get(i) != activeSlot) {
                                    otherSlots.add(slots.get(i));
                                }
                            }

                            preloadPrevOnSlot(otherSlots.get(0), previousOf(currentChannel));
                            preloadPrevOnSlot(otherSlots.get(1), nextOf(currentChannel));

                            neighborsLoaded = true;
                        }
                        pendingNeighbors = false;
                    } else {
                        loadNeighbors();
                    }
                } else if (event.source == activeSlot.renderer) {
                    // Refresh the neighbor in the recycled slot
                    if (lastDirection == nextDirection) {
                        loadChannelOnSlot(tailSlot, nextOf(currentChannel));
                    } else if (lastDirection == prevDirection) {
                        loadChannelOnSlot(tailSlot, previousOf(currentChannel));
                    }
                }

                if (preparedListener != null && isActiveRole(event.source)) {
                    preparedListener.onPrepared();
                }

                break;
            }
            case PLAYER_BUFFERING_UPDATE: {
                if (isActiveRole(event.source)) {
                    if (bufferingListener != null && event.args != null) {
                        // args holds boxed values that the cast unboxes, so an absent or
                        // non-Integer entry throws; null args skip the listener.
                        int percent = (int) event.args.get(0);
                        bufferingListener.onBuffering(percent);
                    }
                }
                break;
            }
            case PLAYER_COMPLETION: {
                if (isActiveRole(event.source)) {
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                }
                break;
            }
            case PLAYER_ERROR: {
                if (isActiveRole(event.source)) {
                    if (errorListener != null && event.args != null) {
                        int what = (int) event.args.get(0);
                        int extra = (int) event.args.get(1);
                        errorListener.onError(what, extra);
                    }
                }
                break;
            }
            case PLAYER_INFO: {
                if (isActiveRole(event.source)) {
                    if (infoListener != null && event.args != null) {
                        int what = (int) event.args.get(0);
                        int extra = (int) event.args.get(1);
                        infoListener.onInfo(what, extra);
                    }
                }
                break;
            }
            case PLAYER_SEEK_COMPLETE: {
                if (isActiveRole(event.source)) {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete();
                    }
                }
                break;
            }
            case PLAYER_VIDEO_SIZE_CHANGED: {
                if (isActiveRole(event.source)) {
                    if (sizeListener != null && event.args != null) {
                        int width = (int) event.args.get(0);
                        int height = (int) event.args.get(1);
                        sizeListener.onVideoSizeChanged(width, height);
                    }
                }
                break;
            }
            // Layout size changes go to the same onVideoSizeChanged callback as video size
            // changes.
            case PLAYER_VIDEO_LAYOUT_SIZE_CHANGED: {
                if (isActiveRole(event.source)) {
                    if (sizeListener != null && event.args != null) {
                        int width = (int) event.args.get(0);
                        int height = (int) event.args.get(1);
                        sizeListener.onVideoSizeChanged(width, height);
                    }
                }
                break;
            }

            // Not filtered by role. It reports the 1-based number of currentChannel only when it
            // differs from the last reported one, and skips TEMP sources: index 4 is reported as
            // 5, and a repeat event for index 4 is dropped. With no listener set, lastChannelIndex
            // is not updated either.
            case CHANNEL_CHANGED: {
                if (channelListener != null) {

                    if (singleSource) {
                        channelListener.onStateWithSource(-1, currentChannel);
                        break;
                    }

                    MediaSource channel = currentChannel;
                    if (channel != null && event.source != ChannelSource.TEMP) {
                        int index = indexOf(channel);

                        // Channel numbers reported to the listener start at 1
                        if (index != lastChannelIndex) {
                            channelListener.onStateWithSource(index + 1, channel);
                        }

                        if (event.source != ChannelSource.TEMP) {
                            lastChannelIndex = index;
                        }
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the measured size and calls relayoutSlots only when both stored sizes were still 0 or
     * less; later size changes keep the earlier layout until a step or jump lays the slots out
     * again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        boolean firstMeasure = viewWidth <= 0 && viewHeight <= 0;
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (firstMeasure) {
            relayoutSlots();
        }
    }
}
