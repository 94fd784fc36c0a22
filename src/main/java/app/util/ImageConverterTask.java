/*
 * Turns each page of a PDF into a PNG on a worker thread and reports the written paths to a
 * ConvertStateListener. Given a password, it first writes a copy through a reader opened with that
 * password into the cache folder and renders that copy instead. Rendering comes from calling
 * RemovePagesTask's doInBackground directly, so it runs on this task's thread.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import app.pdf.callback.ConvertStateListener;

import settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Renders every page of a PDF and saves each one as "<name>_<page>.png" in the storage folder.
 * An encrypted PDF is rendered from a copy opened with the password the caller hands over.
 */
public class ImageConverterTask extends PdfAsyncTask<Void, Void, ArrayList<String>> {

    public final Activity activity;
    public final String filePath;
    public final Uri uri;
    public final String[] password;
    public ConvertStateListener listener;

    public ImageConverterTask(Activity activity, String[] password, String filePath, Uri uri) {
        this.activity = activity;
        this.filePath = filePath;
        this.uri = uri;
        this.password = password;
    }

    public void setListener(ConvertStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onConvertStarted();
        }
    }

    @Override
    public ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> imagePaths = new ArrayList<>();
        Uri source = uri;
        String path = filePath;
        // The first slot of password may be null; only a non-null first slot takes the copy route.
        if (password != null && password[0] != null) {
            // A wrong password leaves the list empty, which the listener reports as a failure.
            try {
                // The copy always has the same cache name, so it replaces any earlier copy.
                File copy = new File(activity.getCacheDir(), "decrypted.pdf");
                PdfReader reader = new PdfReader(filePath, password[0].getBytes());
                new PdfStamper(reader, new FileOutputStream(copy)).close();
                reader.close();
                // Clearing source and pointing path at the copy means only the copy's path is
                // handed to RemovePagesTask.
                source = null;
                path = copy.getPath();
            } catch (Exception e) {
                return imagePaths;
            }
        }
        ArrayList<Bitmap> pages = new RemovePagesTask(source, path, activity).doInBackground();
        File dir = AppUtils.ensureDirectory(AppSettings.getInstance(activity).getStorageLocation());
        // Names come from the original file, not the copy: "/docs/report.pdf" gives report_1.png,
        // report_2.png and so on, overwriting any files with those names.
        String name = AppUtils.removeExtension(PathUtils.getFileName(filePath));
        for (int i = 0; i < pages.size(); i++) {
            File image = new File(dir, name + "_" + (i + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                pages.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
                imagePaths.add(image.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagePaths;
    }

    @Override
    public void onPostExecute(ArrayList<String> imagePaths) {
        if (listener != null) {
            // The count passed is the number of files written, so a page that failed to save
            // lowers it, and an empty list means failure.
            listener.onConvertResult(imagePaths.size(), imagePaths);
        }
    }
}
