/*
 * Java front end to native code from the libraries "curl" and "smart-hls". The constructor loads
 * both libraries, stores the client and play mode, and hands the working directory to native code.
 * Channel start, play, route play and the register-URL setters first post an Event naming the
 * call, with the channel id, on the default EventBus. The other methods call their native
 * counterpart directly. Every native result is returned unchanged.
 */
package com.ralbetix.ecv.sdk.player;

class SmartHLSLib
{
    public static final class PlayMode
    {
        /**
         * Allowed values for the playMode field; the protected constructor keeps the holder from
         * being instantiated outside its package or subclasses.
         */
        public static final int SINGLE = 1;
        public static final int ROUTE = 2;

        protected PlayMode()
        {
            //do nothing
        }

        private static final int[] modes = { SINGLE, ROUTE };
    }

    private int playMode = PlayMode.SINGLE;
    private HlsHost client;

    public SmartHLSLib(HlsHost client, int playMode, String workingDirectory)
    {
        // The libraries must be loaded before _setROOTPATH, because a native method cannot be
        // called until its library is linked. A library already loaded by the same class loader is
        // not loaded again.
        loadNativeLibraries();
        this.client = client;
        this.playMode = playMode;
        // The boolean returned by the native path setter is ignored.
        _setROOTPATH(workingDirectory);
    }

    public int startChannel(int channelId)
    {
        // The event is posted before the native call, so subscribers see it even if the start
        // fails.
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

    public boolean loadNativeLibraries()
    {
        // A missing library makes loadLibrary throw UnsatisfiedLinkError, which propagates out of
        // the constructor.
        System.loadLibrary("curl");
        System.loadLibrary("smart-hls");
        return true;
    }

    public boolean setRegisterUrl(int channelId, int primary, String registerUrl)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_CALLED", channelId));
        return _setRegisterURL(channelId, primary, registerUrl);
    }

    public boolean seekTo(int channelId, long value)
    {
        return _setSeekTo(channelId, value);
    }

    public boolean getChannelProfile(int channelId, DownloadStatus status)
    {
        return _getChannelProfile(channelId, status);
    }

    public boolean setBackupUrl(int channelId, String backupUrl)
    {
        return _setBackupURL(channelId, backupUrl);
    }

    public int cleanChannel(int channelId)
    {
        return _cleanChannel(channelId);
    }

    /**
     * Same contract as play, but it goes to the route variant of native playback.
     */
    public int playRoute(int channelId, boolean single, boolean usappend)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_PLAY_ROUTE_CALLED", channelId));
        return _play_route(channelId, single, usappend);
    }

    public boolean setRegisterUrlVod(int channelId, int primary, String registerUrl)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_VOD_CALLED", channelId));
        return _setRegisterURLVOD(channelId, primary, registerUrl);
    }

    public boolean refreshChannel(int channel)
    {
        return _refreshChannel(channel);
    }

    public boolean setRegisterUrlRoute(int channelId, int primary, String urlRoute)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_ROUTE_CALLED", channelId));
        return _setRegisterURLRoute(channelId, primary, urlRoute);
    }

    public boolean setRegisterUrlVodRoute(int channelId, int primary, String urlVodRoute)
    {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("SMARTHLS_SET_REGISTER_URL_VOD_ROUTE_CALLED", channelId));
        return _setRegisterURLVODRoute(channelId, primary, urlVodRoute);
    }

    /**
     * In the JNI symbol names, each underscore in these method names is written as "_1".
     */
    private native int _startChannel(int channelId);
    private native int _abort(int channelId, boolean saveCache);
    private native int _play(int channelId, boolean single, boolean usappend);
    private native boolean _setRegisterURL(int channelId, int primary, String registerUrl);
    private native boolean _setRegisterURLRoute(int channelId, int primary, String urlRoute);
    private native boolean _setRegisterURLVODRoute(int channelId, int primary, String urlVodRoute);
    private native boolean _setROOTPATH(String workingDirectory);
    private native boolean _setSeekTo(int channelId, long value);
    private native boolean _getChannelProfile(int channelId, DownloadStatus status);
    private native boolean _setBackupURL(int channelId, String backupUrl);
    private native int _cleanChannel(int channelId);
    private native int _play_route(int channelId, boolean single, boolean usappend);
    private native boolean _setRegisterURLVOD(int channelId, int primary, String registerUrl);
    private native boolean _refreshChannel(int channel);
}
