package init;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the Firebase SDK, which Remote Config, Analytics and Messaging run on.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        // Must run before any Firebase service is used.
        FirebaseApp.initializeApp(context);
    }
}
