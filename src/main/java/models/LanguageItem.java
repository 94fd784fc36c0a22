/*
 * Holds one language choice as a name, a code and an int icon, fixed once built.
 */
package models;

public class LanguageItem {
    public final String name;
    public final String code;
    public final int icon;

    public LanguageItem(String name, String code, int icon) {
        this.name = name;
        this.code = code;
        this.icon = icon;
    }
}
