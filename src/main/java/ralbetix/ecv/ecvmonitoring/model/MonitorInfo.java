package ralbetix.ecv.ecvmonitoring.model;

import com.a.b.a.a;
import com.a.b.a.c;

/**
 * Model for camera information (info stored on server)
 */
public class MonitorInfo {

    @a
    @c(a = "Id")
    private Integer id;
    @a
    @c(a = "Name")
    private String name;
    @a
    @c(a = "ServerId")
    private Integer serverId;
    @a
    @c(a = "Function")
    private String function;
    @a
    @c(a = "ServerMonitorId")
    private Integer serverMonitorId;
    @a
    @c(a = "ServerIp")
    private String serverIp;
    @a
    @c(a = "ServerPort")
    private Integer serverPort;
    @a
    @c(a = "ServerUser")
    private String serverUser;
    @a
    @c(a = "ServerPass")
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
