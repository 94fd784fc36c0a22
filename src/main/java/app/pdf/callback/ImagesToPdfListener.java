package app.pdf.callback;

/**
 * Told by ImagesToPdfTask when it starts and whether it succeeded, with the path it reports.
 */
public interface ImagesToPdfListener {
    /**
     * Called before the images are assembled into a PDF.
     */
    void onPreExecute();

    /**
     * The path is reported whether or not the PDF was written.
     */
    void onPostExecute(boolean success, String path);
}
