package appbase;

import android.app.Application;

/**
 * The application base class App builds on.
 */
public class BaseApplication extends Application {
}
