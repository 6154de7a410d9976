/*
 * setChecked and toggle store the flag and refresh the drawable state only when it changes.
 * onCreateDrawableState then adds state_checked, so the selectors pick their checked variants.
 */
package com.dalverix.mvms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button with a checked state; the state reaches the background and text colour selectors
 * as android:state_checked.
 */
public class SimpleButton extends AppCompatTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public SimpleButton(Context context) {
        this(context, null);
    }

    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view take presses and clicks like a button.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes into the returned array
        // and needs room for the added state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
