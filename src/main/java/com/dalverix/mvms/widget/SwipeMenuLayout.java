/*
 * Measures the first child at the row's full width and the others at their own widths with the
 * content's height. It then lines the children up left to right, so the menu starts at the right
 * edge and the scroll range equals the summed menu width. onInterceptTouchEvent watches touches
 * until a mostly horizontal move passes the touch slop. From then on, onTouchEvent scrolls the row
 * within that range and settles it open or closed on release.
 */
package com.dalverix.mvms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are menu buttons laid out
 * past its right edge. Dragging the row to the left shows the menu; on release it opens if more
 * than half of the menu is out, and closes otherwise.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface SwipeListener {
        void onOpenChanged(boolean open);
    }

    private final int touchSlop;
    private boolean enable = true;
    private boolean open;
    private boolean dragging;
    private float downX, downY, lastX;
    private int menuWidth;
    private SwipeListener swipeListener;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // A disabled row is closed at once, since touches will no longer move it.
        if (!enable) {
            close();
        }
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        scrollTo(menuWidth, 0);
        setOpen(true);
    }

    public void close() {
        scrollTo(0, 0);
        setOpen(false);
    }

    private void setOpen(boolean open) {
        // Calls that leave the state unchanged do not notify the listener.
        if (this.open != open) {
            this.open = open;
            if (swipeListener != null) {
                swipeListener.onOpenChanged(open);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // Menu children get exactly the content's height; if the first child is gone, they
                // get zero.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                // For example, two 100 px buttons give a menuWidth of 200, which is the largest
                // scroll.
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are also taken here because a child that consumes the down keeps
                // onTouchEvent from seeing it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Only a move beyond the slop that is more horizontal than vertical starts a drag,
                // which leaves vertical list scrolling to the parent. Once dragging starts, the
                // parent is told to stop intercepting.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it instead of clicking the content.
                if (open && ev.getX() < getWidth() - menuWidth) {
                    close();
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claiming the down makes the rest of the gesture arrive here when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: at scroll 50, lastX 300 and x 260, it
                // becomes 90, then it is clamped to 0..menuWidth. lastX is not updated during
                // interception, so the first move here also applies the distance covered before
                // the drag began.
                int scroll = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With a menuWidth of 200, a release at scroll 120 opens the row, and one at
                // exactly 100 closes it.
                if (getScrollX() > menuWidth / 2) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
