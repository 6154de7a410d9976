/*
 * Lays out a page of video tiles, either as a square grid of 4, 9 or 16 tiles or as a split view
 * with one large tile and three smaller ones, and lets the user rearrange them with a long-press
 * drag. The tiles report taps and long presses back through the listener callbacks. Selection and
 * tap results go out on the default EventBus as LiveItemEvent or PlaybackEvent posts, depending on
 * playbackMode. A long press copies the tile into an overlay view and hides the real tile, and the
 * overlay then follows the first finger. On release, the overlay closes the tile if it is over the
 * top delete band, swaps it with another tile if it is over one, and otherwise animates back. The
 * shared dragging and animating flags block new taps and presses until the current gesture and its
 * animation have finished.
 */
package com.dalverix.mvms.widget.live;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.dalverix.mvms.R;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.widget.gl.PlayView;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Display multi videos in one page.
 */
public class LiveViewGroup extends ViewGroup implements LiveViewItem.ItemTouchListener {

    /**
     * Child position of the tile last tapped or long-pressed; drag, drop and swap all start from
     * this slot.
     */
    private int selectedIndex = 0;
    /**
     * Child position of the tile found under the finger when a drag is released, or -1 before any
     * drop has found one.
     */
    private int targetIndex = -1;

    private boolean fullscreen = false;

    private int layoutMode;
    private int pageCount;

    /**
     * Mirrors the child order (tiles, then the drag overlay, then the delete view) so swapViews
     * can re-add children by position; it must be swapped whenever the children are.
     */
    private List<View> itemViews = new ArrayList<>();
    private boolean playbackMode = false;

    public LiveViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        layoutMode = MODE_SPLIT;
    }

    /**
     * Each item is first removed from any previous parent, because a view that still has a parent
     * cannot be added to another ViewGroup.
     */
    public LiveViewGroup(@NonNull Context context, int layoutMode, boolean sinPage, List<LiveViewItem> liveViewItemSet) {
        super(context);
        for (int i = 0; i < liveViewItemSet.size(); i++) {
            ViewGroup vg = (ViewGroup)liveViewItemSet.get(i).getParent();
            if (vg != null) vg.removeView(liveViewItemSet.get(i));
        }
        initViews(context, layoutMode, sinPage, liveViewItemSet);
    }

    /**
     * playbackMode is set after initViews has run, so it only decides which event class later
     * posts use.
     */
    public LiveViewGroup(@NonNull Context context, int layoutMode, boolean sinPage, List<LiveViewItem> liveViewItemSet, boolean playbackMode) {
        this(context, layoutMode, sinPage, liveViewItemSet);
        this.playbackMode = playbackMode;
    }

    @Deprecated
    private void applyViewSnapshot(View source, View target) {
        Bitmap viewSnapShot = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(viewSnapShot));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(new BitmapDrawable(source.getResources(), viewSnapShot));
        } else {
            target.setBackgroundDrawable(new BitmapDrawable(source.getResources(), viewSnapShot));
        }
        target.setLayoutParams(new FrameLayout.LayoutParams(source.getMeasuredWidth(), source.getMeasuredHeight()));
        target.measure(MeasureSpec.makeMeasureSpec(source.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(source.getMeasuredHeight(), MeasureSpec.EXACTLY));
        target.layout(source.getLeft(), source.getTop(), source.getRight(), source.getBottom());
    }

    /**
     * Puts the bitmap behind the target, then measures and lays the target out at exactly the
     * source's size and bounds, so the overlay sits directly over the source tile.
     */
    private void applyBitmapSnapshot(View source, View target, Bitmap viewSnapShot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(new BitmapDrawable(source.getResources(), viewSnapShot));
        } else {
            target.setBackgroundDrawable(new BitmapDrawable(source.getResources(), viewSnapShot));
        }
        target.setLayoutParams(new FrameLayout.LayoutParams(source.getMeasuredWidth(), source.getMeasuredHeight()));
        target.measure(MeasureSpec.makeMeasureSpec(source.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(source.getMeasuredHeight(), MeasureSpec.EXACTLY));
        target.layout(source.getLeft(), source.getTop(), source.getRight(), source.getBottom());
    }

    private void animateToView(final View source, final View target, boolean swapViews) {
        // Moves the source's centre onto the target's visual centre. The translation set below
        // adds the source's own translation back, so the end value is the centre difference plus
        // the target's translation; for example, a source centred at x 250 and a target centred at
        // x 750, both untranslated, end at translationX 500.
        float transX = (target.getRight() + target.getLeft() - source.getRight() - source.getLeft()) / 2 + target.getTranslationX() - source.getTranslationX();
        float transY = (target.getBottom() + target.getTop() - source.getBottom() - source.getTop()) / 2 + target.getTranslationY() - source.getTranslationY();
        // Scales the source to cover the target's size, for example 1.0 when both tiles are the
        // same width.
        float scaleX = target.getWidth() * 1.0f / source.getWidth();
        float scaleY = target.getHeight() * 1.0f / source.getHeight();
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(source);
        animator.translationX(transX + source.getTranslationX());
        animator.translationY(transY + source.getTranslationY());
        animator.scaleX(scaleX);
        animator.scaleY(scaleY);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        // Only the animation that moves a real tile gets this end listener. It clears that tile's
        // transform and then commits the swap to the child order, so the tile looks right once
        // layout places it in its new slot.
        if (swapViews) animator.setListener(new EmptyViewPropertyListener() {
            @Override
            public void onAnimationEnd(View view) {
                resetView(view);
                finishSwap();
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Needs targetIndex set by findDropTarget. Posts the swap with the tiles' own item indices,
     * flies the overlay into the target slot while the target tile flies to the source slot, and
     * swaps the item indices on the tiles right away; the child order changes only when the second
     * animation ends.
     */
    private void swapItems() {
        if (targetIndex == -1) return;
        final LiveViewItem target = (LiveViewItem) getChildAt(targetIndex);
        final LiveViewItem source = (LiveViewItem) getChildAt(selectedIndex);
        int sourceItemIndex = source.getIndex();
        int targetItemIndex = target.getIndex();
        if (playbackMode) EventBus.getDefault().post(new PlaybackEvent(EVENT_SWAP_ITEM, sourceItemIndex, targetItemIndex));
        else EventBus.getDefault().post(new LiveItemEvent(EVENT_SWAP_ITEM, sourceItemIndex, targetItemIndex));
        animateToView(dragView, target, false);
        animateToView(target, source, true);
        source.setIndex(targetItemIndex);
        target.setIndex(sourceItemIndex);

    }

    /**
     * Centre of the overlay's laid-out bounds, subtracted from the finger position to get its
     * translation.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private ValueAnimator liftAnimator;
    /**
     * Last position of the first pointer, set on touch down and on each drag move; the drop search
     * and the lift animation read it.
     */
    private int touchX;
    private int touchY;
    /**
     * Height of the delete band at the top; a finger at or above this y selects the band.
     */
    private int deleteHeight;
    private ImageView deleteView;
    /**
     * Computed on the first non-fullscreen measure and then kept; 0 means it has not been computed
     * yet.
     */
    private int contentHeight;
    private ValueAnimator settleAnimator;
    private boolean dragging = false;

    /**
     * Uses the first pointer only. Because dragOffsetX/Y is the overlay's centre, the overlay's
     * centre stays under the finger. The delete band's selected state changes only when the finger
     * crosses deleteHeight, not on every move.
     */
    private void updateDrag(MotionEvent event) {
        touchX = (int) event.getX(0);
        touchY = (int) event.getY(0);
        dragView.setTranslationX(touchX - dragOffsetX);
        dragView.setTranslationY(touchY - dragOffsetY);
        if (touchY <= deleteHeight && !deleteView.isSelected()) {
            deleteView.setSelected(true);
        } else if (touchY > deleteHeight && deleteView.isSelected()) {
            deleteView.setSelected(false);
        }
    }

    /**
     * x and y are the overlay's centre, so transX and transY equal its current translation under
     * the finger. The value runs from 1 to 0, taking the overlay from scale 0.7 back to 1 and from
     * the finger back to its slot.
     */
    private void animateReturn(final View view, int x, int y) {
        final float transX = touchX - x;
        final float transY = touchY - y;
        if (settleAnimator == null) {
            settleAnimator = ValueAnimator.ofFloat(1f, 0f);
            settleAnimator.setInterpolator(new DecelerateInterpolator());
            settleAnimator.setDuration(250);
        }
        // The animator is reused, so listeners left from the previous return are removed before
        // new ones are added.
        settleAnimator.removeAllUpdateListeners();
        settleAnimator.removeAllListeners();
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                float scaleRatio = 1f - 0.3f * cur;
                view.setScaleX(scaleRatio);
                view.setScaleY(scaleRatio);
                view.setTranslationX(transX * cur);
                view.setTranslationY(transY * cur);
            }

        });
        settleAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the overlay and shows the real tile, then clears animating so taps are
                // accepted again.
                dragView.setVisibility(GONE);
                getChildAt(selectedIndex).setVisibility(VISIBLE);
                animating = false;
            }
        });
        settleAnimator.start();
    }

    /**
     * Runs when the swap animation ends. swapViews reads itemViews in its old order, so the list
     * is swapped only afterwards; selectedIndex then follows the dragged tile to its new slot.
     */
    private void finishSwap() {
        getChildAt(selectedIndex).setVisibility(VISIBLE);
        dragView.setVisibility(GONE);
        swapViews();
        Collections.swap(itemViews, selectedIndex, targetIndex);
        selectedIndex = targetIndex;
    }

    private void layoutGrid(int viewCount) {
        // Called with getChildCount(), which also counts the drag overlay and the delete view; the
        // truncated square root still gives the grid side, for example 11 children give 3 and 18
        // give 4. Tiles are placed row by row, so child i*modeSize+j lands at row i, column j.
        int modeSize = (int) Math.sqrt(viewCount);
        int itemWidth = getMeasuredWidth() / modeSize;
        // Outside fullscreen, the top deleteHeight pixels are kept for the delete band and the
        // rows start below it.
        int itemHeight = (fullscreen ? getMeasuredHeight() : getMeasuredHeight() - deleteHeight) / modeSize;
        int offset = 0;
        if (!fullscreen) offset += deleteHeight;
        for (int i = 0; i < modeSize; i++) for (int j = 0; j < modeSize; j++)
            getChildAt(i * modeSize + j).layout(j * itemWidth, i * itemHeight + offset, (j + 1) * itemWidth, (i + 1) * itemHeight + offset);
    }

    /**
     * Child 0 spans the full width at the top; child 1 takes the left 5/9 below it; children 2 and
     * 3 stack in the right 4/9 column. Every row is shifted down by the delete band, and the
     * bottom edge is contentHeight rather than the measured height.
     */
    private void layoutSplit() {
        int width = getMeasuredWidth();
        int offset = deleteHeight;
        int height = contentHeight - offset;
        int bigWidth = width * 5 / 9;
        int bigHeight = height * 5 / 9;
        // The right-hand column below the big view is split in two. For example, height 900 gives
        // bigHeight 500 and smallCellHeight 200, so children 2 and 3 each get 200 px.
        int smallCellHeight = (height - bigHeight) / 2;
        getChildAt(0).layout(0, 0 + offset, width, bigHeight + offset);
        getChildAt(1).layout(0, 0 + offset + bigHeight, bigWidth, contentHeight);
        getChildAt(2).layout(bigWidth, 0 + offset + bigHeight, width, contentHeight - smallCellHeight);
        getChildAt(3).layout(bigWidth, bigHeight + smallCellHeight + offset, width, contentHeight);
    }

    /**
     * Child 0 fills the left 5/9 of the width at full height, child 1 the top 5/9 of the right
     * column, and children 2 and 3 share the area below child 1. No delete band offset is applied
     * here.
     */
    private void layoutSplitFullscreen() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int bigWidth = width * 5 / 9;
        int bigHeight = height * 5 / 9;
        // The bottom-right area is split into two columns. For example, width 900 gives bigWidth
        // 500 and smallCellHeight 200.
        int smallCellHeight = (width - bigWidth) / 2;
        getChildAt(0).layout(0, 0, bigWidth, height);
        getChildAt(1).layout(bigWidth, 0, width, bigHeight);
        getChildAt(2).layout(bigWidth, bigHeight, bigWidth + smallCellHeight, height);
        getChildAt(3).layout(bigWidth + smallCellHeight, bigHeight, width, height);
    }

    /**
     * Throws if there are fewer children than viewCount. Each of the first viewCount children gets
     * an equal share, for example 1080 by 1620 with 9 views gives 360 by 540.
     */
    private void setGridParams(int parentWidth, int parentHeight, int viewCount) {
        if (getChildCount() < viewCount)
            throw new RuntimeException("Child count is " + getChildCount() + ", but need " + (viewCount + 1));
        int modeSize = (int) Math.sqrt(viewCount);
        int itemWidth = parentWidth / modeSize;
        int itemHeight = parentHeight / modeSize;
        for (int i = 0; i < viewCount; i++)
            getChildAt(i).setLayoutParams(new LayoutParams(itemWidth, itemHeight));
    }

    /**
     * Sizes are in ninths of the width and of contentHeight minus the delete band, matching the
     * rectangles layoutSplit uses; for example, width 900 makes the big tile 900 wide and the
     * small ones 400 wide.
     */
    private void setSplitParams(int parentWidth) {
        if (getChildCount() < 4)
            throw new RuntimeException("Child count is " + getChildCount() + ", but need " + 5);
        int parentHeight = contentHeight - deleteHeight;
        int bigWidth = parentWidth * 5 / 9;
        int bigHeight = parentHeight * 5 / 9;
        getChildAt(0).setLayoutParams(new LayoutParams(parentWidth, bigHeight));
        getChildAt(1).setLayoutParams(new LayoutParams(bigWidth, parentHeight * 4 / 9));
        getChildAt(2).setLayoutParams(new LayoutParams(parentWidth * 4 / 9, parentHeight * 2 / 9));
        getChildAt(3).setLayoutParams(new LayoutParams(parentWidth * 4 / 9, parentHeight * 2 / 9));
    }

    /**
     * smallWidth is half the right column's width, for example parentWidth 900 gives bigWidth 500
     * and smallWidth 200.
     */
    private void setSplitFullscreenParams(int parentWidth, int parentHeight) {
        if (getChildCount() < 4)
            throw new RuntimeException("Child count is " + getChildCount() + ", but need " + 5);
        int bigWidth = parentWidth * 5 / 9;
        int bigHeight = parentHeight * 5 / 9;
        int smallWidth = (parentWidth - bigWidth) / 2;
        int smallHeight = parentHeight - bigHeight;
        getChildAt(0).setLayoutParams(new LayoutParams(bigWidth, parentHeight));
        getChildAt(1).setLayoutParams(new LayoutParams(parentWidth - bigWidth, bigHeight));
        getChildAt(2).setLayoutParams(new LayoutParams(smallWidth, smallHeight));
        getChildAt(3).setLayoutParams(new LayoutParams(smallWidth, smallHeight));
    }

    private void initViews(Context context, int layoutMode, boolean sinPage, List<LiveViewItem> liveViewItemList) {
        this.layoutMode = layoutMode;
        int viewCount;
        // MODE_SPLIT and MODE_FOR both hold four tiles; any other value gives a single tile.
        switch (layoutMode) {
            case MODE_SPLIT:
            case MODE_FOR:
                viewCount = 4;
                break;
            case MODE_NINE:
                viewCount = 9;
                break;
            case MODE_SIXTEEN:
                viewCount = 16;
                break;
            default:
                viewCount = 1;
                break;
        }
        // pageCount is the number of tiles per page; selectIndex, setFullscreen and onMeasure use
        // it to reach the tiles.
        pageCount = viewCount;
        // Tiles are added first, so child positions 0 to pageCount-1 are the slots that layout,
        // the drop search and the swap work on. Registering this group as listener is what feeds
        // taps and long presses back into it.
        for (int i = 0; i < liveViewItemList.size(); i++) {
            liveViewItemList.get(i).setSinglePage(sinPage);
            liveViewItemList.get(i).setOnItemTouchListener(this);
            itemViews.add(liveViewItemList.get(i));
            addView(liveViewItemList.get(i));
        }
        // The overlay that shows a copy of the dragged tile; it stays GONE until a long press.
        dragView = new View(context);
        itemViews.add(dragView);
        addView(dragView);
        dragView.setVisibility(View.GONE);
        deleteHeight = getResources().getDimensionPixelOffset(R.dimen.live_item_delete_height);
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.ic_item_delete);
        int padding = (int) DensityUtil.dp2px(context, 3);
        deleteView.setPadding(padding, padding, padding, padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            deleteView.setBackground(ContextCompat.getDrawable(context, R.drawable.sel_item_delete));
        } else {
            deleteView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.sel_item_delete));
        }
        // The delete band spans the full width at the top with height deleteHeight and is shown
        // only while dragging.
        addView(deleteView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deleteHeight));
        itemViews.add(deleteView);
        deleteView.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running animators are cancelled and dropped so the next drag builds fresh ones, and any
        // drag still open is reset before detaching.
        if (liftAnimator != null && liftAnimator.isRunning()) {
            liftAnimator.cancel();
            liftAnimator = null;
        }
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (pendingAnimator != null && pendingAnimator.isRunning()) {
            pendingAnimator.cancel();
            pendingAnimator = null;
        }
        cancelDrag();
        super.onDetachedFromWindow();
    }

    /**
     * Returns false at once for a one-tile page. Otherwise it checks every other slot against the
     * last touch point and keeps the first hit in targetIndex.
     */
    private boolean findDropTarget() {
        int viewCount;
        switch (layoutMode) {
            case MODE_SPLIT:
            case MODE_FOR:
                viewCount = 4;
                break;
            case MODE_NINE:
                viewCount = 9;
                break;
            case MODE_SIXTEEN:
                viewCount = 16;
                break;
            default:
                viewCount = 1;
                break;
        }
        if (viewCount == 1) return false;
        View target;
        for (int i = 0; i < viewCount; i++) {
            if (i == selectedIndex) continue;
            target = getChildAt(i);
            if (isPointInView(target, touchX, touchY)) {
                targetIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the visual position: getX and getY include the translation, and so do the right and
     * bottom bounds. Scale is not taken into account.
     */
    private boolean isPointInView(View target, int x, int y) {
        return target != null && x >= target.getX() && x < target.getRight() + target.getTranslationX() && y >= target.getY() && y < target.getBottom() + target.getTranslationY();
    }

    /**
     * The higher position is removed first so the lower one still points at the same child. For
     * example, with selected 0 and target 3: remove 3, remove 0, add the old child 3 at 0, then
     * add the old child 0 at 3.
     */
    private void swapViews() {
        int idx1 = Math.max(targetIndex, selectedIndex);
        int idx2 = Math.min(targetIndex, selectedIndex);
        removeViewAt(idx1);
        removeViewAt(idx2);
        addView(itemViews.get(idx1), idx2);
        addView(itemViews.get(idx2), idx1);
    }

    private void resetView(View v) {
        ViewCompat.setTranslationX(v, 0f);
        ViewCompat.setTranslationY(v, 0f);
        ViewCompat.setScaleX(v, 1f);
        ViewCompat.setScaleY(v, 1f);
    }

    /**
     * dragOffsetX/Y is the overlay's centre. The value runs from 0 to 1, shrinking the overlay to
     * 0.7 and moving it toward the finger; touchX and touchY are read on each frame, so the lift
     * follows the finger as updateDrag changes them.
     */
    private void startLift(final View target) {
        dragOffsetX = (target.getRight() + target.getLeft()) / 2;
        dragOffsetY = (target.getBottom() + target.getTop()) / 2;
        if (liftAnimator == null) {
            liftAnimator = ValueAnimator.ofFloat(0f, 1f);
            liftAnimator.setInterpolator(new DecelerateInterpolator());
            liftAnimator.setDuration(250);
        }
        // Only update listeners are replaced on reuse; this animator never gets an end listener.
        liftAnimator.removeAllUpdateListeners();
        liftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                float scaleRatio = 1f - 0.3f * cur;
                target.setScaleX(scaleRatio);
                target.setScaleY(scaleRatio);
                target.setTranslationX((touchX - dragOffsetX) * cur);
                target.setTranslationY((touchY - dragOffsetY) * cur);
            }
        });
        liftAnimator.start();
    }

    /**
     * The slot wraps to the page, for example id 13 with pageCount 9 gives slot 4, while the event
     * carries the raw id. In playback mode, choosing any slot other than 0 also takes focus off
     * tile 0.
     */
    private void selectIndex(int id) {
        selectedIndex = id % pageCount;
        if (playbackMode) {
            EventBus.getDefault().post(new PlaybackEvent(EVENT_ITEM_INDEX, id));
            if (selectedIndex != 0) ((LiveViewItem) getChildAt(0)).setFocus(false);
        } else {
            EventBus.getDefault().post(new LiveItemEvent(EVENT_ITEM_INDEX, id));
        }
    }

    /**
     * Layout modes: MODE_SPLIT uses the split layout, and the others use a square grid of that
     * many tiles.
     */
    public static final int MODE_SPLIT = 5;
    public static final int MODE_FOR = 4;
    public static final int MODE_NINE = 9;
    public static final int MODE_SIXTEEN = 16;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveMode {
    }

    /**
     * Event codes carried in LiveItemEvent or PlaybackEvent posts.
     */
    public static final int EVENT_ITEM_INDEX = 465;
    public static final int EVENT_SWAP_ITEM = 808;
    public static final int EVENT_ITEM_FULLSCREEN = 545;
    public static final int EVENT_ITEM_SINGLE_CLICK = 258;

    private View dragView;
    private ValueAnimator pendingAnimator;
    /**
     * True from the release of a drag until its return, swap or delete finishes; tile callbacks
     * are ignored while this flag or dragging is set.
     */
    private boolean animating = false;

    /**
     * Posts EVENT_ITEM_SINGLE_CLICK for a double tap; ignored while a drag or its animation is
     * running.
     */
    @Override
    public void onItemDoubleTap(int id) {
        if (dragging || animating) return;
        if (playbackMode) EventBus.getDefault().post(new PlaybackEvent(EVENT_ITEM_SINGLE_CLICK, id));
        else EventBus.getDefault().post(new LiveItemEvent(EVENT_ITEM_SINGLE_CLICK, id));
    }

    /**
     * In fullscreen, a single tap posts EVENT_ITEM_FULLSCREEN with -1 before the selection
     * changes.
     */
    @Override
    public void onItemSingleTap(int id) {
        if (dragging || animating) return;
        if (fullscreen) {
            if (playbackMode) EventBus.getDefault().post(new PlaybackEvent(EVENT_ITEM_FULLSCREEN, -1));
            else EventBus.getDefault().post(new LiveItemEvent(EVENT_ITEM_FULLSCREEN, -1));
        }
        selectIndex(id);
    }

    /**
     * Selection happens before the copy so that selectedIndex names the pressed tile. In
     * fullscreen, EVENT_ITEM_FULLSCREEN is posted with the tile's id. A playing tile is copied
     * from its PlayView screenshot, taken while the PlayView is locked; other tiles are drawn into
     * a bitmap.
     */
    @Override
    public void onItemLongPress(int id) {
        if (dragging || animating) return;
        dragging = true;
        if (fullscreen) {
            if (playbackMode) EventBus.getDefault().post(new PlaybackEvent(EVENT_ITEM_FULLSCREEN, id));
            else EventBus.getDefault().post(new LiveItemEvent(EVENT_ITEM_FULLSCREEN, id));
        }
        selectIndex(id);
        boolean isPlay = ((LiveViewItem) getChildAt(selectedIndex)).isPlaying();
        if (isPlay) {
            PlayView playView = ((LiveViewItem) getChildAt(selectedIndex)).getPlayView();
            playView.setLocked(true);
            applyBitmapSnapshot(getChildAt(selectedIndex), dragView, playView.getScreenShot());
            playView.setLocked(false);
        } else applyViewSnapshot(getChildAt(selectedIndex), dragView);
        beginDrag();
    }

    public boolean getIsAnimatorRunning() {
        return animating;
    }

    public boolean getIsDrag() {
        return dragging;
    }

    /**
     * Does nothing without a parent. Otherwise it stops the parent from taking the touch stream,
     * shows the half-transparent overlay and the delete band, hides the real tile and starts the
     * lift.
     */
    public void beginDrag() {
        ViewParent p = getParent();
        if (p == null) return;
        getParent().requestDisallowInterceptTouchEvent(true);
        dragView.setAlpha(0.5f);
        startLift(dragView);
        getChildAt(selectedIndex).setVisibility(INVISIBLE);
        dragView.setVisibility(VISIBLE);
        deleteView.setVisibility(VISIBLE);
    }

    /**
     * Sets animating first so taps stay blocked until the chosen ending clears it. A selected
     * delete band closes the tile and restores the views at once, with no animation; otherwise a
     * found drop target triggers a swap, and any other release animates the overlay back.
     */
    public void endDrag() {
        Logger.d("_endDrag: " + selectedIndex);
        animating = true;
        dragView.setAlpha(1.0f);
        deleteView.setVisibility(GONE);
        dragging = false;
        if (liftAnimator != null && liftAnimator.isRunning()) {
            liftAnimator.cancel();
        }
        if (deleteView.isSelected()) {
            deleteView.setSelected(false);
            ((LiveViewItem) getChildAt(selectedIndex)).closeView();
            dragView.setVisibility(GONE);
            getChildAt(selectedIndex).setVisibility(VISIBLE);
            animating = false;
            return;
        }
        if (findDropTarget()) {
            swapItems();
        } else {
            animateReturn(dragView, dragOffsetX, dragOffsetY);
        }
    }

    /**
     * Resets an open drag at once, with no animation and no events; does nothing when no drag is
     * open.
     */
    public void cancelDrag() {
        if (dragging) {
            animating = true;
            deleteView.setVisibility(GONE);
            dragging = false;
            dragView.setVisibility(GONE);
            getChildAt(selectedIndex).setVisibility(VISIBLE);
            animating = false;
        }
    }

    /**
     * The down position is stored so findDropTarget and the lift have a finger point even if no
     * move follows. Returning true while dragging sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) ev.getX(0);
                touchY = (int) ev.getY(0);
                break;
            // Ends an open drag and lets the parent intercept touches again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                }
            default:
        }
        return super.onInterceptTouchEvent(ev) || dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The delete band is laid out at the top on every pass but is drawn only while it is
        // visible.
        if (layoutMode == MODE_SPLIT) {
            if (fullscreen) layoutSplitFullscreen();
            else layoutSplit();
        } else {
            layoutGrid(getChildCount());
        }
        deleteView.layout(0, 0, getMeasuredWidth(), deleteHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Outside fullscreen, the height comes from contentHeight, worked out once: the longer
        // screen side minus the status bar, five bar heights and the status dimension, with the
        // delete band added back. For example, a long side of 1920, a sum of 600 and a band of 100
        // give 1420. The tiles are told the height left under the band.
        if (!fullscreen) {
            if (contentHeight == 0) {
                int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
                int barHeight = getResources().getDimensionPixelOffset(R.dimen.common_bar_height);
                int statusHeight = getResources().getDimensionPixelOffset(R.dimen.status_bar_height);
                int lastOffset = statusBarHeight + barHeight * 5 + statusHeight;
                int contentStatusHeight = lastOffset - deleteHeight;
                int minContentHeight = DensityUtil.getScreenWidth();
                int maxContentHeight = DensityUtil.getScreenHeight();
                contentHeight = Math.max(maxContentHeight, minContentHeight) - contentStatusHeight;
                for (int i = 0; i < pageCount; i++)
                    ((LiveViewItem) itemViews.get(i)).setParentHeight(contentHeight - deleteHeight);
            }
            setMeasuredDimension(widthMeasureSpec, contentHeight);
        }
        // Outside fullscreen, children are measured against exactly contentHeight; in fullscreen
        // they get the parent's height spec unchanged.
        int childHeightMeasureSpec = !fullscreen ? MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        measureChildren(widthMeasureSpec, childHeightMeasureSpec);
        // Layout params are then sized per mode: split sizes for MODE_SPLIT, otherwise an equal
        // grid using the height under the delete band, or the full height in fullscreen.
        if (layoutMode == MODE_SPLIT) {
            if (fullscreen) setSplitFullscreenParams(width, height);
            else setSplitParams(width);
        } else {
            int viewCount;
            switch (layoutMode) {
                case MODE_FOR:
                    viewCount = 4;
                    break;
                case MODE_NINE:
                    viewCount = 9;
                    break;
                case MODE_SIXTEEN:
                    viewCount = 16;
                    break;
                default:
                    viewCount = 1;
                    break;
            }
            int lastParentHeight = !fullscreen ? contentHeight - deleteHeight : height;
            setGridParams(width, lastParentHeight, viewCount);
        }
    }

    /**
     * Moves update the overlay only while dragging. Lifting pointer 0 also ends the drag, since
     * updateDrag follows pointer 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) updateDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!dragging || event.getActionIndex() != 0) break;
                endDrag();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the flag that onMeasure and onLayout read, and passes it to each LiveViewItem among
     * the first pageCount children.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        for (int i = 0; i < pageCount; i++) {
            View view = getChildAt(i);
            if (view instanceof LiveViewItem)
                ((LiveViewItem) view).setFullscreen(fullscreen);
        }
    }

    /**
     * No-op listener base, so the anonymous listeners override only the callbacks they need.
     */
    private class EmptyAnimatorListener implements ValueAnimator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * No-op base for ViewPropertyAnimatorCompat listeners, so animateToView overrides only
     * onAnimationEnd.
     */
    private class EmptyViewPropertyListener implements ViewPropertyAnimatorListener {

        @Override
        public void onAnimationEnd(View view) {

        }

        @Override
        public void onAnimationStart(View view) {

        }

        @Override
        public void onAnimationCancel(View view) {

        }
    }

}
