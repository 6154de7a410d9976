package com.dalverix.mvms.widget.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip over a ViewPager: one title per page, the current one in the selected colour and
 * size, a line under it that follows the pages as they scroll, and a background line below.
 * A tap on a title shows its page.
 */
public class NavitationLayout extends LinearLayout {

    private final LinearLayout titleLayout;
    private final View navLine;
    private final View bgLine;
    private TextView[] titleViews = new TextView[0];
    private int unselectColor, selectColor, unselectSize, selectSize;
    private int currentPosition;
    private float positionOffset;

    public NavitationLayout(Context context) {
        this(context, null);
    }

    public NavitationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        navLine = new View(context);
        addView(navLine, new LayoutParams(0, 0));
        bgLine = new View(context);
        addView(bgLine, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * @param unselectColor colour resource of the other titles
     * @param selectColor   colour resource of the current title
     * @param unselectSize  text size of the other titles, in sp
     * @param selectSize    text size of the current title, in sp
     * @param margin        horizontal margin of each title, in dp
     * @param equalWidth    whether the titles share the width equally
     */
    public void setViewPager(Context context, String[] titles, final ViewPager viewPager, int unselectColor, int selectColor,
                             int unselectSize, int selectSize, int margin, boolean equalWidth) {
        this.unselectColor = ContextCompat.getColor(context, unselectColor);
        this.selectColor = ContextCompat.getColor(context, selectColor);
        this.unselectSize = unselectSize;
        this.selectSize = selectSize;
        titleLayout.removeAllViews();
        titleViews = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            int padding = dp2px(10);
            title.setPadding(0, padding, 0, padding);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            LayoutParams lp = equalWidth ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dp2px(margin);
            titleLayout.addView(title, lp);
            titleViews[i] = title;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                positionOffset = offset;
                moveNavLine();
            }

            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }
        });
        selectTitle(viewPager.getCurrentItem());
    }

    /** The line under the whole strip: height in dp, colour resource. */
    public void setBgLine(Context context, int height, int color) {
        bgLine.getLayoutParams().height = dp2px(height);
        bgLine.setBackgroundColor(ContextCompat.getColor(context, color));
        bgLine.requestLayout();
    }

    /** The line under the current title: height and width in dp, colour resource. */
    public void setNavLine(Context context, int height, int color, int width, int currentPosition) {
        navLine.getLayoutParams().height = dp2px(height);
        navLine.setBackgroundColor(ContextCompat.getColor(context, color));
        resetNavLine(context, width, currentPosition);
    }

    /** Gives the line under the titles a new width in dp and puts it under the given title. */
    public void resetNavLine(Context context, int width, int currentPosition) {
        navLine.getLayoutParams().width = dp2px(width);
        this.currentPosition = currentPosition;
        positionOffset = 0;
        navLine.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                moveNavLine();
            }
        });
    }

    private void selectTitle(int position) {
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setTextColor(i == position ? selectColor : unselectColor);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? selectSize : unselectSize);
        }
    }

    private void moveNavLine() {
        if (currentPosition < 0 || currentPosition >= titleViews.length) {
            return;
        }
        TextView current = titleViews[currentPosition];
        float center = current.getLeft() + current.getWidth() / 2f;
        if (currentPosition + 1 < titleViews.length) {
            TextView next = titleViews[currentPosition + 1];
            center += (next.getLeft() + next.getWidth() / 2f - center) * positionOffset;
        }
        navLine.setTranslationX(center - navLine.getLayoutParams().width / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        moveNavLine();
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
