/*
 * Compresses the given bitmap at quality 100 on a worker thread into the output folder, creating
 * the folder first, and hands the listener the success flag with the file's path.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import settings.AppSettings;

/**
 * Writes a bitmap into the output folder as name.jpg (mode 1), .png (2) or .webp (3) and reports
 * that path.
 */
public class ConvertImageTask extends FileOperationTask {
    /**
     * FORMATS and EXTENSIONS share one index, mode minus 1: mode 3 picks WEBP and ".webp", while a
     * mode outside 1 to 3 throws in the constructor.
     */
    private static final Bitmap.CompressFormat[] FORMATS =
            {Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.WEBP};
    private static final String[] EXTENSIONS = {".jpg", ".png", ".webp"};

    public final Bitmap bitmap;
    public final int mode;

    public ConvertImageTask(Bitmap bitmap, String name, int mode, Activity activity) {
        super(null, new File(AppSettings.getInstance(activity).getOutputDirectory(),
                name + EXTENSIONS[mode - 1]).getPath(), null);
        this.bitmap = bitmap;
        this.mode = mode;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        AppUtils.ensureDirectory(new File(destinationPath).getParent());
        try (FileOutputStream out = new FileOutputStream(destinationPath)) {
            return bitmap.compress(FORMATS[mode - 1], 100, out);
        } catch (Exception e) {
            // Any failure, including one while opening the file, reports false along with the same
            // path.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onPostExecute(result, destinationPath);
        }
    }
}
