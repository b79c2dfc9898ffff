package ralbetix.ecv.ecvmonitoring.callbacks;

/**
 * Reports a new position as a plain int. No range is checked here.
 */
public interface PositionListener {
    void onPositionChanged(int position);
}
