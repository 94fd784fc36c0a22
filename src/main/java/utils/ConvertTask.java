/*
 * Converts one HTML file to a PDF as an asynchronous task and reports its start and end to an
 * optional listener. The constructor fixes the output path as the folder plus name.pdf.
 * doInBackground creates the folder first, then streams the HTML through iText into that path. It
 * turns any exception into false. onPostExecute passes that result and the path to the listener.
 */
package utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.util.AppUtils;
import app.util.PdfAsyncTask;
import listeners.ConversionStateListener;

/**
 * Turns an HTML file into name.pdf in the output folder with iText's XML worker.
 */
public class ConvertTask extends PdfAsyncTask<Void, Void, Boolean> {
    private final String outputFolder;
    private final String htmlPath;
    private final String outputPath;
    /**
     * It may stay null; every callback checks for it.
     */
    private ConversionStateListener listener;

    public ConvertTask(String outputFolder, String htmlPath, String name) {
        this.outputFolder = outputFolder;
        this.htmlPath = htmlPath;
        // new File adds a separator only when one is needed, so "Out" and "Out/" both give
        // "Out/page.pdf" for the name "page".
        this.outputPath = new File(outputFolder, name + ".pdf").getPath();
    }

    public void setListener(ConversionStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onConversionStarted();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // This must run before the streams open, because FileOutputStream fails when the folder is
        // missing.
        AppUtils.ensureDirectory(outputFolder);
        try (InputStream in = new FileInputStream(htmlPath);
             OutputStream out = new FileOutputStream(outputPath)) {
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            // The HTML is parsed as UTF-8 into the open document, whose writer is bound to the
            // output stream.
            XMLWorkerHelper.getInstance().parseXHtml(writer, document, in, StandardCharsets.UTF_8);
            document.close();
            return true;
        } catch (Exception e) {
            // Any failure, including a missing input or a parse error, comes back as false rather
            // than an exception.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            // The path is passed even when success is false.
            listener.onConversionFinished(success, outputPath);
        }
    }
}
