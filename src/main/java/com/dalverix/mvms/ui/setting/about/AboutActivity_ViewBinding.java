/*
 * Binds AboutActivity's annotated view fields by looking up ids in a source view, and routes
 * clicks on four rows to onViewClicked through debouncing listeners. The constructor resolves
 * every field at once and throws, naming the field, if a required view is missing or has the wrong
 * type. unbind reverses this: it nulls the fields, detaches the listeners and clears target, so a
 * second unbind throws.
 */
package com.dalverix.mvms.ui.setting.about;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null means the bindings have been cleared.
     */
    private AboutActivity target;

    /**
     * The four clickable rows are kept here so unbind can remove their listeners.
     */
    private View viewNewFeatures;
    private View viewUpdateNow;
    private View viewContactUs;
    private View viewPrivacyPolicy;

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
        // findRequiredView followed by castView, rather than findRequiredViewAsType, because the
        // plain view is also needed to attach and store the click listener.
        view = Utils.findRequiredView(source, R.id.fl_new_features, "field 'mFlNewFeatures' and method 'onViewClicked'");
        target.mFlNewFeatures = Utils.castView(view, R.id.fl_new_features, "field 'mFlNewFeatures'", FrameLayout.class);
        viewNewFeatures = view;
        // The debouncing listener ignores further clicks until it re-enables, so a quick double
        // tap triggers onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_update_now, "field 'mFlUpdateNow' and method 'onViewClicked'");
        target.mFlUpdateNow = Utils.castView(view, R.id.fl_update_now, "field 'mFlUpdateNow'", FrameLayout.class);
        viewUpdateNow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_contact_us, "field 'mFlContactUs' and method 'onViewClicked'");
        target.mFlContactUs = Utils.castView(view, R.id.fl_contact_us, "field 'mFlContactUs'", FrameLayout.class);
        viewContactUs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mTvContactUs = Utils.findRequiredViewAsType(source, R.id.tv_contact_us, "field 'mTvContactUs'", TextView.class);
        target.mFlContactInfo = Utils.findRequiredViewAsType(source, R.id.fl_contact_info, "field 'mFlContactInfo'", FrameLayout.class);
        target.mTvMailSup = Utils.findRequiredViewAsType(source, R.id.tv_mail_sup, "field 'mTvMailSup'", TextView.class);
        target.mTvMailSale = Utils.findRequiredViewAsType(source, R.id.tv_mail_sale, "field 'mTvMailSale'", TextView.class);
        target.mTvSkype = Utils.findRequiredViewAsType(source, R.id.tv_skype, "field 'mTvSkype'", TextView.class);
        target.mTvWebSite = Utils.findRequiredViewAsType(source, R.id.tv_web_site, "field 'mTvWebSite'", TextView.class);
        target.mTvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'mTvCompany'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_privacy_policy, "field 'mFlPrivacyPolicy' and method 'onViewClicked'");
        target.mFlPrivacyPolicy = Utils.castView(view, R.id.fl_privacy_policy, "field 'mFlPrivacyPolicy'", FrameLayout.class);
        viewPrivacyPolicy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // Calling unbind a second time throws here, because target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTvAppVersion = null;
        target.mFlNewFeatures = null;
        target.mFlUpdateNow = null;
        target.mFlContactUs = null;
        target.mTvContactUs = null;
        target.mFlContactInfo = null;
        target.mTvMailSup = null;
        target.mTvMailSale = null;
        target.mTvSkype = null;
        target.mTvWebSite = null;
        target.mTvCompany = null;
        target.mFlPrivacyPolicy = null;

        // Clearing the listeners stops these views from keeping references into the activity after
        // unbind.
        viewNewFeatures.setOnClickListener(null);
        viewNewFeatures = null;
        viewUpdateNow.setOnClickListener(null);
        viewUpdateNow = null;
        viewContactUs.setOnClickListener(null);
        viewContactUs = null;
        viewPrivacyPolicy.setOnClickListener(null);
        viewPrivacyPolicy = null;
    }
}
