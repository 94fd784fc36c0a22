/*
 * UI and text helpers reached through one lazily created shared instance. getInstance returns the
 * object held by SingletonHolder, which the JVM builds the first time that nested class is used.
 * The methods keep no state of their own, so they can be called in any order.
 */
package app.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Objects;

import widget.CustomToast;

public class UiHelper {

    public static UiHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getOutputDirectory() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Document Converter/");
        // mkdir creates only the last folder, directly under the external storage root. On failure
        // it only logs and still returns the path, which ends in a slash so a file name can be
        // appended.
        if (!file.exists() && !file.mkdir()) {
            Log.e("Error", "Directory could not be created");
        }
        return file.getAbsolutePath() + "/";
    }

    public Snackbar makeSnackbar(Activity activity, int messageId) {
        // A null activity fails fast with NullPointerException. The snackbar is anchored to the
        // content view and returned without being shown.
        Objects.requireNonNull(activity);
        return Snackbar.make(activity.findViewById(android.R.id.content), messageId, Snackbar.LENGTH_LONG);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            // With no focused view, a new View stands in so there is still a view to read a window
            // token from.
            currentFocus = new View(activity);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public boolean isBlank(CharSequence sequence) {
        return sequence == null || sequence.toString().trim().equals("");
    }

    public boolean isNotBlank(CharSequence sequence) {
        return sequence != null && !sequence.toString().trim().equals("");
    }

    public int parseIntOrDefault(CharSequence sequence, int defaultValue) {
        if (isBlank(sequence)) {
            return defaultValue;
        }
        // Non-blank text is parsed untrimmed, so " 12" or "1a" throws NumberFormatException
        // instead of returning the default.
        return Integer.parseInt(sequence.toString());
    }

    public void showToast(Activity activity, int messageId) {
        CustomToast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Activity activity, String message) {
        CustomToast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public UiHelper() {
    }

    public static class SingletonHolder {
        public static final UiHelper INSTANCE = new UiHelper();
    }
}
