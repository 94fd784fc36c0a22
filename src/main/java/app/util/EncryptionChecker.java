package app.util;

import android.app.Activity;
import android.net.Uri;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tells whether a PDF carries a password, and writes a PDF's pages in a new order.
 */
public class EncryptionChecker {

    public final Activity activity;

    public EncryptionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * True for a PDF with a user or owner password; a file that can't be read counts as not
     * encrypted.
     */
    public boolean isEncrypted(String path) {
        return isEncrypted(() -> new PdfReader(path));
    }

    public boolean isEncrypted(Uri uri) {
        return isEncrypted(() -> new PdfReader(activity.getContentResolver().openInputStream(uri)));
    }

    /**
     * Both public overloads share this check and differ only in how the reader is opened.
     */
    private boolean isEncrypted(Callable<PdfReader> opener) {
        try {
            PdfReader reader = opener.call();
            reader.close();
            return reader.isEncrypted();
        } catch (BadPasswordException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the pages listed in pages (1-based, comma-separated, e.g. "2,1,3,") in that order.
     */
    public boolean savePages(String inputPath, String outputPath, String pages) {
        try {
            List<Integer> order = new ArrayList<>();
            // split drops trailing empty strings, so "2,1,3," gives 2, 1, 3. An empty middle entry
            // such as "2,,3" fails to parse and returns false.
            for (String page : pages.split(",")) {
                order.add(Integer.parseInt(page.trim()));
            }
            PdfReader reader = new PdfReader(inputPath);
            // The pages are kept in the listed order, so this can also remove or repeat pages.
            reader.selectPages(order);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
            stamper.close();
            reader.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
