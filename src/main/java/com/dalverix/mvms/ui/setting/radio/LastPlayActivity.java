/*
 * Settings screen for whether the last played item is resumed, stored as an int code: 0 always, 1
 * never, 2 ask. Choosing a radio button saves its code at once through the group's listener. When
 * the screen opens, initData selects the button that matches the saved code.
 */
package com.dalverix.mvms.ui.setting.radio;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;

public class LastPlayActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.rb_always)
    RadioButton mRBAlways;
    @BindView(R.id.rb_never)
    RadioButton mRBNever;
    @BindView(R.id.rb_ask)
    RadioButton mRBAsk;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LastPlayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    /**
     * An id matching none of the three buttons writes nothing, so the stored code is kept.
     */
    private void applyLastPlayMode(int checkedId) {
        if (mRBAlways.getId() == checkedId) {
            Settings.setRememberLastPlay(0);
        } else if (mRBNever.getId() == checkedId) {
            Settings.setRememberLastPlay(1);
        } else if (mRBAsk.getId() == checkedId) {
            Settings.setRememberLastPlay(2);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_last_play;
    }

    @Override
    protected void initData() {
        setupToolbar(mToolbar, true, getString(R.string.remember_last_play));
        // Set before restoreSavedMode(), so the initial selection also passes through
        // applyLastPlayMode and saves the same code again.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                applyLastPlayMode(checkedId);
            }
        });
        restoreSavedMode();
    }

    private void restoreSavedMode() {
        // A stored code outside 0 to 2 matches no case, which leaves the group as the layout
        // defines it.
        switch (Settings.getRememberLastPlay()) {
            case 0: // Always
                mRadioGroup.check(mRBAlways.getId());
                break;
            case 1: // Never
                mRadioGroup.check(mRBNever.getId());
                break;
            case 2: // Ask
                mRadioGroup.check(mRBAsk.getId());
                break;
        }
    }

    @Override
    protected void initListener() {

    }
}
