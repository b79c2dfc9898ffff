/*
 * Declares the callback that hands a server's settings and an action name to the listener.
 */
package ralbetix.ecv.ecvmonitoring.callbacks;

import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;

public interface CameraActionListener {
    void onCameraAction(
            final ServerSettings serverSettings,
            final String action
    );
}
