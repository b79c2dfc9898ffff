package ralbetix.ecv.ecvmonitoring.model;

import com.a.b.a.a;
import com.a.b.a.c;

/**
 * Model for the server logo response
 */
public class ServerLogo {

    @a
    @c(a = "logo")
    private String logo;

    public String getLogo() {
        return logo;
    }
}
