package app.pdf.callback;

/**
 * Hears what a shown splash interstitial does (InterstitialAdLoader.show).
 */
public interface StateCallback {
    /**
     * Called when the user closes the shown interstitial.
     */
    void onAdDismissed();

    /**
     * Called after the ad fails to show; the loader has dropped it.
     */
    void onAdFailedToShow();

    /**
     * Called when the ad records an impression.
     */
    void onAdImpression();

    /**
     * Called when the ad appears; the loader has already released it.
     */
    void onAdShowed();
}
