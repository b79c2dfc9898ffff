/*
 * Application subclass that passes itself to FlowManager.a when the process starts and calls
 * FlowManager.b from onTerminate.
 */
package ralbetix.ecv.ecvmonitoring.database;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Database application
 */
public class App extends Application {



    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.a(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FlowManager.b();
    }
}
