package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import app.pdf.callback.ConvertStateListener;

import settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Renders every page of a PDF and saves each one as "<name>_<page>.png" in the storage folder.
 * The password the caller may hand over goes unused: encrypted PDFs are refused when picked.
 */
public class ImageConverterTask extends PdfAsyncTask<Void, Void, ArrayList<String>> {

    public final Activity activity;
    public final String filePath;
    public final Uri uri;
    public ConvertStateListener listener;

    public ImageConverterTask(Activity activity, String[] password, String filePath, Uri uri) {
        this.activity = activity;
        this.filePath = filePath;
        this.uri = uri;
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
        ArrayList<Bitmap> pages = new RemovePagesTask(uri, filePath, activity).doInBackground();
        File dir = AppUtils.ensureDirectory(AppSettings.getInstance(activity).getStorageLocation());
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
            listener.onConvertResult(imagePaths.size(), imagePaths);
        }
    }
}
