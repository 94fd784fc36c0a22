package app.pdf.callback;

/**
 * Told by TextToPdfTask when it starts and whether it succeeded, with the path it reports.
 */
public interface TextToPdfListener {
    /**
     * Called before text conversion begins, usually to show a dialog.
     */
    void onPreExecute();

    /**
     * The path is reported whether or not the PDF was written.
     */
    void onPostExecute(boolean success, String path);
}
