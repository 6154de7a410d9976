package com.dalverix.mvms.utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewTouchUtils {

    /** True if the touch lies within the view's bounds on screen. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
