/*
 * Reports a fixed database name and schema version 1. The constructor hands this database to a new
 * CctvCfg table adapter.
 */
package ralbetix.ecv.ecvmonitoring.database;

/**
 * Database definition (what DBFlow's processor generates beside the application): the app's
 * database and its one table, CctvCfg
 */
public final class AppDatabase extends com.raizlabs.android.dbflow.config.c {

    public AppDatabase() {
        new CctvCfgAdapter(this);
    }

    @Override
    public String getDatabaseName() {
        return "AppDatabase";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }
}
