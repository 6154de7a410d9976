package com.dalverix.mvms.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The pager of the video windows. Swiping can be turned off (e.g. while a window is zoomed or
 * dragged), and in full screen (landscape) it fills its parent, giving back its own height when
 * full screen ends.
 */
public class FlexibleViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean fullScreen;
    private int normalHeight;
    private int viewMode;
    private boolean playbackMode;
    private boolean snapshotMode;

    public FlexibleViewPager(Context context) {
        this(context, null);
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    /** Each layout of the windows tells the screen that its cameras can resume. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!snapshotMode) {
            EventBus.getDefault().post(playbackMode ? new PlaybackEvent(PlaybackEvent.EVENT_RESUME_CAMERA)
                    : new LiveItemEvent(LiveItemEvent.EVENT_RESUME_CAMERA));
        }
    }

    public void setFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && fullScreen != this.fullScreen) {
            if (fullScreen) {
                normalHeight = lp.height;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.height = normalHeight;
            }
            setLayoutParams(lp);
        }
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isFullMode() {
        return fullScreen;
    }

    public boolean isFullScreenMode() {
        return fullScreen;
    }

    /** Controls hide by themselves only over a full-screen video. */
    public boolean needsHideControls() {
        return fullScreen;
    }

    public void setLandscape(boolean landscape) {
        setFullScreen(landscape);
    }

    public void onLandscape() {
        setFullScreen(true);
    }

    public void adjustForLandscape() {
        setFullScreen(true);
    }

    public void restoreFullScreen() {
        setFullScreen(true);
    }

    /** Full screen follows the orientation: on in landscape, off in portrait. */
    public void updateLayout(Configuration configuration) {
        setFullScreen(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void applyConfiguration(Configuration configuration) {
        updateLayout(configuration);
    }

    public void updateOrientation(Configuration configuration) {
        updateLayout(configuration);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        requestLayout();
    }

    public void setIsPlaybackMode(boolean playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setIsSnapshotMode(boolean snapshotMode) {
        this.snapshotMode = snapshotMode;
    }

    /** Lays the current page out again, e.g. once a swipe has settled. */
    public void refreshCurrentPage() {
        requestLayout();
        invalidate();
    }

    public void onScrollIdle() {
        refreshCurrentPage();
    }

    /** Puts the current page back in place after a nudge of the scroll position. */
    public void reset() {
        scrollTo(getCurrentItem() * (getWidth() + getPageMargin()), 0);
        refreshCurrentPage();
    }
}
