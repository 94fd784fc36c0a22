package app.pdf.callback;

/**
 * Told by FileOperationTask when it starts and whether it succeeded, with the path it reports.
 */
public interface FileOperationListener {
    /**
     * Called before the operation runs, which lets a dialog appear.
     */
    void onPreExecute();

    /**
     * The path is reported whether or not the operation succeeded.
     */
    void onPostExecute(boolean success, String path);
}
