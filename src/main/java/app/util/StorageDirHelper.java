/*
 * Resolves the AppSettings output directory to a File, creating it if absent.
 */
package app.util;

import android.content.Context;

import settings.AppSettings;

import java.io.File;

public class StorageDirHelper {
    public final Context context;
    public AppSettings prefs;

    public StorageDirHelper(Context context) {
        this.context = context;
        prefs = AppSettings.getInstance(context);
    }

    public File getOutputDirectory() {
        File dir = new File(prefs.getOutputDirectory());
        if (!dir.exists()) {
            // mkdir makes only the last path level and its result is ignored, so the File may
            // still not exist.
            dir.mkdir();
        }
        return dir;
    }
}
