package x9;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import locale.LocaleHelper;
import settings.AppSettings;

/**
 * The base of every screen: the settings store and the activity itself, both set before onCreate,
 * and the user's language.
 */
public class BaseActivity extends AppCompatActivity {

    public AppSettings settings;
    public Activity activity = this;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so settings is ready in every subclass's
        // onCreate. It is read from the unwrapped base.
        settings = AppSettings.getInstance(base);
        // The wrapped base carries the user's language into the resources.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
