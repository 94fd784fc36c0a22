package app.pdf.callback;

import android.graphics.Bitmap;

/**
 * Draws one page of the open PDF for the viewer's pager.
 */
public interface PageRenderer {
    /**
     * index selects the page of the open PDF to draw.
     */
    Bitmap renderPage(int index);
}
