/*
 * Gson model for one camera entry in the server's monitor list, exposed read-only through getters.
 * JSON keys are the capitalised names in @SerializedName; for example, "ServerMonitorId" fills
 * serverMonitorId. Numbers are boxed Integer, so a missing key stays null, and MonitorItem then
 * throws when it unboxes the value into an int field.
 */
package ralbetix.ecv.ecvmonitoring.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for camera information (info stored on server)
 */
public class MonitorInfo {

    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("ServerId")
    private Integer serverId;
    @Expose
    @SerializedName("Function")
    private String function;
    @Expose
    @SerializedName("ServerMonitorId")
    private Integer serverMonitorId;
    @Expose
    @SerializedName("ServerIp")
    private String serverIp;
    @Expose
    @SerializedName("ServerPort")
    private Integer serverPort;
    @Expose
    @SerializedName("ServerUser")
    private String serverUser;
    @Expose
    @SerializedName("ServerPass")
    private String serverPass;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getServerId() {
        return serverId;
    }

    public String getFunction() {
        return function;
    }

    public Integer getServerMonitorId() {
        return serverMonitorId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public String getServerUser() {
        return serverUser;
    }

    public String getServerPass() {
        return serverPass;
    }

}
