package com.dalverix.mvms.local.event;

/**
 * Selection state of a list in edit mode; checkStatus is the code the list posts.
 */
public class EditEvent {

    public int checkStatus;

    public EditEvent(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}
