/*
 * scan does no network work: it only asks the activity to show its main dialog. The scanner holds
 * nothing but that activity.
 */
package ralbetix.ecv.ecvmonitoring.scanner;

import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;

/**
 * First step after start: asks for the server to connect to through the login dialog, prefilled
 * with the saved settings
 */
public class NetworkScanner {

    private final CctvMainActivity activity;

    public NetworkScanner(CctvMainActivity activity) {
        this.activity = activity;
    }

    public void scan() {
        activity.showMainDialog();
    }
}
