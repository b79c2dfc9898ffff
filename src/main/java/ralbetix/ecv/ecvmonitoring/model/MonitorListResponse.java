/*
 * Gson wrapper for the monitors array. getMonitors returns null when the JSON has no monitors key,
 * and loadMonitors ends up returning 401 in that case.
 */
package ralbetix.ecv.ecvmonitoring.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response with list of all cameras on server
 */
public class MonitorListResponse {

    @Expose
    @SerializedName("monitors")
    private List<MonitorInfo> monitors = null;

    public List<MonitorInfo> getMonitors() {
        return monitors;
    }
}
