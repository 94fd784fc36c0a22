/*
 * Shows a short custom toast only while the activity is neither finishing nor destroyed,
 * swallowing any exception the toast raises.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

import widget.CustomToast;

public class FeedbackHelper {

    public static void showToast(Activity activity, String message) {
        try {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                CustomToast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
             // Ignored: the activity can no longer show a toast
        }
    }
}
