package com.ralbetix.ecv.sdk.player;

import static android.media.MediaPlayer.MEDIA_ERROR_IO;
import static android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED;
import static android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;

final class PlayerError {
    public static final PlayerError IO_ERROR = new PlayerError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
    /**
     * An extra of Integer.MIN_VALUE keeps this distinct from GENERIC_ERROR, whose extra is 0.
     */
    public static final PlayerError UNKNOWN_ERROR = new PlayerError(MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
    public static final PlayerError SERVER_DIED = new PlayerError(MEDIA_ERROR_SERVER_DIED, 0);
    public static final PlayerError GENERIC_ERROR = new PlayerError(MEDIA_ERROR_UNKNOWN, 0);
    public static final PlayerError CANCELLED = new PlayerError(MEDIA_ERROR_UNKNOWN, -5);
    public static final PlayerError UNDEFINED_ERROR = new PlayerError(-10000, 0);

    /**
     * Long fields also hold the int codes from android.media.MediaPlayer.
     */
    protected long what;
    protected long extra;

    public PlayerError(final long what, final long extra) {
        this.what = what;
        this.extra = extra;
    }

    /**
     * Indicate whether this error has the same what and extra codes as another.
     *
     * @param other Reference to compare.
     * @return {@code true} if both codes match; {@code false} otherwise.
     */
    public final boolean matches(final PlayerError other) {
        // Compares codes, not identity, so a new instance with the same codes matches a constant.
        // other must not be null.
        return this.what == other.what && this.extra == other.extra;
    }

    @Override
    public String toString() {
        return "PlayerError: what=" + what + ", extra=" + extra;
    }
}
