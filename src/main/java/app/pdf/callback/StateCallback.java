package app.pdf.callback;

/**
 * Hears what a shown splash interstitial does (InterstitialAdManager2.show).
 */
public interface StateCallback {
    void onAdDismissed();

    void onAdFailedToShow();

    void onAdImpression();

    void onAdShowed();
}
