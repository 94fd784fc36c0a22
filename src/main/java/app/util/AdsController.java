package app.util;

import android.app.Activity;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import l2.f_2;

public class AdsController {

    public AdsController() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so INSTANCE is created lazily
     * and exactly once by the class loader. The public constructor still allows other instances.
     */
    public static class SingletonHolder {
        public static final AdsController INSTANCE = new AdsController();
    }

    public static AdsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Differs from buildWaitDialog only in the layout resource.
     */
    public f_2 buildMergeWaitDialog(Activity activity) {
        return new f_2.d_2(activity)
                .g(R.layout.onwaitdialoguemerge, false).a();
    }

    public f_2 buildWaitDialog(Activity activity) {
        return new f_2.d_2(activity)
                .g(R.layout.onwaitdialogue, false).a();
    }

    /**
     * These builders return the chain without calling a(), so callers can extend it before
     * building.
     */
    public f_2.d_2 buildConfirmDialog(Activity activity, int title, int message) {
        return new f_2.d_2(activity)
                .t(title)
                .d(message)
                .q(android.R.string.ok)
                .m(android.R.string.cancel);
    }

    public f_2.d_2 buildTitledDialog(Activity activity, int title) {
        return new f_2.d_2(activity).t(title)
                .q(android.R.string.ok)
                .m(android.R.string.cancel);
    }

    public f_2.d_2 buildOverwriteDialog(Activity activity) {
        return new f_2.d_2(activity)
                .t(R.string.warning)
                .d(R.string.overwrite_message)
                .q(android.R.string.ok)
                .m(android.R.string.cancel);
    }

    public f_2.d_2 buildWarningDialog(Activity activity, int msgId) {
        return new f_2.d_2(activity)
                .t(R.string.warning)
                .d(msgId)
                .q(android.R.string.ok)
                .m(android.R.string.cancel);
    }
}
