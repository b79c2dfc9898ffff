/*
 * One eagerly created instance holds the path. getLogoPath returns null until setLogo is called,
 * and setLogo needs a non-null logo.
 */
package ralbetix.ecv.ecvmonitoring.store;

import ralbetix.ecv.ecvmonitoring.model.ServerLogo;

/**
 * Path of the server's logo, as the server last gave it
 */
public class SkinConfig {

    private static final SkinConfig instance = new SkinConfig();
    private String logoPath;

    public static SkinConfig getInstance() {
        return instance;
    }

    public void setLogo(ServerLogo logo) {
        logoPath = logo.getLogo();
    }

    public String getLogoPath() {
        return logoPath;
    }
}
