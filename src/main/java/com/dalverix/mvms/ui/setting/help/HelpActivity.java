/*
 * Shows a help page that ships with the app, inside a WebView under a toolbar whose title has back
 * navigation enabled. getLayoutResId supplies the layout, initData sets the toolbar title, and
 * initListener configures the WebView and loads the page. onDestroy tears the WebView down.
 */
package com.dalverix.mvms.ui.setting.help;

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
import com.dalverix.mvms.util.AppUtils;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.web_view)
    WebView mWebView;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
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
        // Settings are applied before loadUrl so the first render already uses UTF-8 as the
        // default decoding and allows pinch zoom. setDisplayZoomControls(false) hides the
        // on-screen zoom buttons while built-in pinch zoom stays enabled.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        // The URL is the help asset folder, then the text of a string resource, then ".html".
        // Because getText resolves through the current configuration, the page chosen can follow
        // resource qualifiers. The primary flavor reads a different string resource than other
        // builds.
        if (AppUtils.isPrimaryFlavor()){
            mWebView.loadUrl("file:///android_asset/help/" + getText(R.string.user_help_version_cloud) + ".html");
        }else {
            mWebView.loadUrl("file:///android_asset/help/" + getText(R.string.user_help_version) + ".html");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden, detached and destroyed before super.onDestroy(), which runs last.
        mWebView.setVisibility(View.GONE);
        // Once the view is detached, getParent returns null and instanceof is false, so the
        // removal is skipped instead of failing.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
