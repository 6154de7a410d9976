/*
 * Shows or hides a clear icon in the right compound drawable slot and empties the text when the
 * icon is tapped. updateClearIcon alone decides visibility, and each change that can affect it
 * calls it: focus, enabled state and every text change. The text change also covers the
 * setText("") made by a tap. Visibility is read back from the right slot itself, so no separate
 * flag is kept.
 */
package com.dalverix.mvms.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a clear icon at its end while it is focused, enabled and not empty; a tap on
 * the icon empties it. The icon is the layout's drawableRight, or the platform's clear icon.
 */
public class CleanEditText extends AppCompatEditText implements TextWatcher {

    private Drawable clearDrawable;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable in the left, top, right, bottom array.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the icon is shown.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Covers any call made before the constructor has assigned clearDrawable.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    /** Whether the clear icon is showing. */
    public boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the left edge of the right drawable to the start of the plain
        // right padding, because the total right padding includes the icon and its drawable
        // padding. Returning true skips the text view's own handling of that release.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
