/*
 * Binds SplashActivity's views. The constructor looks up each required view in the source by ID
 * and casts it into the activity's field, and clicks on the agree and disagree buttons reach
 * onViewClicked through debouncing listeners. unbind reverses all of this, and the two kept button
 * references exist only so their listeners can be removed there.
 */
package com.dalverix.mvms.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    private View tvAgreeView;
    private View tvDisagreeView;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the ID is missing, and the quoted text names the field
        // in that error.
        target.mIvSplash = Utils.findRequiredViewAsType(source, R.id.iv_splash, "field 'mIvSplash'", ImageView.class);
        target.mLlPrivacy = Utils.findRequiredViewAsType(source, R.id.ll_privacy, "field 'mLlPrivacy'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_agree, "field 'mTvAgree' and method 'onViewClicked'");
        target.mTvAgree = Utils.castView(view, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
        tvAgreeView = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so one tap cannot run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_disagree, "field 'mTvDisagree' and method 'onViewClicked'");
        target.mTvDisagree = Utils.castView(view, R.id.tv_disagree, "field 'mTvDisagree'", TextView.class);
        tvDisagreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvSplash = null;
        target.mLlPrivacy = null;
        target.mTvAgree = null;
        target.mTvDisagree = null;

        // Listeners are removed from the kept views so the buttons no longer call back into the
        // activity after unbinding.
        tvAgreeView.setOnClickListener(null);
        tvAgreeView = null;
        tvDisagreeView.setOnClickListener(null);
        tvDisagreeView = null;
    }
}
