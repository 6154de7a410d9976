/*
 * Shows the privacy policy as a local HTML page from the app assets in a WebView under a toolbar
 * with a back button. The overridden hooks supply the layout, set up the toolbar and configure and
 * load the page, and onDestroy tears the WebView down.
 */
package com.dalverix.mvms.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.web_view)
    WebView mWebView;

    /**
     * Starts the screen with no extras, and nothing is returned to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.privacy_policy);
    }

    @Override
    protected void initData() {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        mWebView.loadUrl("file:///android_asset/privacy/" + getText(R.string.user_privacy_policy) + ".html");
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden and detached from its parent before destroy(), so it has left the
        // view tree when its resources are released; super.onDestroy runs last.
        mWebView.setVisibility(View.GONE);
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
