package compat;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * AppCompat switches set at the app's start.
 */
public class CompatConfig {

    /** Lets vector drawables load from resources on every API level. */
    public static void setEnabled(boolean enabled) {
        // Acts on drawables loaded after this call.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }
}
