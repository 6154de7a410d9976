/*
 * Shows a five-page guide in a ViewPager, with an image that follows the selected page and a skip
 * button placed by orientation. initView turns dp margins into pixels and reads the first-entry
 * flag; initData then builds the adapter and moves the skip button for landscape.
 * onConfigurationChanged repeats that placement and updates the adapter, and skip opens live view
 * on first entry before closing.
 */
package com.dalverix.mvms.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.GuidePagerAdapter;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.widget.SimpleButton;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    /**
     * Intent extra key; initView falls back to true when it is absent.
     */
    private static final String KEY_FIRST_ENTER = "KeyFirstEnter";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.btn_skip)
    SimpleButton mBtnSkip;
    @BindView(R.id.iv_guide_page)
    ImageView mIvGuidePage;

    /**
     * Pixel margins for the skip button, computed in initView from 30, 40 and 30 dp.
     */
    private int portraitBottomMargin;
    private int landscapeTopMargin;
    private int landscapeRightMargin;
    /**
     * Indexed by the selected page position, so the adapter must not show more than five pages.
     */
    private final int[] guidePages = new int[] {R.drawable.ic_guide_page1, R.drawable.ic_guide_page2,
            R.drawable.ic_guide_page3, R.drawable.ic_guide_page4,
            R.drawable.ic_guide_page5};
    private boolean isFirstEnter;

    public static void start(Context context, boolean isFirstEnter) {
        final Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(KEY_FIRST_ENTER, isFirstEnter);
        context.startActivity(intent);
    }

    private GuidePagerAdapter pagerAdapter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        pagerAdapter.setLandscape(isLandscape);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBtnSkip.getLayoutParams();
        if (isLandscape) {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, landscapeTopMargin, landscapeRightMargin, 0);
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 0, 0, portraitBottomMargin);
        }
        mBtnSkip.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.btn_skip)
    public void onViewClicked() {
        if (isFirstEnter) {
            LiveViewActivity.launch(this);
            overridePendingTransition(R.anim.hold, R.anim.zoom_in_exit);
        }
        finish();
    }

    @Override
    protected void initView() {
        portraitBottomMargin = (int) DensityUtil.dp2px(this, 30.0F);
        landscapeTopMargin = (int) DensityUtil.dp2px(this, 40.0F);
        landscapeRightMargin = (int) DensityUtil.dp2px(this, 30.0F);
        isFirstEnter = getIntent().getBooleanExtra(KEY_FIRST_ENTER, true);
    }

    @Override
    protected void initData() {
        final boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        pagerAdapter = new GuidePagerAdapter(this, isLandscape);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mIvGuidePage.setImageResource(guidePages[position]);
            }
        });
        // Only landscape needs changes here; portrait keeps the layout's own params.
        if (isLandscape) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBtnSkip.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, landscapeTopMargin, landscapeRightMargin, 0);
            mBtnSkip.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide;
    }
}
