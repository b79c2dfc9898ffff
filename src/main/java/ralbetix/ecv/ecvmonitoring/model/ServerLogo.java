/*
 * Gson model holding the logo string from the get-info logo response; ServerClient passes it on to
 * SkinConfig.
 */
package ralbetix.ecv.ecvmonitoring.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the server logo response
 */
public class ServerLogo {

    @Expose
    @SerializedName("logo")
    private String logo;

    public String getLogo() {
        return logo;
    }
}
