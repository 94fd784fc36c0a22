package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private String pdf(String name, String password) throws Exception {
        File file = folder.newFile(name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            writer.setEncryption(password.getBytes(), null, 0, PdfWriter.ENCRYPTION_AES_128);
        }
        document.open();
        document.add(new Paragraph("page"));
        document.close();
        return file.getPath();
    }

    @Test
    public void aPdfWithAPasswordIsSeenAsEncrypted() throws Exception {
        EncryptionChecker checker = new EncryptionChecker(activity);
        assertTrue(checker.isEncrypted(pdf("locked.pdf", "secret")));
        assertFalse(checker.isEncrypted(pdf("plain.pdf", null)));
    }

    @Test
    public void aPasswordAddedThenRemovedLeavesAPdfThatOpensWithoutOne() throws Exception {
        PasswordManager manager = new PasswordManager(activity);
        String path = manager.addPassword(activity, pdf("doc.pdf", null), "secret");
        assertTrue(new EncryptionChecker(activity).isEncrypted(path));

        assertFalse(manager.removePassword(path, "wrong", activity));
        assertTrue(manager.removePassword(path, "secret", activity));
        PdfReader reader = new PdfReader(path);
        assertFalse(reader.isEncrypted());
        assertEquals(1, reader.getNumberOfPages());
    }
}
