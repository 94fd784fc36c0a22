/*
 * Turns a document or plain-text input into a single-paragraph PDF. convert opens the input Uri,
 * gets the text from extractText, and writes it with iText into the configured output directory,
 * reporting success as a boolean instead of throwing. Page size, background, font and optional
 * encryption come from ConvertorOptions, while the output directory and owner password come from
 * AppSettings.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import extractor.DocExtractor;
import extractor.DocxExtractor;
import settings.AppSettings;
import model.ConvertorOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DocToPdfConverter {

    public AppSettings prefs;
    public final Activity activity;

    public DocToPdfConverter(Activity activity) {
        this.activity = activity;
        prefs = AppSettings.getInstance(activity);
    }

    /**
     * Returns true only when text was extracted and the PDF was written; a null stream, empty
     * text, a null extension or any Exception or OutOfMemoryError gives false.
     */
    public boolean convert(ConvertorOptions options, String extension) {
        try (InputStream is = activity.getContentResolver()
                    .openInputStream(options.getInputUri())) {
            if (is != null) {
                StringBuilder text = extractText(extension, is, options);
                if (!TextUtils.isEmpty(text.toString())) {
                    String ownerPassword = prefs.getOwnerPassword();
                    Rectangle rectangle = new Rectangle(PageSize.getRectangle(options.getPageSize()));
                    rectangle.setBackgroundColor(toBaseColor(options.getBackgroundColor()));
                    Document doc = new Document(rectangle);
                    // The file is named after options.getFileName(), so a name of report becomes
                    // report.pdf inside the output directory.
                    String outputPath = new File(prefs.getOutputDirectory(), options.getFileName() + ".pdf").getPath();
                    PdfWriter writer = PdfWriter
                            .getInstance(doc, new FileOutputStream(outputPath));
                    writer.setPdfVersion(PdfWriter.PDF_VERSION_1_7);

                    // Encryption is set before doc.open(), as iText requires; the user password
                    // comes from the options, the owner password from settings, and readers may
                    // print and copy.
                    if (options.isEncrypted()) {
                        writer.setEncryption(options.getUserPassword().getBytes(),
                                ownerPassword.getBytes(),
                                PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                                PdfWriter.ENCRYPTION_AES_128);
                    }
                    doc.open();
                    Font font = new Font(options.getFontName());
                    font.setStyle(Font.NORMAL);
                    font.setSize(options.getFontSize());
                    font.setColor(toBaseColor(options.getFontColor()));
                    //adding text to the pdf document.
                    Paragraph paragraph = new Paragraph(text + "\n", font);
                    paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
                    doc.add(paragraph);
                    doc.close();
                    return true;
                }
            }
        } catch (Exception | OutOfMemoryError ex) {
        }
        return false;
    }

    /**
     * Keeps only the RGB channels and drops alpha, e.g. 0x80FF0000 becomes BaseColor(255, 0, 0).
     */
    public final BaseColor toBaseColor(int color) {
        return new BaseColor(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * For .doc and .docx the text is read from options.getFilePath() and the stream is ignored;
     * any other extension is read line by line from the stream. Exceptions inside the switch are
     * swallowed, leaving whatever text was already appended.
     */
    public final StringBuilder extractText(String extension, InputStream inputStream,
                                      ConvertorOptions options) throws DocumentException {
        if (extension == null) {
            throw new DocumentException();
        }

        StringBuilder text = new StringBuilder();
        try {
            switch (extension) {
                case ".doc":
                    text.append(DocExtractor.extract(options.getFilePath()));
                    break;
                case ".docx":
                    text.append(DocxExtractor.extract(options.getFilePath()));
                    break;
                default:
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    // The flag puts a newline only between lines, so lines a and b give a,
                    // newline, b, with no trailing newline.
                    boolean metRelevantLine = true;
                    try {
                        while ((line = br.readLine()) != null) {
                            if (metRelevantLine) {
                                text.append(line);
                                metRelevantLine = false;
                            } else {
                                text.append("\n").append(line);
                            }
                        }
                    } catch (Exception | OutOfMemoryError ignored) {
                        // A read failure discards the partial text, so convert sees an empty
                        // result and returns false.
                        text.setLength(0);
                    }
                    br.close();
                    isr.close();
            }
        } catch (Exception exception) {
        }
        return text;
    }
}
