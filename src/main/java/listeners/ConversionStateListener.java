package listeners;

/**
 * Told by ConvertTask when the HTML-to-PDF conversion starts and how it ended, with the PDF's path.
 */
public interface ConversionStateListener {
    void onConversionStarted();

    void onConversionFinished(boolean success, String resultPath);
}
