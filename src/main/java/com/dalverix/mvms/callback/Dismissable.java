package com.dalverix.mvms.callback;

/**
 * A screen that can close the popups and dialogs it has open.
 */
public interface Dismissable {

    void dismissPopups();
}
