/*
 * Shows the About screen: the version text, rows shown or hidden by brand, a collapsible contact
 * panel with tappable email, Skype and website links, and a manual update check. Tapping the
 * update row calls checkForUpdate, which queries a version endpoint with OkHttp on a background
 * thread and reports back only by posting messages to updateHandler. The handler runs on the main
 * thread, closes the wait dialog and shows either the confirm dialog or a toast. Accepting the
 * dialog requests storage permission and passes downloadUrl, set earlier by the HTTP callback, to
 * DownloadHelper. Download status returns as FileInfo events over EventBus, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.dalverix.mvms.ui.setting.about;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.downloaderlib.entity.FileInfo;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DownloadHelper;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.ui.home.GuideActivity;
import com.dalverix.mvms.ui.home.PrivacyActivity;
import com.dalverix.mvms.widget.link.LinkClickSpan;
import com.dalverix.mvms.widget.link.LinkTextUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AboutActivity extends BaseSwipeBackActivity {
    /**
     * Message codes for updateHandler: the first opens the update confirm dialog, the second shows
     * msg.obj as toast text.
     */
    private static final int EVENT_UPDATE_CHECK = 938;
    private static final int EVENT_UPDATE_HINT = 953;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.fl_new_features)
    FrameLayout mFlNewFeatures;
    @BindView(R.id.fl_update_now)
    FrameLayout mFlUpdateNow;
    @BindView(R.id.fl_contact_us)
    FrameLayout mFlContactUs;
    @BindView(R.id.tv_contact_us)
    TextView mTvContactUs;
    @BindView(R.id.fl_contact_info)
    FrameLayout mFlContactInfo;
    @BindView(R.id.tv_mail_sup)
    TextView mTvMailSup;
    @BindView(R.id.tv_mail_sale)
    TextView mTvMailSale;
    @BindView(R.id.tv_skype)
    TextView mTvSkype;
    @BindView(R.id.tv_web_site)
    TextView mTvWebSite;
    @BindView(R.id.tv_company)
    TextView mTvCompany;
    @BindView(R.id.fl_privacy_policy)
    FrameLayout mFlPrivacyPolicy;
    /**
     * Built on the first check and reused afterwards; it stays null until showWaitDialog runs,
     * which is why dismissWaitDialog checks it.
     */
    private MaterialDialog waitDialog;
    /**
     * Set only by initData for Hebrew locales; it decides which side of the contact row gets the
     * arrow and which arrow icon is drawn.
     */
    private boolean isRtlLocale = false;
    /**
     * Written by the HTTP callback on a worker thread and read by downloadUpdate after the user
     * confirms; it stays empty until a response parses.
     */
    private String downloadUrl = "";
    /**
     * Created while the activity is constructed on the main thread, so messages posted from OkHttp
     * threads are handled on the UI thread. Every message first closes the wait dialog, so each
     * outcome of a check (newer version, already latest, failure) ends the spinner.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissWaitDialog();
            switch (msg.what) {
                case EVENT_UPDATE_CHECK: {
                    // Show update confirm dialog
                    showUpdateConfirmDialog();
                }
                break;
                case EVENT_UPDATE_HINT: {
                    // obj is cast to String, so every EVENT_UPDATE_HINT sender must put a String
                    // or null there.
                    ToastUtils.showToast((String) msg.obj);
                }
                break;
            }
        }
    };

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Shows the existing dialog again instead of stacking a second one; the spinner has no
     * progress value and cannot be cancelled by the user, so only the handler's dismiss closes it.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            waitDialog = builder.show();
        } else {
            waitDialog.show();
        }
    }

    /**
     * Built fresh for each newer version found. The positive button asks at runtime for
     * write-external-storage permission; only a grant starts downloadUpdate, and a denial shows a
     * toast instead. The negative button just closes the dialog.
     */
    private void showUpdateConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.update_now);
        builder.content(R.string.update_content);
        builder.positiveText(R.string.channel_close_dialog);
        builder.cancelable(false);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                new RxPermissions(AboutActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            downloadUpdate();
                        } else {
                            ToastUtils.showToastRes(R.string.system_permission_is_not_enabled);
                        }
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Launches this screen from any Context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    /**
     * Refuses a new check while DownloadHelper reports a download running, so no second wait
     * dialog or download starts.
     */
    private void checkForUpdate() {
        if (DownloadHelper.isDownloading()) {
            ToastUtils.showToastRes(R.string.update_downloading);
            return;
        }
        showWaitDialog();
        // Do check update
        final String currentVersion = AppUtils.getAppVersionName(this);
        OkHttpClient okHttpClient = new OkHttpClient();
        // The version name is appended with a leading "&", so the resource URL must already
        // contain a query string; for example "...?a=1" becomes "...?a=1&softversion=2.3.0".
        Request request = new Request.Builder()
                .url(getString(R.string.app_check_version).concat("&softversion=" + currentVersion))
                .build();

        // enqueue calls back on an OkHttp worker thread, so the UI is touched only through
        // updateHandler messages.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 counts as failure. The body is closed there explicitly
                // because only the success path reads it with string(), which consumes and closes
                // it.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Both keys must be present; a missing key throws JSONException, which is
                        // caught below and shown as the failure toast. downloadUrl is stored
                        // before the version comparison, so it is updated even when no update is
                        // offered.
                        String serverVersion = jsonObject.getString("softversion");
                        downloadUrl = jsonObject.getString("url");
                        // Only a positive comparison (server newer than installed) offers the
                        // update; equal or older versions get the already-latest toast.
                        if (AppUtils.compareVersions(serverVersion, currentVersion) > 0) {
                            updateHandler.sendEmptyMessage(EVENT_UPDATE_CHECK);
                        } else {
                            Message lastVersionMsg = new Message();
                            lastVersionMsg.what = EVENT_UPDATE_HINT;
                            lastVersionMsg.obj = getResources().getString(R.string.update_last_version);
                            updateHandler.sendMessage(lastVersionMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateHandler.sendMessage(updateHandler.obtainMessage(EVENT_UPDATE_HINT, getString(R.string.update_failed)));
                    }
                } else {
                    response.close();
                    updateHandler.sendMessage(updateHandler.obtainMessage(EVENT_UPDATE_HINT, getString(R.string.update_failed)));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message errMsg = new Message();
                errMsg.what = EVENT_UPDATE_HINT;
                errMsg.obj = e.getMessage();
                updateHandler.sendMessage(errMsg);
            }
        });
    }

    /**
     * Shows the downloading toast through the handler, then takes the file name as everything
     * after the last slash: ".../files/app-2.4.apk" gives "app-2.4.apk". With no slash,
     * lastIndexOf returns -1 and the whole URL is used.
     */
    private void downloadUpdate() {
        Message downloadMsg = new Message();
        downloadMsg.what = EVENT_UPDATE_HINT;
        downloadMsg.obj = getString(R.string.update_downloading);
        updateHandler.sendMessage(downloadMsg);
        String downloadName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);// file name
        DownloadHelper.startDownload(this, downloadUrl, downloadName);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the toast can be shown directly. Only the three listed
     * statuses produce the failure toast; all other statuses are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileInfo event) {
        // Statuses on which the update download did not complete
        if (event.getStatus() == 7
                || event.getStatus() == 5
                || event.getStatus() == 4) {
            ToastUtils.showToastRes(R.string.update_failed);
        }
    }

    /**
     * A single handler for the four rows, dispatched by view id; the binding class attaches it to
     * each row.
     */
    @OnClick({R.id.fl_new_features, R.id.fl_update_now, R.id.fl_contact_us, R.id.fl_privacy_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_new_features:
                GuideActivity.start(this, false);
                break;
            case R.id.fl_update_now:
                checkForUpdate();
                break;
            case R.id.fl_contact_us:
                // Toggles between VISIBLE and INVISIBLE, so the hidden panel keeps its space in
                // the layout. The arrow is chosen from the new state: a side arrow when hidden, a
                // down arrow when shown.
                mFlContactInfo.setVisibility(mFlContactInfo.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (isRtlLocale) {
                    Drawable drawable = ContextCompat.getDrawable(this, mFlContactInfo.getVisibility() != View.VISIBLE ? R.drawable.ic_right_inverse : R.drawable.ic_down_arrow);
                    // setCompoundDrawables uses the drawable's bounds as set and does not size it,
                    // so bounds come from its intrinsic minimum size. In RTL the arrow goes in the
                    // start (left) slot, otherwise in the end slot.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvContactUs.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, mFlContactInfo.getVisibility() != View.VISIBLE ? R.drawable.ic_right : R.drawable.ic_down_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvContactUs.setCompoundDrawables(null, null, drawable, null);
                }

                break;
            case R.id.fl_privacy_policy:
                PrivacyActivity.start(this);
                break;
        }
    }

    @Override
    protected void initData() {
        // Java reports Hebrew as the legacy code "iw"; the full tag form is checked as well.
        String locale = getResources().getConfiguration().locale.getLanguage();
        if ("he_IL".equals(locale) || "iw".equals(locale)) {
            isRtlLocale = true;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(this.mToolbar, true, R.string.about);
        boolean primaryBrand = AppUtils.isPrimaryBrand();
        boolean partnerBrand = AppUtils.isPartnerBrand();
        boolean hideNewFeatures = AppUtils.isNewFeaturesHidden();
        mFlNewFeatures.setVisibility(hideNewFeatures ? View.GONE : View.VISIBLE);
        mFlUpdateNow.setVisibility(primaryBrand ? View.VISIBLE : View.GONE);
        mFlContactUs.setVisibility(primaryBrand ? View.VISIBLE : View.GONE);
        mTvCompany.setVisibility((primaryBrand || partnerBrand) ? View.VISIBLE : View.GONE);
        mTvCompany.setText(primaryBrand ? getText(R.string.version_right) : "Example Partner Ltd");
        mTvWebSite.setVisibility((primaryBrand || partnerBrand) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        // The version text is set here, and fixed character ranges of each contact string are
        // turned into tappable spans coloured with the accent colour.
        mTvAppVersion.setText(AppUtils.getAppVersionName(this));
        LinkClickSpan supLink = new LinkClickSpan(ContextCompat.getColor(this, R.color.colorAccent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a mailto URI with a subject and an empty body. ACTION_SENDTO with mailto
                // limits the chooser to apps that handle email. Request codes 1 and 2 distinguish
                // the support mail from the sales mail.
                String mail = "mailto:" + getText(R.string.mail_sup) + "?subject=" + getResources().getString(R.string.about_support_email_title) + "&body=";
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(mail));
                startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name) + "(Android)"), 1);
            }
        });
        LinkTextUtils.setLinkSpan(mTvMailSup, getString(R.string.mail_sup), 0, 20, supLink);
        LinkClickSpan saleLink = new LinkClickSpan(ContextCompat.getColor(this, R.color.colorAccent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = "mailto:" + getResources().getString(R.string.mail_sale) + "?subject=" + getResources().getString(R.string.about_sales_email_title) + "&body=";
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(mail));
                startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name) + "(Android)"), 2);
            }
        });
        LinkTextUtils.setLinkSpan(mTvMailSale, getString(R.string.mail_sale), 0, 18, saleLink);
        LinkClickSpan skypeLink = new LinkClickSpan(ContextCompat.getColor(this, R.color.colorAccent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the Skype handle to the clipboard as unlabelled plain text and then
                // confirms with a toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData tMsg = ClipData.newPlainText(null, getResources().getString(R.string.skype));
                cm.setPrimaryClip(tMsg);
                ClipData cd = cm.getPrimaryClip();
                ClipData.Item item = cd.getItemAt(0);
                CharSequence tStr = item.coerceToText(AboutActivity.this);
                ToastUtils.showToastRes(R.string.copy_success);
            }
        });
        LinkTextUtils.setLinkSpan(mTvSkype, getString(R.string.skype), 0, 14, skypeLink);
        boolean primaryBrand = AppUtils.isPrimaryBrand();
        boolean partnerBrand = AppUtils.isPartnerBrand();
        mTvWebSite.setText(primaryBrand ? getString(R.string.web_site) : "www.xy.example");
        // The primary link opens https plus substring(8, 25) of the web_site string, which is 17
        // characters from index 8. The resource must therefore be at least 25 characters long, or
        // substring throws StringIndexOutOfBoundsException.
        if (primaryBrand) {
            LinkClickSpan companyLink = new LinkClickSpan(ContextCompat.getColor(this, R.color.colorAccent), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String scheme = "https";
                    String url = getString(R.string.web_site);
                    Uri uri = Uri.parse(scheme + "://" + url.substring(8, 25));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            LinkTextUtils.setLinkSpan(mTvWebSite, getString(R.string.web_site), 8, 16, companyLink);
            // LinkMovementMethod is what routes touches on the text to its link spans; without it,
            // taps on the span do nothing.
            mTvWebSite.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Partner branch: the span starts at index 8, just after the 8-character "Website:"
        // prefix, and opens the fixed site over plain http.
        if (partnerBrand) {
            LinkClickSpan companyLink = new LinkClickSpan(ContextCompat.getColor(this, R.color.colorAccent), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    java.lang.String url = "www.xy.example";

                    Uri uri = Uri.parse("http" + "://" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            LinkTextUtils.setLinkSpan(mTvWebSite, "Website:www.xy.example", 8, 13, companyLink);
            mTvWebSite.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
