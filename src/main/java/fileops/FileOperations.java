package fileops;

import android.net.Uri;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

import app.util.AppUtils;

/**
 * Writes the file src (a file URI, as the picker gives it) into a new ZIP at dst (replacing any file
 * there); a non-empty option is the ZIP's password (AES).
 */
public class FileOperations {

    public static void execute(String src, String dst, String option) throws Exception {
        File zip = new File(dst);
        AppUtils.ensureDirectory(zip.getParent());
        // zip4j adds to an archive that already exists, so the old file goes first and the ZIP
        // holds only src.
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        char[] password = null;
        // A null or empty option means no encryption, and the password stays null.
        if (option != null && !option.isEmpty()) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            password = option.toCharArray();
        }
        try (ZipFile zipFile = new ZipFile(zip, password)) {
            zipFile.addFile(new File(Uri.parse(src).getPath()), parameters);
        }
    }
}
