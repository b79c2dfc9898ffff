/*
 * One list shared across the process. getCameras returns the list itself, so any change made
 * through it is seen by every caller.
 */
package ralbetix.ecv.ecvmonitoring.data;

import ralbetix.ecv.ecvmonitoring.network.MonitorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras loaded from the server's monitor list
 */
public class CameraList {

    private static final List<MonitorItem> cameras = new ArrayList<>();

    public static List<MonitorItem> getCameras() {
        return cameras;
    }
}
