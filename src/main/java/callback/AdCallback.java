package callback;

/**
 * Told once an interstitial is over: closed, failed to show, or never shown.
 */
@FunctionalInterface
public interface AdCallback {
    /**
     * The flow that waited for the ad should continue here, whatever the outcome.
     */
    void onAdFinished();
}
