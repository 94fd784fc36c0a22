package app.pdf.callback;

import java.util.ArrayList;

/**
 * Told by ImageConverterTask when it starts and with the image files it wrote (none on failure).
 */
public interface ConvertStateListener {
    /**
     * Called once, before any page is rendered.
     */
    void onConvertStarted();

    /**
     * pageCount equals the size of imagePaths, which is zero on failure.
     */
    void onConvertResult(int pageCount, ArrayList<String> imagePaths);
}
