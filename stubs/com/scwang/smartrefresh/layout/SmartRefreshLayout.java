// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (com.scwang.smartrefresh.layout), written from the app's calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds a content view between an optional ClassicsHeader above and ClassicsFooter below. Pulling
 * the content down past the header's height refreshes, pulling it up past the footer's height
 * loads more; the listener runs once and the header or footer stays shown until finished.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View mHeader;
    private View mFooter;
    private View mContent;
    private int mOffset;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only ClassicsHeader and ClassicsFooter children become header and footer here, while the
        // library takes any view that is a RefreshHeader or RefreshFooter.
        if (child instanceof ClassicsHeader) {
            mHeader = child;
        } else if (child instanceof ClassicsFooter) {
            mFooter = child;
            mEnableLoadMore = true;
        } else if (mContent == null) {
            mContent = child;
        }
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = true;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    /**
     * The success flag is ignored and the layout returns at once, while the library first shows a
     * finished or failed state and animates back.
     */
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            moveTo(0, RefreshState.None);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (mState == RefreshState.Loading) {
            moveTo(0, RefreshState.None);
        }
        return this;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private int footerHeight() {
        return mFooter == null ? 0 : mFooter.getMeasuredHeight();
    }

    private void moveTo(int offset, RefreshState state) {
        mOffset = offset;
        if (state != mState) {
            RefreshState old = mState;
            mState = state;
            if (mHeader instanceof ClassicsHeader) {
                ((ClassicsHeader) mHeader).onStateChanged(this, old, state);
            }
            if (mFooter instanceof ClassicsFooter) {
                ((ClassicsFooter) mFooter).onStateChanged(this, old, state);
            }
        }
        // Offsets change by relayout with no animation, while the library animates the content,
        // header and footer into place.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wrap = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (child == mContent) {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(childWidth, wrap);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, mOffset, width, mOffset + height);
        }
        if (mHeader != null) {
            mHeader.layout(0, mOffset - headerHeight(), width, mOffset);
        }
        if (mFooter != null) {
            mFooter.layout(0, mOffset + height, width, mOffset + height + footerHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDrag(ev);
    }

    /** Starts a drag once the content is pulled past the touch slop where it cannot scroll further. */
    private boolean checkDrag(MotionEvent ev) {
        if (mContent == null || mState == RefreshState.Refreshing || mState == RefreshState.Loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mEnableRefresh && mHeader != null && !mContent.canScrollVertically(-1)
                        || dy < -mTouchSlop && mEnableLoadMore && mFooter != null && !mContent.canScrollVertically(1)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && !checkDrag(ev)) {
            return mContent != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content moves by half the finger's travel with no upper bound, without the
                // library's damping and maximum drag height.
                int offset = (int) ((ev.getY() - mDownY) / 2);
                if (offset > 0 && mEnableRefresh && mHeader != null) {
                    moveTo(offset, offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (offset < 0 && mEnableLoadMore && mFooter != null) {
                    moveTo(offset, -offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                } else {
                    moveTo(0, RefreshState.None);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    moveTo(headerHeight(), RefreshState.Refreshing);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else if (mState == RefreshState.ReleaseToLoad) {
                    moveTo(-footerHeight(), RefreshState.Loading);
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore(this);
                    }
                } else {
                    moveTo(0, RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }
}
