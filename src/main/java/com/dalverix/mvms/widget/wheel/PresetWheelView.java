/*
 * Draws three rows from a NumericWheelAdapter and turns vertical drags into steps of the current
 * index. onTouchEvent adds finger movement to scrollOffset, and each half item height crossed
 * moves currentItem by one through setCurrentItem. setCurrentItem wraps or rejects out-of-range
 * indexes and tells the changing listeners. onDraw then paints the rows shifted by the leftover
 * offset. Call setAdapter first: without an adapter, setting an index, drawing and touch all do
 * nothing.
 */
package com.dalverix.mvms.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: the current item in the middle, its neighbours above and below. A drag
 * of one item height moves one item; a cyclic wheel wraps from the last item to the first.
 * Changing listeners hear each change of the current item, scrolling listeners the start and end
 * of a drag.
 */
public class PresetWheelView extends View {

    /** Height of one item in pixels. */
    public int itemHeight;
    /** Extra pixels above and below the visible items. */
    public int extraSpacing;

    private NumericWheelAdapter adapter;
    private boolean cyclic;
    /**
     * Changed only through setCurrentItem, which keeps each new value in [0, count). It starts at
     * 0.
     */
    private int currentItem;
    /**
     * The y of the previous touch event, so that each move adds only its own delta.
     */
    private float lastY;
    /**
     * Drag in pixels not yet turned into item steps; it is zeroed on touch down and on release.
     */
    private float scrollOffset;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public PresetWheelView(Context context) {
        this(context, null);
    }

    public PresetWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 25 dp, so 50 px at a density of 2; it also sets the pixels one step of drag needs.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are dropped unless the wheel is cyclic, in which case they wrap. With
     * count 10, -1 becomes ((-1 % 10) + 10) % 10 = 9 and 12 becomes 2. Listeners are called only
     * on a real change, after the field is set, so getCurrentItem inside a listener returns the
     * new index.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three rows plus extraSpacing at top and bottom: itemHeight 50 and extraSpacing 10 give
        // 170 px. resolveSize lets an exact or at-most parent spec override this.
        int height = itemHeight * 3 + extraSpacing * 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // Adding scrollOffset makes the rows follow the finger between whole-item steps.
        float centerY = getHeight() / 2f + scrollOffset;
        // ascent is negative and descent positive, so their mean is the baseline-to-centre gap.
        // With ascent -15 and descent 4 it is -5.5, and subtracting it puts the baseline 5.5 px
        // below the row centre.
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -1; i <= 1; i++) {
            int index = currentItem + i;
            // On a cyclic wheel the rows around the ends wrap, so the last item shows above the
            // first. Otherwise rows past either end are left blank.
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight - baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero or negative itemHeight is rejected because the step loops below would never bring
        // scrollOffset back under their threshold.
        if (!isEnabled() || adapter == null || itemHeight <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrollOffset = 0;
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with itemHeight 50, a total of 30 px crosses the 25 px half step. The
                // loop leaves -20 and moves to the item above, so the text does not jump.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the item above into the middle.
                while (scrollOffset >= itemHeight / 2f && (cyclic || currentItem > 0)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // Dragging up brings the next item in. On a non-cyclic wheel the steps stop at the
                // last index and the offset keeps growing.
                while (scrollOffset <= -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the rows snap back to centre. The index was already updated during
                // the moves, so there is no fling or settling step.
                scrollOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                // Other actions, such as extra pointers, get the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
