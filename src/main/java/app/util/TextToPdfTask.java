/*
 * Writes a string as one paragraph to fileName.pdf inside directoryPath on the background thread,
 * then reports the result to an optional TextToPdfListener.
 */
package app.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import app.pdf.callback.TextToPdfListener;

import java.io.File;
import java.io.FileOutputStream;

public class TextToPdfTask extends PdfAsyncTask<Void, Void, Boolean> {
    public String directoryPath;
    public final String content;
    public final String fileName;
    public TextToPdfListener listener;

    public TextToPdfTask(String fileName, String content, String directoryPath) {
        this.content = content;
        this.directoryPath = directoryPath;
        this.fileName = fileName;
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
        try {
            // A no-argument Document uses iText's default page size and margins, and the Paragraph
            // uses the default font.
            Document document = new Document();
            // The File returned here is the parent for both the output stream and the reported
            // path.
            File dir = AppUtils.ensureDirectory(directoryPath);
            PdfWriter.getInstance(document, new FileOutputStream(new File(dir, fileName + ".pdf")));
            document.open();
            document.add(new Paragraph(content));
            // Turns directoryPath into the path of the written file, which onPostExecute reports.
            // On failure the listener receives the unchanged directory.
            directoryPath = new File(dir, fileName + ".pdf").getPath();
            document.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The listener is read at this moment, so one attached after execution started still receives
     * the result.
     */
    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result, directoryPath);
        }
    }

    /**
     * Detaching the listener (null) while the task is running cancels the task.
     */
    public void setListener(TextToPdfListener listener) {
        // Replacing the listener with a non-null one leaves a running task going.
        this.listener = listener;
        if (listener == null && getStatus() == TaskStatus.RUNNING) {
            cancel(true);
        }
    }
}
