package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.io.File;
import java.util.List;

import settings.AppSettings;

/**
 * File names and paths of the tools' inputs and outputs; opening and sharing a file.
 */
public class PathUtils {

    public final Activity activity;
    public final AppSettings settings;

    public PathUtils(Activity activity) {
        this.activity = activity;
        this.settings = AppSettings.getInstance(activity);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The folder of path, ending with a separator.
     */
    public static String getParentDirectory(String path) {
        // getParent is null for a bare name, which yields "null/".
        return new File(path).getParent() + File.separator;
    }

    public String getNameWithoutExtension(String name) {
        return AppUtils.removeExtension(name);
    }

    /**
     * A bare name is looked for in the storage folder, where the tools write.
     */
    public boolean fileExists(String path) {
        File file = new File(path);
        return (file.isAbsolute() ? file : new File(settings.getStorageLocation(), path)).exists();
    }

    /**
     * path itself if free, else path with " (1)", " (2)"... before its extension.
     */
    public String getUniqueFilePath(String path) {
        String unique = path;
        for (int i = 1; new File(unique).exists(); i++) {
            // Each try starts from the original path, so the suffixes don't stack. "report.pdf"
            // becomes "report (1).pdf", then "report (2).pdf". "notes" becomes "notes (1)". A dot
            // before the last "/" is not taken as an extension: "a.b/file" becomes "a.b/file (1)".
            unique = path.replaceFirst("(\\.[^./]*)?$", " (" + i + ")$1");
        }
        return unique;
    }

    /**
     * The suggested output name of an images-to-PDF job: the first image's name.
     */
    public String buildOutputName(List<String> paths) {
        // paths must hold at least one entry; an empty list throws.
        return getNameWithoutExtension(getFileName(paths.get(0)));
    }

    /**
     * Asks for the output name (suggesting name) and hands on its path in the storage folder,
     * after an overwrite prompt when that file exists.
     */
    public void pickSavePath(String name, String extension, Consumer<String> onPicked) {
        new MaterialDialog.Builder(activity)
                .title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(activity.getString(R.string.example), name, (dialog, input) -> {
                    // A blank name only shows a toast, and onPicked is not called.
                    if (UiHelper.getInstance().isBlank(input)) {
                        UiHelper.getInstance().showToast(activity, R.string.snackbar_name_not_blank);
                        return;
                    }
                    // The input is used as typed, and extension is appended unchanged, so it must
                    // carry its own dot, e.g. ".pdf".
                    String path = new File(settings.getStorageLocation(), input + extension).getPath();
                    if (fileExists(path)) {
                        // onPicked runs only if the overwrite is confirmed; any other answer hands
                        // on nothing.
                        DialogUtils.getInstance().createFileExistsDialog(activity)
                                .onPositive((d, which) -> onPicked.accept(path))
                                .show();
                    } else {
                        onPicked.accept(path);
                    }
                })
                .show();
    }

    public void openFile(String path) {
        Uri uri = AppUtils.getFileUri(activity, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
        // The grant lets the chosen app read the URI without holding a storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void shareFile(String path) {
        Uri uri = AppUtils.getFileUri(activity, path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(activity.getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
