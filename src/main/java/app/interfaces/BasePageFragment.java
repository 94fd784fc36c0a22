package app.interfaces;

/**
 * A main-screen page that rebuilds its menu after a purchase.
 */
public interface BasePageFragment {
    /**
     * Called after a purchase so the page can rebuild its menu.
     */
    void refreshMenu();
}
