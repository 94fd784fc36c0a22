package app.pdf.callback;

/**
 * Told by DocToPdfAsyncTask when it starts and whether the PDF was written.
 */
public interface ConversionCallback {
    /**
     * Called before conversion starts, usually so a loading dialog can be shown.
     */
    void onPreExecute();

    /**
     * False means no PDF was written for this request.
     */
    void onPostExecute(boolean success);
}
