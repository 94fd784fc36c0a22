package widget;

import android.app.Activity;
import android.widget.Toast;

/** The app's toast (also called AppToast): a plain Toast over the given activity. */
public class CustomToast {

    public static Toast makeText(Activity activity, String text, int duration) {
        // This only builds the toast; the caller still has to call show().
        return Toast.makeText(activity, text, duration);
    }

    public static Toast makeText(Activity activity, int textRes, int duration) {
        return Toast.makeText(activity, textRes, duration);
    }
}
