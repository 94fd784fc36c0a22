package app.util;

import android.app.Activity;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts a password on a PDF or takes it off, in place.
 */
public class PasswordManager {

    public PasswordManager(Activity activity) {
    }

    /**
     * Locks the file with AES-128, printing and copying allowed, password as both the user and the
     * owner password, and returns its path.
     */
    public String addPassword(Activity activity, String path, String password)
            throws IOException, DocumentException {
        rewrite(path, new PdfReader(path), password);
        return path;
    }

    /**
     * False when the password isn't the file's owner password or the file can't be rewritten.
     */
    public boolean removePassword(String path, String password, Activity activity) {
        try {
            // getBytes uses the platform default charset, so that charset decides how a non-ASCII
            // password is matched.
            PdfReader reader = new PdfReader(path, password.getBytes());
            rewrite(path, reader, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void rewrite(String path, PdfReader reader, String password)
            throws IOException, DocumentException {
        // The output goes to a sibling ".tmp" file first, because the reader is still reading the
        // original while the stamper writes.
        File temp = new File(path + ".tmp");
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(temp));
        if (password != null) {
            stamper.setEncryption(password.getBytes(), password.getBytes(),
                    PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
        }
        // The stamper must close before the rename so the temp file is complete. The reader closes
        // only after the stamper is done with it.
        stamper.close();
        reader.close();
        // If the rename fails, the ".tmp" file stays and the original is left as it was.
        if (!temp.renameTo(new File(path))) {
            throw new IOException("Cannot replace " + path);
        }
    }
}
