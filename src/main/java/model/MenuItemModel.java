/*
 * Holds four ints set once in the constructor: an action code and the iconRes, titleRes and
 * descriptionRes values. With final fields and only getters, an instance never changes.
 */
package model;

public class MenuItemModel {
    private final int action;
    private final int iconRes;
    private final int titleRes;
    private final int descriptionRes;

    public MenuItemModel(int action, int iconRes, int titleRes, int descriptionRes) {
        this.action = action;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public int getAction() {
        return action;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }
}
