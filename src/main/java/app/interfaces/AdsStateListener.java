package app.interfaces;

/**
 * The main screen, told by the Settings menu that the user wants to remove the ads.
 */
public interface AdsStateListener {
    /**
     * Called when the user picks remove ads in the Settings menu.
     */
    void onRemoveAdsSelected();
}
