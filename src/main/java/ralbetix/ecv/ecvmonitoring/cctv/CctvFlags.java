/*
 * Global static switches; logoHidden keeps logo.jpg out of the icon downloads.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

public class CctvFlags{

    public static boolean enableDebugLog = false;
    /* Flag to skip downloading the logo */
    public static boolean logoHidden = true;
}
