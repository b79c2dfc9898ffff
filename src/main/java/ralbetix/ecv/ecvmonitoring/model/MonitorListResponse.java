package ralbetix.ecv.ecvmonitoring.model;

import com.a.b.a.a;
import com.a.b.a.c;

import java.util.List;

/**
 * response with list of all cameras on server
 */
public class MonitorListResponse {

    @a
    @c(a = "monitors")
    private List<MonitorInfo> monitors = null;

    public List<MonitorInfo> getMonitors() {
        return monitors;
    }
}
