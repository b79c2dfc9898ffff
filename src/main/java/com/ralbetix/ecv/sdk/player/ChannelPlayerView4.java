/*
 * Plays a channel list with three player slots. The active slot fills the view, and the other two
 * are shrunk below it and loaded with the previous and next channel, so a one-step switch rotates
 * the slots instead of loading from nothing. Player events arrive on the EventBus as PlayerEvent.
 * onEvent passes on only the events from the active slot's role, and on PLAYER_PREPARED it fills
 * the side slots or the slot left behind by the last step. Longer jumps go through selectChannel.
 * A delayed task from scheduleAutoHide plays the active channel in a small preview player, which
 * replaces the active slot when its bitrate and URL match. The first pause call after channels are
 * set starts playback on slotTwo, and release tears down every player and unregisters from the
 * EventBus.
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
import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPlayerView4 extends BasePlayerView implements com.ralbetix.ecv.sdk.player.PlayerEngine {
    /**
     * True once both side slots hold the neighbours of currentChannel. showChannel clears it, so
     * the next PLAYER_PREPARED loads them again. While it is set, PLAYER_PREPARED handles the
     * preview and the pending slot instead.
     */
    private boolean sideLayoutDone;
    /**
     * When this is set and sideLayoutDone is false, PLAYER_PREPARED fills the neighbours with
     * preloadSlot rather than loadSlot, then clears this flag.
     */
    private boolean pendingSideLayout;
    /**
     * Markers stored in direction by switchNext (-1) and switchPrevious (-2). direction starts at
     * 0, and with 0 PLAYER_PREPARED loads no pending slot.
     */
    private int DIRECTION_NEXT;
    private int DIRECTION_PREVIOUS;
    private int direction;
    /**
     * True while the preview task is posted and has not yet run. scheduleAutoHide checks it to
     * cancel the earlier post before posting again.
     */
    boolean previewPending;
    private View viewOne;
    private View viewTwo;
    private View viewThree;
    /**
     * The three wirings built in the constructor. slotTwo is the first active slot, and it is also
     * the only slot used when the list has fewer than three channels.
     */
    private com.ralbetix.ecv.sdk.player.PlayerWiring slotOne;
    private com.ralbetix.ecv.sdk.player.PlayerWiring slotTwo;
    private com.ralbetix.ecv.sdk.player.PlayerWiring slotThree;
    /**
     * The slot whose surface gets the full size and whose renderer role decides which PlayerEvents
     * reach the listeners. Switches, spare swaps and preview adoption all replace it.
     */
    protected volatile com.ralbetix.ecv.sdk.player.PlayerWiring activeSlot;
    /**
     * Wiring built by a user jump in selectChannel. It takes over the active slot's role, surface
     * id and list position.
     */
    private com.ralbetix.ecv.sdk.player.PlayerWiring spareSlot;
    /**
     * Slot left behind by the last step. It gets the channel two steps away in the same direction
     * once the active slot is ready or has prepared.
     */
    private com.ralbetix.ecv.sdk.player.PlayerWiring pendingSlot;
    /**
     * Small player with role TEMP, started by the delayed preview task. PLAYER_PREPARED adopts it
     * as the active slot when it matches and drops it otherwise.
     */
    com.ralbetix.ecv.sdk.player.PlayerWiring previewSlot;
    /**
     * switchNext and switchPrevious rotate this list so the active slot sits at index 1 between
     * its two neighbours. Every replacement reinserts at the index it removed.
     */
    List<com.ralbetix.ecv.sdk.player.PlayerWiring> slots;
    /**
     * Rebuilt by layoutSlots from every slot except the active one, in list order.
     */
    private List<com.ralbetix.ecv.sdk.player.PlayerWiring> sideSlots;
    protected com.ralbetix.ecv.sdk.model.MediaSource currentChannel;
    /**
     * Set true in the constructor. While it is true, layoutSlots shrinks the side surfaces to 1 by
     * 1 and keeps them in the view.
     */
    private boolean keepAlive;
    private Handler handler;
    private Runnable hideRunnable;
    /**
     * Zero-based index of the last CHANNEL_CHANGED report. It starts at -1, so the first channel
     * found in the list is reported, and it suppresses repeated reports of the same index.
     */
    private int lastChannelIndex;
    private List<com.ralbetix.ecv.sdk.model.MediaSource> channels;
    /**
     * PLAYER_PREPARED is handled only while this is true. The constructor and selectChannel set it
     * to true.
     */
    boolean autoSwitch;
    /**
     * Sizes from the last onMeasure, used by layoutSlots for the active surface. Both are 0 until
     * the first measure.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Copied onto each preview player and passed to prepare when a side slot is rebuilt.
     */
    boolean looping;
    /**
     * Next id for a preview surface. It starts at 4000 and is bumped for each preview, which keeps
     * it apart from the slot ids 1101 to 1103.
     */
    int previewViewId;
    private boolean started;
    /**
     * A switch starts an entry keyed by the resolved URL. Once the active slot is ready, the entry
     * is updated with REAL_LOADING_TIME, and any returned entry is posted on the EventBus.
     */
    private TimingTracker loadingTracker;
    /**
     * Built with playerConfig.switchTimeout. Each channel number it reports runs selectChannel
     * with fromUser true.
     */
    private com.ralbetix.ecv.sdk.player.ChannelSwitcher progressTimer;
    Context context;


    @Override
    protected final ChannelSwitcher getChannelSwitcher() {
        return this.progressTimer;
    }

    /**
     * Each slot gets its own ChannelPlayer, which fills both player parts of its wiring. Each
     * surface is added at minimal size with a fixed id that layoutSlots uses as an anchor for
     * RelativeLayout rules.
     */
    protected ChannelPlayerView4(Context context2, PlayerConfig playerConfig) {
        super(context2, playerConfig);
        this.autoSwitch = true;
        this.DIRECTION_NEXT = -1;
        this.DIRECTION_PREVIOUS = -2;
        this.direction = 0;
        this.slots = new ArrayList<>(3);
        this.sideSlots = new ArrayList<>(2);
        this.keepAlive = true;
        this.activeSlot = this.slotTwo;
        this.channels = new ArrayList<>();
        this.sideLayoutDone = false;
        this.pendingSideLayout = false;
        this.previewViewId = 4000;
        this.lastChannelIndex = -1;
        this.looping = false;
        this.started = false;
        // This registration pairs with the unregister in release.
        EventBus.getDefault().register(this);
        this.sideLayoutDone = false;
        this.context = context2;
        ChannelPlayer channelPlayer = new ChannelPlayer(context2, isFullHwMode(), playerConfig);
        this.slotOne = createWiring(ChannelSource.P1, channelPlayer, channelPlayer);
        ChannelPlayer channelPlayer2 = new ChannelPlayer(context2, isFullHwMode(), playerConfig);
        this.slotTwo = createWiring(ChannelSource.P2, channelPlayer2, channelPlayer2);
        ChannelPlayer channelPlayer3 = new ChannelPlayer(context2, isFullHwMode(), playerConfig);
        this.slotThree = createWiring(ChannelSource.P3, channelPlayer3, channelPlayer3);
        this.viewOne = this.slotOne.host.getSurfaceView();
        this.viewTwo = this.slotTwo.host.getSurfaceView();
        this.viewThree = this.slotThree.host.getSurfaceView();
        this.viewOne.setId(1101);
        this.viewTwo.setId(1102);
        this.viewThree.setId(1103);
        addView(this.viewOne, LayoutParamsFactory.linearMinimal());
        addView(this.viewTwo, LayoutParamsFactory.linearMinimal());
        addView(this.viewThree, LayoutParamsFactory.linearMinimal());
        this.slots.add(this.slotOne);
        this.slots.add(this.slotTwo);
        this.slots.add(this.slotThree);
        // slotTwo starts active in the middle of the list, with slotOne and slotThree as its side
        // slots.
        this.activeSlot = this.slotTwo;
        setLayoutParams(LayoutParamsFactory.linearMatchParent());
        this.loadingTracker = new TimingTracker();
        this.progressTimer = new ChannelSwitcher(playerConfig.switchTimeout, new ChannelSwitcher.ChannelChangeListener() {
            @Override
            public final void onChannelChanged(int channelNumber) {
                ChannelPlayerView4.this.selectChannel(channelNumber, true);
            }
        });
    }

    /**
     * channelNumber is 1-based, and fromUser chooses between swapping in the spare slot and a
     * normal switch. Number 0, or a number above the list size, is rejected with a toast and the
     * roles are resynced.
     */
    private void selectChannel(int channelNumber, boolean fromUser) {
        // Converts to a 0-based index: number 1 gives 0, and number 0 gives -1, which the check
        // below rejects.
        int channelIndex = channelNumber - 1;
        if (channelIndex == -1 || channelIndex >= this.channels.size()) {
            Toast.makeText(this.context, "Channel unavailable", Toast.LENGTH_SHORT).show();
            // Sending the active role to every slot again keeps the slots in step after a rejected
            // number.
            syncRoles(this.activeSlot);
        } else {
            // The offset is taken from what the active slot plays. For example, active on index 3
            // and number 5 give index 4 and offset 1, so the one-step switchNext path is taken.
            int activeOffset = channelIndex - indexOf(this.activeSlot.sink.getCurrentChannel());
            if (activeOffset != 0) {
                if (activeOffset == 1) {
                    switchNext();
                } else if (activeOffset == -1) {
                    switchPrevious();
                } else {
                    // A jump of more than one channel starts a timing entry for the target before
                    // anything loads.
                    this.loadingTracker.startEntry(this.channels.get(channelIndex).getStreamInfo().getResolvedUrl(), this.channels.get(channelIndex).getUrlProvider().getUrl());
                    com.ralbetix.ecv.sdk.player.ChannelSource channelSource = this.activeSlot.renderer;
                    // The active slot's player is replaced by a new spareSlot playing the channel,
                    // which keeps the active role, the surface id and the list position.
                    if (fromUser) {
                        ChannelPlayer sparePlayer = new ChannelPlayer(this.context, isFullHwMode(), this.playerConfig);
                        this.spareSlot = createWiring(channelSource, sparePlayer, sparePlayer);
                        // Reusing the active surface id keeps the side slots' BELOW rules pointing
                        // at the new surface.
                        this.spareSlot.host.getSurfaceView().setId(this.activeSlot.host.getSurfaceView().getId());
                        addView(this.spareSlot.host.getSurfaceView(), LayoutParamsFactory.linearMinimal());
                        // With onSpareSlot true, showChannel clears sideLayoutDone and starts the
                        // channel on spareSlot rather than on the active slot.
                        showChannel(channelIndex, true);
                        removeView(this.activeSlot.host.getSurfaceView());
                        // The index is read before removal so the spare can be inserted at the
                        // same position.
                        int indexOf = this.slots.indexOf(this.activeSlot);
                        this.slots.remove(this.activeSlot);
                        this.activeSlot.sink.unbind();
                        this.activeSlot = null;
                        this.activeSlot = this.spareSlot;
                        this.activeSlot.sink.setSource(channelSource);
                        this.activeSlot.renderer = channelSource;
                        this.slots.add(indexOf, this.activeSlot);
                        layoutSlots();
                        syncRoles(this.activeSlot);
                    } else {
                        // Only this branch stores the index itself, because switchNext and
                        // switchPrevious store it on their own paths.
                        SettingsStore.setStoredValue(this.context, channelIndex);
                        if (this.currentChannel == null) {
                            showChannel(channelIndex, false);
                        } else {
                            // Here the offset is taken from currentChannel, which can differ from
                            // the active slot's channel. An offset of 0 matches no branch and does
                            // nothing.
                            int offset = channelIndex - indexOf(this.currentChannel);
                            if (offset == 1) {
                                switchNext();
                            } else if (offset == -1) {
                                switchPrevious();
                            } else if (Math.abs(offset) > 1) {
                                showChannel(channelIndex, false);
                            }
                        }
                    }
                    this.autoSwitch = true;
                    // When the active slot is not ready, the controls are hidden before the
                    // showControls call below, and PLAYER_PREPARED records the loading time later.
                    // When it is ready, the time is recorded now.
                    if (!this.activeSlot.sink.isReady()) {
                        this.activeSlot.host.hideControls();
                    } else {
                        TimingTracker.TimingEntry updateLoadingEntry = this.loadingTracker.updateLoadingEntry(this.activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);
                        if (updateLoadingEntry != null) {
                            EventBus.getDefault().post(updateLoadingEntry);
                        }
                    }
                    this.activeSlot.host.showControls();
                    // Each jump restarts the preview delay.
                    scheduleAutoHide();
                }
            }
        }
    }

    /**
     * Tells every slot which role is active by passing the given wiring's renderer to
     * selectSource. Callers pass activeSlot after each change of the active slot.
     */
    private void syncRoles(com.ralbetix.ecv.sdk.player.PlayerWiring playerWiring) {
        for (int i = 0; i < this.slots.size(); i++) {
            this.slots.get(i).sink.selectSource(playerWiring.renderer);
        }
    }

    /**
     * loadSlot, preloadSlot and loadChannel differ only in the first two flags given to
     * playChannel: false/false, true/false and false/true. All three pass true as the last flag.
     */
    private static void loadSlot(com.ralbetix.ecv.sdk.player.PlayerWiring playerWiring, com.ralbetix.ecv.sdk.model.MediaSource mediaSource) {
        playerWiring.sink.playChannel(mediaSource, false, false, true);
    }

    private static void preloadSlot(com.ralbetix.ecv.sdk.player.PlayerWiring playerWiring, com.ralbetix.ecv.sdk.model.MediaSource mediaSource) {
        playerWiring.sink.playChannel(mediaSource, true, false, true);
    }

    private static void loadChannel(com.ralbetix.ecv.sdk.player.PlayerWiring playerWiring, com.ralbetix.ecv.sdk.model.MediaSource mediaSource) {
        playerWiring.sink.playChannel(mediaSource, false, true, true);
    }

    private boolean isFullHwMode() {
        return this.playerConfig.decoderMode == MediaPlayer.MediaPlayerBuilder.DecoderMode.FULL_HW;
    }

    /**
     * Compares an event's role with the active slot's renderer. Swaps copy the renderer to the new
     * wiring, so the active role stays the same across replacements.
     */
    private boolean isActiveRole(com.ralbetix.ecv.sdk.player.ChannelSource channelSource) {
        return channelSource == this.activeSlot.renderer;
    }

    /**
     * Without onSpareSlot, the channel replaces what the active slot plays, and the old position is
     * restored when the stream is seekable and not at 0. Clearing sideLayoutDone makes the next
     * PLAYER_PREPARED reload both neighbours around the new channel.
     */
    private void showChannel(int channelIndex, boolean onSpareSlot) {
        int currentPosition;
        boolean isSeekable;
        this.sideLayoutDone = false;
        this.currentChannel = this.channels.get(channelIndex);
        syncRoles(this.activeSlot);
        // Seekability and position are read from the active host before it loads the new channel,
        // so the old position can be applied again. A position of 0 skips the seek.
        isSeekable = this.activeSlot.host.isSeekable();
        currentPosition = this.activeSlot.host.getPosition();
        if (!onSpareSlot) {
            this.activeSlot.sink.playChannel(this.currentChannel, true, false, false);
            if (isSeekable && currentPosition != 0) {
                this.activeSlot.sink.seekTo(currentPosition);
            }
            layoutSlots();
            return;
        }
        // This path makes no seek and leaves layoutSlots to the caller, which swaps the spare in
        // first.
        this.spareSlot.sink.playChannel(this.currentChannel, true, false, true);
    }

    /**
     * Puts the given wiring in the active slot's place, with the same role and list index. The old
     * surface is removed and its player unbound. The previewSlot passed from PLAYER_PREPARED
     * already has its surface in this view.
     */
    private void replaceActiveSlot(com.ralbetix.ecv.sdk.player.PlayerWiring playerWiring) {
        boolean isSeekable;
        int currentPosition;
        com.ralbetix.ecv.sdk.player.ChannelSource channelSource = this.activeSlot.renderer;
        // Index, seekability and position are read before the old wiring is removed and unbound,
        // while they still describe it.
        int indexOf = this.slots.indexOf(this.activeSlot);
        this.slots.remove(this.activeSlot);
        isSeekable = this.activeSlot.host.isSeekable();
        currentPosition = this.activeSlot.host.getPosition();
        removeView(this.activeSlot.host.getSurfaceView());
        this.activeSlot.sink.unbind();
        this.activeSlot = null;
        this.activeSlot = playerWiring;
        this.activeSlot.sink.setSource(channelSource);
        this.activeSlot.renderer = channelSource;
        this.slots.add(indexOf, this.activeSlot);
        if (isSeekable && currentPosition != 0) {
            // Seeks 2500 past the old position, so 10000 becomes 12500. A stream that is not
            // seekable, or a position of 0, gets no seek.
            this.activeSlot.sink.seekTo(2500 + currentPosition);
        }
        layoutSlots();
        syncRoles(this.activeSlot);
    }

    /**
     * Sizes the active surface to fill the view and places the two other slots below it. There
     * must be at least two non-active slots, because sideSlots.get(1) is read.
     */
    private void layoutSlots() {
        // Side surfaces shrink to 1 by 1 and stay attached, so their players keep their loaded
        // channels.
        if (this.keepAlive) {
            for (int i = 0; i < this.slots.size(); i++) {
                if (this.slots.get(i) != this.activeSlot) {
                    this.slots.get(i).host.setSurfaceSize(1, 1);
                    this.slots.get(i).host.toggleFullscreen();
                }
            }
        }
        int width = this.viewWidth;
        // Height defaults to one less than measured, so 1080 gives 1079. A positive layout height
        // is used as is, unless it equals the measured height, in which case it is also reduced by
        // one.
        int height = this.viewHeight - 1;
        if (getLayoutParams().height > 0) {
            height = getLayoutParams().height;
            if (getLayoutParams().height == this.viewHeight) {
                height = this.viewHeight - 1;
            }
        }
        // A positive layout width is used as is; otherwise the measured width is used.
        int surfaceWidth = getLayoutParams().width > 0 ? getLayoutParams().width : width;
        // A height equal to the display height is reduced by one, so 1920 becomes 1919.
        if (height == this.displayMetrics.heightPixels) {
            height--;
        }
        this.activeSlot.host.setSurfaceSize(surfaceWidth, height);
        // Cleared and rebuilt on every call, so the list follows the current rotation.
        this.sideSlots.clear();
        for (int i = 0; i < this.slots.size(); i++) {
            if (this.slots.get(i) != this.activeSlot) {
                this.sideSlots.add(this.slots.get(i));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.sideSlots.get(0).host.getSurfaceView().getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.sideSlots.get(1).host.getSurfaceView().getLayoutParams();
        // Side slots sit below the active surface, the second one to the right of the first
        layoutParams.addRule(RelativeLayout.BELOW, this.activeSlot.host.getSurfaceView().getId());
        layoutParams2.addRule(RelativeLayout.BELOW, this.activeSlot.host.getSurfaceView().getId());
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, this.sideSlots.get(0).host.getSurfaceView().getId());
        this.sideSlots.get(0).host.getSurfaceView().setLayoutParams(layoutParams);
        this.sideSlots.get(1).host.getSurfaceView().setLayoutParams(layoutParams2);
        this.activeSlot.host.toggleFullscreen();
    }

    /**
     * Debounces a delayed preview task: each call cancels a pending post and posts again after
     * previewDelay, so only the last call in a burst runs the task. The task is posted only when
     * preview is forced or the decoder is not full hardware, and never in SW mode.
     */
    private void scheduleAutoHide() {
        if ((this.playerConfig.forcePreview || !isFullHwMode()) && this.playerConfig.decoderMode != MediaPlayer.MediaPlayerBuilder.DecoderMode.SW) {
            if (this.handler == null) {
                // A no-argument Handler binds to the Looper of the thread that first calls this
                // method.
                this.handler = new Handler();
            }
            if (this.hideRunnable == null) {
                Runnable previewTask = new Runnable() {
                    @Override
                    public final void run() {
                        // The task does nothing while the active host reports fullscreen.
                        if (!ChannelPlayerView4.this.activeSlot.host.isFullscreen()) {
                            ChannelPlayer channelPlayer = new ChannelPlayer(ChannelPlayerView4.this.context, ChannelPlayerView4.this.isFullHwMode(), ChannelPlayerView4.this.playerConfig);
                            channelPlayer.looping = ChannelPlayerView4.this.looping;
                            // Before a new preview starts, each non-active slot that reports
                            // fullscreen is rebuilt with a new player, created with false as the
                            // hardware flag the other slots get from isFullHwMode. The rebuilt
                            // slot keeps its role, list index and surface id, and replays its
                            // channel at 1 by 1.
                            if (ChannelPlayerView4.this.previewSlot != null) {
                                for (int i = 0; i < ChannelPlayerView4.this.slots.size(); i++) {
                                    if (ChannelPlayerView4.this.slots.get(i).host.isFullscreen() && ChannelPlayerView4.this.slots.get(i) != ChannelPlayerView4.this.activeSlot) {
                                        com.ralbetix.ecv.sdk.player.ChannelSource channelSource = ChannelPlayerView4.this.slots.get(i).renderer;
                                        com.ralbetix.ecv.sdk.model.MediaSource slotChannel = ChannelPlayerView4.this.slots.get(i).sink.getCurrentChannel();
                                        ChannelPlayer replacementPlayer = new ChannelPlayer(ChannelPlayerView4.this.context, false, ChannelPlayerView4.this.playerConfig);
                                        PlayerWiring replacement = new PlayerWiring(channelSource, replacementPlayer, replacementPlayer);
                                        replacement.sink.prepare(ChannelPlayerView4.this.looping, null);
                                        PlayerWiring oldSlot = ChannelPlayerView4.this.slots.get(i);
                                        com.ralbetix.ecv.sdk.player.ChannelSource oldSource = oldSlot.renderer;
                                        int indexOf = ChannelPlayerView4.this.slots.indexOf(oldSlot);
                                        View surfaceView = oldSlot.host.getSurfaceView();
                                        int id = surfaceView.getId();
                                        ChannelPlayerView4.this.removeView(surfaceView);
                                        oldSlot.sink.unbind();
                                        ChannelPlayerView4.this.slots.remove(oldSlot);
                                        // Inserting at the old index keeps the order that
                                        // switchNext and switchPrevious rotate.
                                        ChannelPlayerView4.this.slots.add(indexOf, replacement);
                                        replacement.renderer = oldSource;
                                        View replacementView = replacement.host.getSurfaceView();
                                        // The reused id keeps the RelativeLayout rules that point
                                        // at this slot valid.
                                        replacementView.setId(id);
                                        ChannelPlayerView4.this.addView(replacementView, 1, 1);
                                        replacement.sink.playChannel(slotChannel, true, false, true);
                                    }
                                }
                                // A preview that was not adopted is dropped with its surface.
                                if (!ChannelPlayerView4.this.slots.contains(ChannelPlayerView4.this.previewSlot)) {
                                    ChannelPlayerView4.this.removeView(ChannelPlayerView4.this.previewSlot.host.getSurfaceView());
                                    ChannelPlayerView4.this.previewSlot.sink.unbind();
                                }
                                ChannelPlayerView4.this.previewSlot = null;
                            }
                            ChannelPlayerView4.this.previewSlot = new com.ralbetix.ecv.sdk.player.PlayerWiring(ChannelSource.TEMP, channelPlayer, channelPlayer);
                            View previewView = ChannelPlayerView4.this.previewSlot.host.getSurfaceView();
                            ChannelPlayerView4 channelPlayerView4 = ChannelPlayerView4.this;
                            // The counter is read and then bumped, so the first preview gets id
                            // 4000 and the next gets 4001.
                            int viewId = channelPlayerView4.previewViewId;
                            channelPlayerView4.previewViewId = viewId + 1;
                            previewView.setId(viewId);
                            ChannelPlayerView4.this.addView(previewView, LayoutParamsFactory.relativeSized(100, 100));
                            ChannelPlayerView4.this.previewSlot.host.setSurfaceSize(100, 100);
                            MediaSource currentSource = ChannelPlayerView4.this.activeSlot.sink.getCurrentChannel();
                            // The preview plays the active slot's channel. When it prepares as
                            // TEMP, PLAYER_PREPARED compares it with the active slot.
                            ChannelPlayerView4.this.previewSlot.sink.playChannel(currentSource, true, false, false);
                            // Cleared because the post has now run, so the next schedule has
                            // nothing to cancel.
                            ChannelPlayerView4.this.previewPending = false;
                        }
                    }
                };
                this.hideRunnable = previewTask;
            }
            if (this.previewPending) {
                // Cancels the earlier post so two preview tasks are never queued at once.
                this.handler.removeCallbacks(this.hideRunnable);
                this.previewPending = false;
            }
            this.handler.postDelayed(this.hideRunnable, this.playerConfig.previewDelay);
            this.previewPending = true;
        }
    }

    @Override
    public final void setDataSource(String str) {
        MediaSource createSource = MediaSourceFactory.createSource("", str, MediaStream.StreamFormat.UNKNOWN);
        List<MediaSource> sourceList = new ArrayList<>(1);
        this.currentChannel = createSource;
        sourceList.add(createSource);
        this.channels = sourceList;
        setChannels(this.channels);
        this.singleSource = true;
    }

    /**
     * Replaces the list and hands it to the base class. If playback has not started, the next
     * pause call starts it from this list.
     */
    public final void setChannels(List<MediaSource> list) {
        this.channels = list;
        super.applyChannels(list);
    }

    @Override
    public final View getView() {
        return this;
    }

    /**
     * Steps forward one channel. An empty list or a single source does nothing.
     */
    public final void switchNext() {
        if (this.channels.size() != 0 && !this.singleSource) {
            this.direction = this.DIRECTION_NEXT;
            if (this.channels.size() > 2) {
                // Rotation example: [A, B, C] with B active becomes [B, C, A] with C active in the
                // middle. A held the previous channel, so it becomes pendingSlot and is later
                // reloaded with the channel after the new one.
                this.pendingSlot = this.slots.get(0);
                this.activeSlot = this.slots.get(2);
                this.slots.remove(this.pendingSlot);
                this.slots.add(this.pendingSlot);
                this.currentChannel = nextOf(this.currentChannel);
                this.loadingTracker.startEntry(this.currentChannel.getStreamInfo().getResolvedUrl(), this.currentChannel.getUrlProvider().getUrl());
                SettingsStore.setStoredValue(this.context, indexOf(this.currentChannel));
                loadChannel(this.activeSlot, this.currentChannel);
                layoutSlots();
                syncRoles(this.activeSlot);
                // If the active slot is already ready, the pending slot is loaded and the loading
                // time recorded now. Otherwise PLAYER_PREPARED does both, choosing the neighbour
                // from direction.
                if (this.activeSlot.sink.isReady()) {
                    loadChannel(this.pendingSlot, nextOf(this.currentChannel));
                    TimingTracker.TimingEntry updateLoadingEntry = this.loadingTracker.updateLoadingEntry(this.activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);
                    if (updateLoadingEntry != null) {
                        EventBus.getDefault().post(updateLoadingEntry);
                    }
                }
                scheduleAutoHide();
                return;
            }
            // With one or two channels there is no rotation: the outer players are released and
            // slotTwo plays the next channel directly.
            this.slotOne.sink.release();
            this.slotThree.sink.release();
            this.currentChannel = nextOf(this.slotTwo.sink.getCurrentChannel());
            SettingsStore.setStoredValue(this.context, indexOf(this.currentChannel));
            this.slotTwo.sink.playChannel(this.currentChannel, false, false, true);
            this.activeSlot = this.slotTwo;
            syncRoles(this.activeSlot);
            layoutSlots();
        }
    }

    @Override
    public final boolean isPlaying() {
        return this.activeSlot.host.isLive();
    }

    /**
     * The first call after channels are set starts playback instead of pausing; later calls pause
     * the active slot. An empty list throws IllegalStateException in both cases.
     */
    @Override
    public final void pause() {
        int storedValue;
        if (this.channels.size() == 0) {
            throw new IllegalStateException("Source not provided");
        } else if (this.started) {
            pausePlayback();
        } else {
            int savedIndex = SettingsStore.getStoredValue(this.context);
            // The stored index is clamped to the list. With 5 channels, a stored 7 gives 0, and a
            // negative value also gives 0.
            if (savedIndex > this.channels.size() - 1) {
                savedIndex = 0;
            }
            if (savedIndex < 0) {
                storedValue = 0;
            } else {
                storedValue = savedIndex;
            }
            // The stored index is used only with three or more channels. Shorter lists start at
            // defaultChannelIndex.
            if (this.channels.size() >= 3) {
                this.currentChannel = this.channels.get(storedValue);
                loadSlot(this.slotTwo, this.currentChannel);
            } else {
                this.currentChannel = this.channels.get(defaultChannelIndex());
                loadSlot(this.slotTwo, this.currentChannel);
            }
            this.activeSlot = this.slotTwo;
            // Roles are synced before layoutSlots sizes the surfaces. Filling the side slots is
            // left to PLAYER_PREPARED.
            syncRoles(this.activeSlot);
            scheduleAutoHide();
            layoutSlots();
            this.started = true;
        }
    }

    @Override
    public final void resume() {
        this.activeSlot.sink.start();
    }

    /**
     * Mirror of switchNext: [A, B, C] with B active becomes [C, A, B] with A active. C becomes
     * pendingSlot for the channel before the new one.
     */
    public final void switchPrevious() {
        if (this.channels.size() != 0 && !this.singleSource) {
            this.direction = this.DIRECTION_PREVIOUS;
            if (this.channels.size() > 2) {
                com.ralbetix.ecv.sdk.player.PlayerWiring firstSlot = this.slots.get(0);
                com.ralbetix.ecv.sdk.player.PlayerWiring thirdSlot = this.slots.get(2);
                com.ralbetix.ecv.sdk.player.PlayerWiring secondSlot = this.slots.get(1);
                this.pendingSlot = thirdSlot;
                this.slots.clear();
                this.slots.add(this.pendingSlot);
                this.slots.add(firstSlot);
                this.slots.add(secondSlot);
                this.activeSlot = this.slots.get(1);
                this.currentChannel = previousOf(this.currentChannel);
                this.loadingTracker.startEntry(this.currentChannel.getStreamInfo().getResolvedUrl(), this.currentChannel.getUrlProvider().getUrl());
                SettingsStore.setStoredValue(this.context, indexOf(this.currentChannel));
                loadChannel(this.activeSlot, this.currentChannel);
                layoutSlots();
                syncRoles(this.activeSlot);
                if (this.activeSlot.sink.isReady()) {
                    loadChannel(this.pendingSlot, previousOf(this.currentChannel));
                    TimingTracker.TimingEntry updateLoadingEntry = this.loadingTracker.updateLoadingEntry(this.activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME);
                    if (updateLoadingEntry != null) {
                        EventBus.getDefault().post(updateLoadingEntry);
                    }
                }
                scheduleAutoHide();
                return;
            }
            // Same two-channel fallback as switchNext, stepping backwards on slotTwo.
            this.slotOne.sink.release();
            this.slotThree.sink.release();
            this.currentChannel = previousOf(this.slotTwo.sink.getCurrentChannel());
            SettingsStore.setStoredValue(this.context, indexOf(this.currentChannel));
            this.slotTwo.sink.playChannel(this.currentChannel, false, false, true);
            this.activeSlot = this.slotTwo;
            syncRoles(this.activeSlot);
            layoutSlots();
        }
    }

    public final void pausePlayback() {
        if (this.channels.size() == 0) {
            throw new IllegalStateException("Source not provided");
        }
        // Any exception from the player's pause is rethrown as IllegalStateException without the
        // original cause.
        try {
            this.activeSlot.sink.pause();
        } catch (Exception e) {
            throw new IllegalStateException("Player not ready");
        }
    }

    @Override
    public final void stop() {
        this.activeSlot.sink.start();
    }

    /**
     * This unbinds all slots and a preview not adopted, drops a pending preview post and
     * unregisters from the EventBus, which would otherwise keep a reference to this view.
     */
    @Override
    public final void release() {
        for (int i = 0; i < this.slots.size(); i++) {
            this.slots.get(i).sink.release();
            this.slots.get(i).sink.unbind();
        }
        // An adopted preview is already in slots and was handled by the loop, so only a preview
        // that was not adopted is released here.
        if (this.previewSlot != null && !this.slots.contains(this.previewSlot)) {
            this.previewSlot.sink.release();
            this.previewSlot.sink.unbind();
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }
        EventBus.getDefault().unregister(this);
        // super.release runs last, after every player is unbound.
        super.release();
    }

    @Subscribe
    public final void onEvent(ChannelOptimizationService.TimingReport timingReport) {
        // The report is received and not shown.
    }

    /**
     * Loads the neighbours of currentChannel into the two non-active slots in list order: the
     * previous channel into the first and the next into the second. It runs once per channel until
     * showChannel clears sideLayoutDone, and single-source mode skips it.
     */
    private void arrangeSideSlots() {
        if (!this.sideLayoutDone && !this.singleSource) {
            List<com.ralbetix.ecv.sdk.player.PlayerWiring> inactiveSlots = new ArrayList<>(2);
            for (int i = 0; i < this.slots.size(); i++) {
                if (this.slots.get(i) != this.activeSlot) {
                    inactiveSlots.add(this.slots.get(i));
                }
            }
            loadSlot(inactiveSlots.get(0), previousOf(this.currentChannel));
            loadSlot(inactiveSlots.get(1), nextOf(this.currentChannel));
            this.sideLayoutDone = true;
        }
    }

    @Subscribe
    public final void onEvent(PlayerEvent playerEvent) {
        TimingTracker.TimingEntry updateLoadingEntry;
        switch (playerEvent.type) {
            case PLAYER_COMPLETION:
                if (isActiveRole(playerEvent.source) && this.completionListener != null) {
                    this.completionListener.onCompletion();
                    return;
                }
                return;
            case PLAYER_ERROR:
                if (isActiveRole(playerEvent.source) && this.errorListener != null && playerEvent.args != null) {
                    this.errorListener.onError(playerEvent.args.get(0).intValue(), playerEvent.args.get(1).intValue());
                    return;
                }
                return;
            case PLAYER_INFO:
                if (isActiveRole(playerEvent.source) && this.infoListener != null && playerEvent.args != null) {
                    this.infoListener.onInfo(playerEvent.args.get(0).intValue(), playerEvent.args.get(1).intValue());
                    return;
                }
                return;
            case PLAYER_VIDEO_SIZE_CHANGED:
                if (isActiveRole(playerEvent.source) && this.sizeListener != null && playerEvent.args != null) {
                    this.sizeListener.onVideoSizeChanged(playerEvent.args.get(0).intValue(), playerEvent.args.get(1).intValue());
                    return;
                }
                return;
            case PLAYER_SEEK_COMPLETE:
                if (isActiveRole(playerEvent.source) && this.seekCompleteListener != null) {
                    this.seekCompleteListener.onSeekComplete();
                    return;
                }
                return;
            case PLAYER_BUFFERING_UPDATE:
                if (isActiveRole(playerEvent.source) && this.bufferingListener != null && playerEvent.args != null) {
                    this.bufferingListener.onBuffering(playerEvent.args.get(0).intValue());
                    return;
                }
                return;
            // Layout size changes go to the same sizeListener as video size changes.
            case PLAYER_VIDEO_LAYOUT_SIZE_CHANGED:
                if (isActiveRole(playerEvent.source) && this.sizeListener != null && playerEvent.args != null) {
                    this.sizeListener.onVideoSizeChanged(playerEvent.args.get(0).intValue(), playerEvent.args.get(1).intValue());
                    return;
                }
                return;
            // Reports the 1-based index of currentChannel, so index 4 is reported as 5, and only
            // when it differs from the last report. Events from the TEMP preview are ignored, and
            // a single source always reports -1.
            case CHANNEL_CHANGED:
                if (this.channelListener != null) {
                    if (this.singleSource) {
                        this.channelListener.onStateWithSource(-1, this.currentChannel);
                        return;
                    }
                    MediaSource mediaSource = this.currentChannel;
                    if (mediaSource != null && playerEvent.source != ChannelSource.TEMP) {
                        int channelIndex = indexOf(mediaSource);
                        if (channelIndex != this.lastChannelIndex) {
                            this.channelListener.onStateWithSource(channelIndex + 1, mediaSource);
                        }
                        if (playerEvent.source != ChannelSource.TEMP) {
                            this.lastChannelIndex = channelIndex;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case PLAYER_PREPARED:
                if (this.autoSwitch) {
                    // The loading time is recorded only when the prepared player has the active
                    // role.
                    if (isActiveRole(playerEvent.source) && this.loadingTracker != null && (updateLoadingEntry = this.loadingTracker.updateLoadingEntry(this.activeSlot.sink.getCurrentChannel().getStreamInfo().getResolvedUrl(), TimingTracker.TimingType.REAL_LOADING_TIME)) != null) {
                        EventBus.getDefault().post(updateLoadingEntry);
                    }
                    // Once the sides are filled, a prepared preview is compared with the active
                    // slot by bitrate and URL. A full match replaces the active slot, and any
                    // difference drops the preview with its surface.
                    if (this.sideLayoutDone) {
                        if (playerEvent.source == ChannelSource.TEMP) {
                            if (this.previewSlot != null && this.previewSlot.sink.isReady() && this.previewSlot.sink.getCurrentChannel() != null) {
                                int bitrate = this.activeSlot.sink.getCurrentChannel().getBitrate();
                                int previewBitrate = this.previewSlot.sink.getCurrentChannel().getBitrate();
                                String url = this.activeSlot.sink.getCurrentChannel().getUrlProvider().getUrl();
                                String previewUrl = this.previewSlot.sink.getCurrentChannel().getUrlProvider().getUrl();
                                if (bitrate != previewBitrate || !url.equals(previewUrl)) {
                                    removeView(this.previewSlot.host.getSurfaceView());
                                    this.previewSlot.sink.unbind();
                                    this.previewSlot = null;
                                } else {
                                    replaceActiveSlot(this.previewSlot);
                                }
                            }
                        } else if (playerEvent.source == this.activeSlot.renderer) {
                            if (this.direction == this.DIRECTION_NEXT) {
                                loadChannel(this.pendingSlot, nextOf(this.currentChannel));
                            } else if (this.direction == this.DIRECTION_PREVIOUS) {
                                loadChannel(this.pendingSlot, previousOf(this.currentChannel));
                            }
                        }
                    } else if (this.pendingSideLayout) {
                        if (!this.sideLayoutDone && !this.singleSource) {
                            List<com.ralbetix.ecv.sdk.player.PlayerWiring> inactiveSlots = new ArrayList<>(2);
                            for (int i = 0; i < this.slots.size(); i++) {
                                if (this.slots.get(i) != this.activeSlot) {
                                    inactiveSlots.add(this.slots.get(i));
                                }
                            }
                            preloadSlot(inactiveSlots.get(0), previousOf(this.currentChannel));
                            preloadSlot(inactiveSlots.get(1), nextOf(this.currentChannel));
                            this.sideLayoutDone = true;
                        }
                        this.pendingSideLayout = false;
                    } else {
                        // Otherwise the side slots are filled with loadSlot, once per channel.
                        arrangeSideSlots();
                    }
                    // The preparedListener hears only about the active role, after the side slots
                    // and the preview have been handled.
                    if (this.preparedListener != null && isActiveRole(playerEvent.source)) {
                        this.preparedListener.onPrepared();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first-measure check is made before the new sizes are stored. layoutSlots runs only
        // when both sizes were still 0 or less; later measures only update the sizes for the next
        // layoutSlots call.
        boolean firstMeasure = this.viewWidth <= 0 && this.viewHeight <= 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (firstMeasure) {
            layoutSlots();
        }
    }
}
