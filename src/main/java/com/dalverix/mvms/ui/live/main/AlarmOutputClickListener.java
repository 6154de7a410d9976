package com.dalverix.mvms.ui.live.main;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles taps on the two-way audio rows; position 1, the recorder's own talk, is the only row
 * that checks the audio status first.
 */
class AlarmOutputClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    final LiveViewActivity activity;

    AlarmOutputClickListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        boolean isRecorderRow = position == 1;

        SwitchCompat mSwitchBtn = view.findViewById(R.id.sc_alarm_output);
        boolean isChecked = mSwitchBtn.isChecked();

        // Only a checked switch at position 1 waits for the native status query; every other tap
        // calls setTalkEnabled at once.
        if (isRecorderRow && isChecked) {
            activity.showWaitDialog();
            Observable.just("").subscribeOn(Schedulers.newThread())
                    .subscribe(new AudioStatusObserver(AlarmOutputClickListener.this, isChecked, mSwitchBtn));
        } else {
            activity.setTalkEnabled(isChecked, isRecorderRow, mSwitchBtn);
        }
    }
}
