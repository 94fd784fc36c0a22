/*
 * Runs one FileOperations.execute call with the stored source, destination and option on the
 * background thread, reports true unless it threw, and passes sourcePath back to the listener.
 */
package app.util;

import app.pdf.callback.FileOperationListener;
import fileops.FileOperations;

public class FileOperationTask extends PdfAsyncTask<Void, Void, Boolean> {
    public final String sourcePath;
    public final String option;
    public final String destinationPath;
    public FileOperationListener listener;

    public FileOperationTask(String sourcePath, String destinationPath, String option) {
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        this.option = option;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {

        // Only Exception is caught; the result is false for those and true whenever execute
        // returns normally.
        try {
            FileOperations.execute(sourcePath, destinationPath, option);
            return true;
        } catch (Exception e1) {
            return false;
        }

    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result, sourcePath);
        }
    }

    /**
     * Any call while RUNNING cancels the task, whatever listener is passed, so set it before
     * execute.
     */
    public void setListener(FileOperationListener listener) {
        this.listener = listener;
        if (getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }
    }
}
