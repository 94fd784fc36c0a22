/*
 * Wraps one DocToPdfConverter.convert call in the PdfAsyncTask lifecycle, passing start and finish
 * on to an optional ConversionCallback; converter, options and extension are fixed at
 * construction.
 */
package app.util;

import app.pdf.callback.ConversionCallback;
import model.ConvertorOptions;

/**
 * Runs DocToPdfConverter.convert off the main thread. The listener gets only the boolean result,
 * not the output path.
 */
public class DocToPdfAsyncTask extends PdfAsyncTask<Void, Void, Boolean> {
    public final ConvertorOptions options;
    public final String extension;
    public final DocToPdfConverter converter;
    public ConversionCallback listener;

    public DocToPdfAsyncTask(DocToPdfConverter converter,
                             ConvertorOptions options, String extension) {
        this.converter = converter;
        this.options = options;
        this.extension = extension;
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
        // convert catches its own failures and returns false, so a failed conversion reaches the
        // listener as false rather than as an exception.
        return converter.convert(options, extension);
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * Any call while the task is RUNNING cancels it, even with a non-null listener, so attach the
     * listener before execute.
     */
    public void setListener(ConversionCallback listener) {
        this.listener = listener;
        if (getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }
    }
}
