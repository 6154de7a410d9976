// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout.header), written from the app's calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/** The header shown above the content while it is pulled down or refreshing. */
public class ClassicsHeader extends RelativeLayout {

    protected final TextView mTitleText;
    protected final TextView mLastUpdateText;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(DensityUtil.dp2px(60));
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setText("Pull down to refresh");
        mLastUpdateText = new TextView(context);
        // The line stays hidden until setLastUpdateText gets text, while the library's header
        // shows a last-update time by default.
        mLastUpdateText.setVisibility(View.GONE);
        center.addView(mTitleText);
        center.addView(mLastUpdateText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(center, params);
    }

    public ClassicsHeader setLastUpdateText(CharSequence text) {
        mLastUpdateText.setText(text);
        mLastUpdateText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Only the title text changes here, while the library's header also turns an arrow, spins a
     * progress icon and shows a finished message.
     */
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case ReleaseToRefresh:
                mTitleText.setText("Release to refresh");
                break;
            case Refreshing:
                mTitleText.setText("Refreshing...");
                break;
            default:
                mTitleText.setText("Pull down to refresh");
                break;
        }
    }
}
