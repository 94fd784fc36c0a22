package app.interfaces;

/**
 * A main-screen page that rebuilds its menu after a purchase and recolours when shown.
 */
public interface BasePageFragment {
    void refreshMenu();

    void onShow();
}
