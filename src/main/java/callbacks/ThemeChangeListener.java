package callbacks;

/**
 * A page or tool fragment that recolours itself when the theme changes.
 */
public interface ThemeChangeListener {
    /**
     * Called from ConversionRequest.update, in the order the listeners were added.
     */
    void onThemeChanged();
}
