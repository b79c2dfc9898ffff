/*
 * Flat copy of a MonitorInfo that adds itself to the shared CameraList, but only when its function
 * is Smart Watch, Smart Recording or Intrusion Trace.
 */
package ralbetix.ecv.ecvmonitoring.network;

import ralbetix.ecv.ecvmonitoring.model.MonitorInfo;
import ralbetix.ecv.ecvmonitoring.data.CameraList;

/**
 * Class for store model in Fragment
 */
public class MonitorItem {

    public int id;
    public String name;
    public String function;
    public int serverId;
    public int serverMonitorId;
    public String serverIp;
    public int serverPort;
    public String serverUser;
    public String serverPass;

    public MonitorItem(MonitorInfo item) {
        populate(item);
    }

    public void populate(MonitorInfo model) {

        // For example, Function "Smart Watch" copies every field and adds this item, while any
        // other function leaves the fields at their defaults and the item unlisted. A null
        // function or a null Integer field throws NullPointerException, which loadMonitors turns
        // into 401.
        if (model.getFunction().equals("Smart Watch") || model.getFunction().equals("Smart Recording") || model.getFunction().equals("Intrusion Trace")) {
            this.id = model.getId();
            this.name = model.getName();
            this.function = model.getFunction();
            this.serverId = model.getServerId();
            this.serverMonitorId = model.getServerMonitorId();
            this.serverIp = model.getServerIp();
            this.serverPort = model.getServerPort();
            this.serverUser = model.getServerUser();
            this.serverPass = model.getServerPass();
            // Because populate does the adding, constructing an item is enough to list it;
            // loadMonitors discards the reference it creates.
            CameraList.getCameras().add(this);

        }


    }
}
