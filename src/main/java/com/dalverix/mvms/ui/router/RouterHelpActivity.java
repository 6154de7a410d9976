/*
 * Shows a bundled HTML help page for the router screens in a WebView that allows pinch zoom but
 * hides the on-screen zoom buttons.
 */
package com.dalverix.mvms.ui.router;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseActivity;

public class RouterHelpActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.web_view)
    WebView mWebView;

    public static void start(Context context) {
        Intent intent = new Intent(context, RouterHelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.help);
    }

    @Override
    protected void initListener() {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // The file name comes from a string resource, so each locale can name its own page under
        // router_help in the app's assets.
        String url = "file:///android_asset/router_help/"+getText(R.string.router_help_html)+".html";
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is destroyed, and super.onDestroy runs
        // last.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }

}
