/*
 * Settings are read from the database once, on the first get, and are cached in a static field
 * until set replaces them.
 */
package ralbetix.ecv.ecvmonitoring.store;

import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;
import ralbetix.ecv.ecvmonitoring.database.CctvCfg;
import ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository;

/**
 * Server settings in use; until some are set, the ones saved in the database (or empty ones)
 */
public class ServerSettingsStore {

    private static ServerSettings settings;

    public static ServerSettings get() {
        if (settings == null) {
            CctvCfg cfg = CctvConfigRepository.loadConfig();
            settings = cfg != null ? new ServerSettings(cfg.serverIp, cfg.userName, cfg.password, cfg.httpPort)
                    : new ServerSettings("", "", "", "");
        }
        return settings;
    }

    public static void set(ServerSettings serverSettings) {
        // Passing null here makes the next get load the saved settings from the database again.
        settings = serverSettings;
    }
}
