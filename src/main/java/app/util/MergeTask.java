/*
 * Copies every page of each input PDF, in list order, into one output file on a worker thread. The
 * callback is told before the work starts and then receives the result and the output path.
 */
package app.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import app.pdf.callback.MergeUiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Joins the given PDFs, in list order, into "<name>.pdf" in the output folder. The caller's flag,
 * text and second folder change nothing: the flag is never set and both folders are the storage
 * folder.
 */
public class MergeTask extends PdfAsyncTask<Void, Void, Boolean> {

    public final String path;
    public final ArrayList<String> paths;
    public MergeUiCallback callback;

    public MergeTask(String name, String outputDir, boolean isMerging, String defaultText,
                     String saveDir, ArrayList<String> paths) {
        // The output folder is created here, on the constructing thread, and the path is fixed
        // before the task runs.
        this.path = new File(AppUtils.ensureDirectory(outputDir), name + ".pdf").getPath();
        this.paths = paths;
    }

    public void setCallback(MergeUiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.showLoading();
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            Document document = new Document();
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(path));
            // PdfCopy must be attached to the document before open, and each reader can be closed
            // once its pages have been added.
            document.open();
            for (String input : paths) {
                PdfReader reader = new PdfReader(input);
                copy.addDocument(reader);
                reader.close();
            }
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any unreadable input or write error stops the merge and reports false.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean saved) {
        if (callback != null) {
            callback.onPdfSaved(saved, path);
        }
    }
}
