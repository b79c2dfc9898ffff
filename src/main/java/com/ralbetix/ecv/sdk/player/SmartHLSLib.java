package com.ralbetix.ecv.sdk.player;

/**
 * Thin Java front for the native smart-hls library: each public method forwards to its private
 * native counterpart and returns that result unchanged.
 */
class SmartHLSLib
{
    public static final class PlayMode
    {
        public static final int SINGLE = 1;
        public static final int ROUTE = 2;

        /**
         * Holds only constants. The constructor is not public, so PlayMode is not instantiated
         * outside its package.
         */
        protected PlayMode()
        {
            //do nothing
        }

        private static final int[] modes = { SINGLE, ROUTE };
    }

    /**
     * Starts as PlayMode.SINGLE but is always replaced by the constructor argument.
     */
    private int channelId = PlayMode.SINGLE;
    private HlsHost client;

    /**
     * Native methods can only run once their library is loaded, so loadNativeLibraries() runs
     * before _setROOTPATH().
     */
    public SmartHLSLib(HlsHost client, int channelId, String workingDirectory)
    {
        loadNativeLibraries();
        this.client = client;
        this.channelId = channelId;
        _setROOTPATH(workingDirectory);
    }

    public int startChannel(int channelId)
    {
        // The Event is handed on before the native call, so it goes out even when _startChannel
        // fails or throws.
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_START_CALLED", channelId));
        return _startChannel(channelId);
    }

    public int abort(int channelId, boolean saveCache)
    {
        return _abort(channelId, saveCache);
    }

    public int play(int channelId, boolean single, boolean usappend)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_PLAY_CALLED", channelId));
        return _play(channelId, single, usappend);
    }

    /**
     * Only ever returns true, because a missing library makes System.loadLibrary throw
     * UnsatisfiedLinkError. curl is loaded first so it is already in place when smart-hls loads. A
     * library that is already loaded is not loaded again.
     */
    public boolean loadNativeLibraries()
    {
        System.loadLibrary("curl");
        System.loadLibrary("smart-hls");
        return true;
    }

    public boolean setRegisterUrl(int playMode, int channelId, String registerUrl)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_CALLED", playMode));
        return _setRegisterURL(playMode, channelId, registerUrl);
    }

    /**
     * Unlike the start, play and register calls, seeking hands on no Event.
     */
    public boolean seekTo(int channelId, long value)
    {
        return _setSeekTo(channelId, value);
    }

    public boolean getChannelProfile(int playMode, DownloadStatus status)
    {
        return _getChannelProfile(playMode, status);
    }

    public boolean setBackupUrl(int channelId, String backupUrl)
    {
        return _setBackupURL(channelId, backupUrl);
    }

    public int cleanChannel(int playMode)
    {
        int res = _cleanChannel(playMode);
        return res;
    }

    public int playRoute(int channelId, boolean single, boolean usappend)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_PLAY_ROUTE_CALLED", channelId));
        return _play_route(channelId, single, usappend);
    }

    public boolean setRegisterUrlVod(int playMode, int channelId, String registerUrl)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_VOD_CALLED", playMode));
        return _setRegisterURLVOD(playMode, channelId, registerUrl);
    }

    public boolean refreshChannel(int channel)
    {
        return _refreshChannel(channel);
    }

    public boolean setRegisterUrlRoute(int playMode, int channel, String urlRoute)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_ROUTE_CALLED", playMode));
        return _setRegisterURLRoute(playMode, channel, urlRoute);
    }

    public boolean setRegisterUrlVodRoute(int playMode, int channel, String urlVodRoute)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_VOD_ROUTE_CALLED", playMode));
        return _setRegisterURLVODRoute(playMode, channel, urlVodRoute);
    }

    private native int _startChannel(int channelId);
    private native int _abort(int channelId, boolean saveCache);
    private native int _play(int channelId, boolean single, boolean usappend);
    private native boolean _setRegisterURL(int playMode, int channelId, String registerUrl);
    private native boolean _setRegisterURLRoute(int playMode, int channel, String urlRoute);
    private native boolean _setRegisterURLVODRoute(int playMode, int channel, String urlVodRoute);
    private native boolean _setROOTPATH(String workingDirectory);
    private native boolean _setSeekTo(int channelId, long value);
    private native boolean _getChannelProfile(int playMode, DownloadStatus status);
    private native boolean _setBackupURL(int channelId, String backupUrl);
    private native int _cleanChannel(int playMode);
    private native int _play_route(int channelId, boolean single, boolean usappend);
    private native boolean _setRegisterURLVOD(int playMode, int channelId, String registerUrl);
    private native boolean _refreshChannel(int channel);
}
