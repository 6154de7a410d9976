/*
 * Settings screen for the live view performance mode, coded 0 least delay, 1 balanced, 2 best
 * fluency. Each selection is saved through Settings and also passed to the native layer with
 * MsNdkCtrl.setLivePerformance, which keeps the stored code and the running live view in step.
 * initData attaches the listener first and then restores the saved code into the radio group.
 */
package com.dalverix.mvms.ui.setting.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;

public class PerformanceActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.rb_least_delay)
    RadioButton mRBLeastDelay;
    @BindView(R.id.rb_balance)
    RadioButton mRBBalanced;
    @BindView(R.id.rb_best_fluency)
    RadioButton mRBBestFluency;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PerformanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    /**
     * The same code goes to both Settings and the native call; an unmatched id changes neither.
     */
    private void applyPerformance(int checkedId) {
        if (mRBLeastDelay.getId() == checkedId) {
            Settings.setPerformance(0);
            MsNdkCtrl.setLivePerformance(0);
        } else if (mRBBalanced.getId() == checkedId) {
            Settings.setPerformance(1);
            MsNdkCtrl.setLivePerformance(1);
        } else if (mRBBestFluency.getId() == checkedId) {
            Settings.setPerformance(2);
            MsNdkCtrl.setLivePerformance(2);
        }
    }

    private void restoreSavedPerformance() {
        // Any stored value other than 0, 1 or 2 matches no case, which leaves the group as the
        // layout sets it.
        switch (Settings.getPerformance()) {
            case 0:
                mRadioGroup.check(mRBLeastDelay.getId());
                break;
            case 1:
                mRadioGroup.check(mRBBalanced.getId());
                break;
            case 2:
                mRadioGroup.check(mRBBestFluency.getId());
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_performance;
    }

    @Override
    protected void initData() {
        setupToolbar(mToolbar, true, getString(R.string.live_view_performance));
        // Because the listener is already attached, the restoring check() also re-sends the saved
        // mode to MsNdkCtrl whenever it changes the checked button.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                applyPerformance(checkedId);
            }
        });
        restoreSavedPerformance();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind looks the views up in this activity's window, so it runs after the base
        // onCreate.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
