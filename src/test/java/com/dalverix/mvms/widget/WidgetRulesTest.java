/*
 * Robolectric tests that drive the app's own widgets with synthetic touches and check what a user
 * would see. They cover four things: the preset wheel's item changes, the swipe row's open state
 * and scroll, the clear icon of the edit field, and colon grouping in the MAC field. Each test
 * builds its views on the Activity made in setUp, sizes them with layout and sends gestures
 * through touch, so every coordinate is a pixel in the view's own frame.
 */
package com.dalverix.mvms.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalverix.mvms.widget.wheel.NumericWheelAdapter;
import com.dalverix.mvms.widget.wheel.OnWheelChangedListener;
import com.dalverix.mvms.widget.wheel.PresetWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the PTZ preset wheels, swipe-to-delete rows and clearable fields rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so content views set on it
        // can take focus and touches.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * EXACTLY specs and a layout at the origin give the view exactly width by height with no
     * parent, so touch coordinates land on known pixels.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and metaState is 0; recycle hands the event back
        // once dispatch has returned.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void presetWheelDragsOneItemPerItemHeightAndWrapsWhenCyclic() {
        PresetWheelView wheel = new PresetWheelView(activity);
        wheel.setAdapter(new NumericWheelAdapter(0, 9));
        // With items 50 px high, a 55 px drag is one item and a 100 px drag is two.
        wheel.itemHeight = 50;
        activity.setContentView(wheel, new ViewGroup.LayoutParams(100, 150));
        layout(wheel, 100, 150);
        final List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(PresetWheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });

        // Not cyclic: dragging down at 0 stays on 0.
        touch(wheel, MotionEvent.ACTION_DOWN, 50, 75);
        // The 55 px downward move, from y 75 to 130, asks for one step back from item 0, which
        // cannot wrap yet, so the listener stays empty.
        touch(wheel, MotionEvent.ACTION_MOVE, 50, 130);
        touch(wheel, MotionEvent.ACTION_UP, 50, 130);
        assertEquals(0, wheel.getCurrentItem());
        assertTrue(changes.isEmpty());

        // Cyclic: the same drag goes from 0 to 9; dragging up two items goes on to 1.
        wheel.setCyclic(true);
        touch(wheel, MotionEvent.ACTION_DOWN, 50, 75);
        touch(wheel, MotionEvent.ACTION_MOVE, 50, 130);
        // Down 55 px wraps 0 to 9, then up 100 px, from y 130 to 30, steps twice, 9 to 0 to 1:
        // three changes in all.
        touch(wheel, MotionEvent.ACTION_MOVE, 50, 30);
        touch(wheel, MotionEvent.ACTION_UP, 50, 30);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(3, changes.size());
        assertEquals(9, changes.get(0)[1]);
        assertEquals(0, changes.get(1)[1]);
        assertEquals(1, changes.get(2)[1]);
    }

    @Test
    public void swipeMenuOpensPastHalfTheMenuAndClosesOtherwise() {
        SwipeMenuLayout row = new SwipeMenuLayout(activity);
        View content = new View(activity);
        View delete = new View(activity);
        row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The 120 px view is the menu, so an open row is scrolled by 120 and the open threshold is
        // half of that, 60 px.
        row.addView(delete, new ViewGroup.LayoutParams(120, 100));
        layout(row, 400, 100);
        final List<Boolean> reported = new ArrayList<>();
        row.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean open) {
                reported.add(open);
            }
        });

        touch(row, MotionEvent.ACTION_DOWN, 300, 50);
        touch(row, MotionEvent.ACTION_MOVE, 260, 50);
        // A 40 px drag, 300 to 260, is under 60, so the row stays shut; it was shut already, so
        // nothing is reported.
        touch(row, MotionEvent.ACTION_UP, 260, 50);
        assertFalse(row.isOpen());

        touch(row, MotionEvent.ACTION_DOWN, 300, 50);
        touch(row, MotionEvent.ACTION_MOVE, 280, 50);
        // In total 100 px left, 300 to 200, is past 60, so the row opens by the menu's full 120
        // px.
        touch(row, MotionEvent.ACTION_MOVE, 200, 50);
        touch(row, MotionEvent.ACTION_UP, 200, 50);
        assertTrue(row.isOpen());
        assertEquals(120, row.getScrollX());

        // Edit mode turns swiping off, which closes the row.
        row.setEnable(false);
        assertFalse(row.isOpen());
        assertEquals(0, row.getScrollX());
        // There are only two reports: open on the second swipe, and closed by setEnable(false).
        assertEquals(2, reported.size());
        assertTrue(reported.get(0));
        assertFalse(reported.get(1));
    }

    @Test
    public void cleanEditTextShowsItsClearIconOnlyWithTextAndFocusAndTapClears() {
        CleanEditText field = new CleanEditText(activity);
        activity.setContentView(field, new ViewGroup.LayoutParams(400, 100));
        layout(field, 400, 100);
        field.requestFocus();
        assertFalse(field.isClearIconVisible());

        field.setText("admin");
        assertTrue(field.isClearIconVisible());
        field.setEnabled(false);
        assertFalse(field.isClearIconVisible());
        field.setEnabled(true);

        // One pixel inside the right padding edge, 400 minus paddingRight minus 1; the tap test
        // relies on the clear icon being there.
        float iconX = field.getWidth() - field.getPaddingRight() - 1;
        touch(field, MotionEvent.ACTION_DOWN, iconX, 50);
        touch(field, MotionEvent.ACTION_UP, iconX, 50);
        assertEquals("", field.getText().toString());
        assertFalse(field.isClearIconVisible());
    }

    @Test
    public void macAddressFieldSplitsPairsWithColons() {
        CharSplittedEditText mac = new CharSplittedEditText(activity);
        mac.setText("1a2b3c4d5e6f");
        assertEquals("1a:2b:3c:4d:5e:6f", mac.getText().toString());
        // An existing colon is kept and the rest regrouped, so the odd trailing 3 stands alone.
        mac.setText("1a:2b3");
        assertEquals("1a:2b:3", mac.getText().toString());
    }
}
