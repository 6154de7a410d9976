/*
 * Lets the user choose between showing video at its original proportions or resized, and stores
 * the choice through Settings as a boolean (true means original). The radio group's listener saves
 * every selection straight away. initData records the value found on entry, and finish() compares
 * it with the current value. Live view and playback are therefore told about a change only once,
 * when the screen closes, not on every tap.
 */
package com.dalverix.mvms.ui.setting.radio;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;

import org.greenrobot.eventbus.EventBus;

public class ImageRatioActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rb_original)
    AppCompatRadioButton mRbOriginal;
    @BindView(R.id.rb_resize)
    AppCompatRadioButton mRbResize;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;

    // Setting when the screen was opened; finish() notifies live view and playback if it changed
    private boolean originalAtStart;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ImageRatioActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    /**
     * Maps the checked button to the boolean setting; an id matching neither button leaves the
     * setting untouched.
     */
    private void applyRatio(int checkedId) {
        if (checkedId == mRbOriginal.getId()) {
            Settings.setImageRatio(true);
        } else if( checkedId == mRbResize.getId()) {
            Settings.setImageRatio(false);
        }
    }

    @Override
    public void finish() {
        boolean current = Settings.isImageRatio();
        // Comparing against the entry value means that switching away and back again posts
        // nothing.
        if (originalAtStart != current) {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_IMAGE_RATIO));
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_IMAGE_RATIO));
        }
        super.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_ratio;
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.image_ratio);
        // The listener is attached before check() below, so the initial check also runs applyRatio
        // and writes back the value just read.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                applyRatio(checkedId);
            }
        });
        // Read before check() so that originalAtStart holds the stored value rather than one
        // written by the listener.
        originalAtStart = Settings.isImageRatio();
        AppCompatRadioButton checked = originalAtStart ? mRbOriginal : mRbResize;
        mRadioGroup.check(checked.getId());
    }

    @Override
    protected void initListener() {

    }
}
