/*
 * Static helpers around the stored CctvCfg rows: read the first row, build a row from
 * ServerSettings, persist a row through the model itself, and empty the table.
 */
package ralbetix.ecv.ecvmonitoring.database;

import com.raizlabs.android.dbflow.d.a.f;
import com.raizlabs.android.dbflow.d.a.l;
import com.raizlabs.android.dbflow.d.a.m;

import ralbetix.ecv.ecvmonitoring.cctv.CctvFlags;
import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;

import java.util.List;

/**
 * Repository for config file stored in inner sqlite database
 */
public class CctvConfigRepository {

    /**
     * loading config for login
     */
    public static CctvCfg loadConfig(){
        // Returns null when the list is empty. When several rows come back, only the first element
        // of the list is used.
        List<CctvCfg> cfg = new m().a(CctvCfg.class).b();
        if(cfg.size() > 0) return cfg.get(0);
        return null;
    }

    /**
     * creating database object cfg from inner model cfg
     */
    public static CctvCfg fromCctvConfig(ServerSettings settings){
        CctvCfg cfg = new CctvCfg();
        cfg.serverIp = settings.host;
        cfg.userName = settings.user;
        cfg.httpPort = settings.port;
        // The password is copied only when enableDebugLog or logoHidden is set. Otherwise the row
        // keeps password null, and loading it later gives a config without a password.
        if(CctvFlags.enableDebugLog || CctvFlags.logoHidden){
            cfg.password = settings.password;
        }
        return cfg;
    }

    /**
     * saving database
     */
    public static void saveConfig(CctvCfg cfg){
        cfg.a();
    }

    /**
     * deleting all entries in database
     */
    public static void deleteAll(){
        f.a(CctvCfg.class, new l[0]);
    }
}
