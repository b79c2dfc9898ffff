/*
 * Declares a no-argument callback to be run when some work has finished.
 */
package ralbetix.ecv.ecvmonitoring.callbacks;

public interface CompletionListener {
    void onComplete();
}
