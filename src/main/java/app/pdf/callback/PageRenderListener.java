package app.pdf.callback;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Told by RemovePagesTask when it starts rendering and with the rendered pages.
 */
public interface PageRenderListener {
    /**
     * Called before page rendering begins, so progress can show.
     */
    void onConversionStart();

    /**
     * Receives the rendered bitmaps, one per page, in page order.
     */
    void onPagesRendered(List<Bitmap> pages);

    /**
     * Called when the pages cannot be rendered.
     */
    void onRenderFailed();
}
