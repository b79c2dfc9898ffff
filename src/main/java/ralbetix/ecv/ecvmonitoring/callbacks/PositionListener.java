package ralbetix.ecv.ecvmonitoring.callbacks;

/**
 * Reports the server's HTTP status code (401 when unauthorized) as a plain int. No range is checked here.
 */
public interface PositionListener {
    void onPositionChanged(int statusCode);
}
