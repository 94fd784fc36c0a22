package app.listeners;

/**
 * The main screen, told by the Settings page that the user picked another theme.
 */
public interface ThemeListener {
    /**
     * Called after the Settings page applies a different theme.
     */
    void onThemeChanged();
}
