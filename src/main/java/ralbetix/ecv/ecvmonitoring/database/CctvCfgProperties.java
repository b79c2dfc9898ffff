/*
 * Static column descriptors for CctvCfg. Each is built from the class and a column name that must
 * match the unquoted names in CctvCfgAdapter's table SQL. serverIpProperty feeds the primary key
 * clause in getPrimaryConditionClause; the adapter code shown here does not use the other three.
 */
package ralbetix.ecv.ecvmonitoring.database;

public final class CctvCfgProperties {
    public static final com.raizlabs.android.dbflow.c.a.a dbProvider = new com.raizlabs.android.dbflow.c.a.a() {};

    /**
     * All properties of this {@link ralbetix.ecv.ecvmonitoring.database.CctvCfg} for generating a {@link com.raizlabs.android.dbflow.d.a.e}.
     */
    public static final com.raizlabs.android.dbflow.d.a.a.c<String> serverIpProperty = new com.raizlabs.android.dbflow.d.a.a.c<String>(CctvCfg.class, "serverIp");

    public static final com.raizlabs.android.dbflow.d.a.a.c<String> userNameProperty = new com.raizlabs.android.dbflow.d.a
            .a.c<String>(CctvCfg.class, "userName");

    public static final com.raizlabs.android.dbflow.d.a.a.c<String> passwordProperty = new com.raizlabs.android.dbflow.d.a
            .a.c<String>(CctvCfg.class, "password");

    public static final com.raizlabs.android.dbflow.d.a.a.c<String> httpPortProperty = new com.raizlabs.android.dbflow.d.a
            .a.c<String>(CctvCfg.class, "httpPort");

}
