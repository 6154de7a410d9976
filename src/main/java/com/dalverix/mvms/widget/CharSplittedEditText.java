/*
 * Reformats the text after every edit. It drops all ':' characters, puts one before every second
 * character, and writes the result back only if it differs. A typed ':' therefore vanishes: "a1:"
 * becomes "a1", while "a1b2c" becomes "a1:b2:c".
 */
package com.dalverix.mvms.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text for a MAC address: what is typed is regrouped into pairs of characters split by
 * ':' (e.g. "a1b2c3" shows "a1:b2:c3").
 */
public class CharSplittedEditText extends AppCompatEditText implements TextWatcher {

    private static final char SPLITTER = ':';
    private static final int GROUP = 2;

    /**
     * Set while the text is rewritten, because s.replace fires afterTextChanged again on this same
     * watcher.
     */
    private boolean formatting;

    public CharSplittedEditText(Context context) {
        this(context, null);
    }

    public CharSplittedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != SPLITTER) {
                chars.append(s.charAt(i));
            }
        }
        StringBuilder split = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            // Adds a splitter before indexes 2, 4, 6 and so on, and never before the first
            // character.
            if (i > 0 && i % GROUP == 0) {
                split.append(SPLITTER);
            }
            split.append(chars.charAt(i));
        }
        // Comparing first stops already grouped text from being rewritten over and over.
        if (!split.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), split);
            formatting = false;
        }
    }
}
