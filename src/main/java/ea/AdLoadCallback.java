package ea;

/**
 * Hears how MainActivity's home native ad load goes (NativeAdLoader.load).
 */
public interface AdLoadCallback {
    void onAdLoaded();

    /** The ad is off or removed, so nothing loads. */
    void onAdFailed();

    /**
     * The load failed; error gives the reason.
     */
    void onAdError(String error);
}
