/*
 * Builds MaterialDialog instances and builders for an Activity through a shared instance from
 * getInstance. The class keeps no state, so the SingletonHolder instance and any instance made
 * with the public constructor behave the same. The two create methods return finished dialogs that
 * the caller still has to show, while the four builder methods leave the chain open.
 */
package app.util;

import android.app.Activity;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    public DialogUtils() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so INSTANCE is created lazily
     * and, by JVM class initialisation rules, only once.
     */
    public static class SingletonHolder {
        public static final DialogUtils INSTANCE = new DialogUtils();
    }

    public static DialogUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Differs from createProgressDialog only in the layout resource.
     */
    public MaterialDialog createLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .customView(R.layout.onwaitdialoguemerge, false).build();
    }

    /**
     * The false argument keeps the custom layout out of a scroll view; the dialog is built but not
     * shown.
     */
    public MaterialDialog createProgressDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .customView(R.layout.onwaitdialogue, false).build();
    }

    /**
     * These builders return the chain without calling build(), so callers can extend it before
     * building.
     */
    public MaterialDialog.Builder buildConfirmDialog(Activity activity, int title, int message) {
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel);
    }

    /**
     * Same OK and Cancel buttons as buildConfirmDialog but with no content text, leaving the body
     * for the caller to set.
     */
    public MaterialDialog.Builder newDialog(Activity activity, int title) {
        return new MaterialDialog.Builder(activity).title(title)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel);
    }

    public MaterialDialog.Builder createFileExistsDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.warning)
                .content(R.string.overwrite_message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel);
    }

    public MaterialDialog.Builder buildWarningDialog(Activity activity, int msgId) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.warning)
                .content(msgId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel);
    }
}
