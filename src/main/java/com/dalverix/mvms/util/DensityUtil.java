/*
 * Converts between dp, sp and pixels with the context's display metrics, reads screen and status
 * bar sizes, and resizes views. Screen sizes come from Resources.getSystem(), which needs no
 * context.
 */
package com.dalverix.mvms.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtil {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same result as dp2px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float px2dp(Context context, float px) {
        // Inverse of dp2px: at density 2.0, 16 dp becomes 32 px and 32 px gives back 16 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dp, sp also scales with the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The status bar height from the system dimension, 0 if there is none. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet given layout params gets plain new ones; otherwise the existing ones are
        // edited in place, keeping any subclass fields such as margins.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Needed even after editing in place so the view requests a new layout.
        view.setLayoutParams(params);
    }
}
