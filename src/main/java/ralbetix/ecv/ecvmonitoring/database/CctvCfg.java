/*
 * Four nullable string columns of the CctvCfg table; CctvCfgAdapter makes serverIp the primary
 * key.
 */
package ralbetix.ecv.ecvmonitoring.database;

/**
 * Mobile config for app (for loging)
 */
public class CctvCfg extends com.raizlabs.android.dbflow.e.b {

    public String serverIp;

    public String userName;

    public String password;

    public String httpPort;
}
