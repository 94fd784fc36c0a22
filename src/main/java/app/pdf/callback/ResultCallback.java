package app.pdf.callback;

/**
 * Hears how a splash interstitial load goes (InterstitialAdLoader.load).
 */
public interface ResultCallback {
    /** Told on every load request, whether or not a load follows. */
    void onLoadRequested(boolean isConnected, boolean isPremium);

    /**
     * Called once the splash interstitial is ready to be shown.
     */
    void onAdLoaded();

    /**
     * Receives the load error as text.
     */
    void onAdFailedToLoad(String error);
}
