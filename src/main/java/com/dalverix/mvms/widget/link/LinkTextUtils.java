package com.dalverix.mvms.widget.link;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class LinkTextUtils {

    /**
     * Shows text in the view with the span on [start, end); an end past the text stops at its end.
     */
    public static void setLinkSpan(TextView textView, String text, int start, int end, LinkClickSpan span) {
        SpannableString spannable = new SpannableString(text);
        int spanEnd = Math.min(end, text.length());
        if (start < spanEnd) {
            spannable.setSpan(span, start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
