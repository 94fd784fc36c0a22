/*
 * Stand-in for MaterialDialogs 0.9 (com.afollestad.material-dialogs:core), which isn't served:
 * the button a MaterialDialog callback was fired for.
 */
package com.afollestad.materialdialogs;

/**
 * Has no NEUTRAL value, unlike MaterialDialogs.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
