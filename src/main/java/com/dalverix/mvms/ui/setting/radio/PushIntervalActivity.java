/*
 * Settings screen for the alarm push interval, stored in seconds as one of seven choices from 30 s
 * to 2 h. Selecting a button saves the seconds value and then sends it to each connected device
 * whose alarm is on, choosing per device which token the native call carries. initData attaches
 * the listener before restoring the saved value into the radio group, so opening the screen can
 * also trigger that device update. The seconds written in applyInterval must match the case labels
 * in restoreSavedInterval, or the saved choice will not be shown.
 */
package com.dalverix.mvms.ui.setting.radio;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.DeviceDao;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PushIntervalActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.rb_interval_30s)
    RadioButton mRBInterval30s;
    @BindView(R.id.rb_interval_60s)
    RadioButton mRBInterval60s;
    @BindView(R.id.rb_interval_5m)
    RadioButton mRBInterval5m;
    @BindView(R.id.rb_interval_10m)
    RadioButton mRBInterval10m;
    @BindView(R.id.rb_interval_30m)
    RadioButton mRBInterval30m;
    @BindView(R.id.rb_interval_1h)
    RadioButton mRBInterval1h;
    @BindView(R.id.rb_interval_2h)
    RadioButton mRBInterval2h;

    @Override
    protected void initView() {

    }

    /**
     * Converts the chosen button to seconds; for example, 5 m gives 5 * 60 = 300 and 2 h gives 120
     * * 60 = 7200. The device update below runs whatever the id, so an unmatched id re-sends the
     * interval already stored.
     */
    private void applyInterval(int checkedId) {
        if (checkedId == mRBInterval30s.getId()) {
            Settings.setInterval(30);
        } else if (checkedId == mRBInterval60s.getId()) {
            Settings.setInterval(60);
        } else if (checkedId == mRBInterval5m.getId()) {
            Settings.setInterval(5 * 60);
        } else if (checkedId == mRBInterval10m.getId()) {
            Settings.setInterval(10 * 60);
        } else if (checkedId == mRBInterval30m.getId()) {
            Settings.setInterval(30 * 60);
        } else if (checkedId == mRBInterval1h.getId()) {
            Settings.setInterval(60 * 60);
        } else if (checkedId == mRBInterval2h.getId()) {
            Settings.setInterval(120 * 60);
        }

        //更新所有在线设备的推送间隔
        QueryBuilder<Device> deviceQueryBuilder = DaoProvide.getDeviceDao().queryBuilder();
        // Only rows with AlarmOn equal to 1 are fetched.
        deviceQueryBuilder.where(DeviceDao.Properties.AlarmOn.eq(1));
        // Observable.just takes a value that is already computed, so the database query runs on
        // the calling thread. observeOn moves only the loop below to a new thread.
        Observable.just(deviceQueryBuilder.build().list())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<List<Device>>() {

                    @Override
                    public void accept(List<Device> devices) throws Exception {
                        for (int i = 0; i < devices.size(); i++) {
                            // Devices that are not connected are skipped, so their interval is not
                            // updated here.
                            if (devices.get(i).getIsConnect()) {
                                // Device ids are Long values narrowed to int for the native calls.
                                // When isNewPushDevice returns 1 the push token is sent, otherwise
                                // the registration id. Both calls pass the interval read from
                                // Settings at this moment.
                                if (MsNdkCtrl.isNewPushDevice((int) devices.get(i).getId().longValue())==1) {
                                    MsNdkCtrl.setAlarmInterval((int) devices.get(i).getId().longValue(), DalverixApplication.getPushToken(), Settings.getInterval());
                                }else {
                                    MsNdkCtrl.setAlarmInterval((int) devices.get(i).getId().longValue(), DalverixApplication.getRegistrationId(),Settings.getInterval());
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_push_interval;
    }

    private void restoreSavedInterval() {
        // Values are in seconds; any value outside the seven listed leaves the group unchanged.
        switch (Settings.getInterval()) {
            case 30:
                mRadioGroup.check(mRBInterval30s.getId());
                break;
            case 60:
                mRadioGroup.check(mRBInterval60s.getId());
                break;
            case 300:
                mRadioGroup.check(mRBInterval5m.getId());
                break;
            case 600:
                mRadioGroup.check(mRBInterval10m.getId());
                break;
            case 1800:
                mRadioGroup.check(mRBInterval30m.getId());
                break;
            case 3600:
                mRadioGroup.check(mRBInterval1h.getId());
                break;
            case 7200:
                mRadioGroup.check(mRBInterval2h.getId());
                break;
        }
    }

    @Override
    protected void initData() {
        setupToolbar(mToolbar, true, getString(R.string.alarm_Push_interval));
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                applyInterval(checkedId);
            }
        });
        restoreSavedInterval();
    }

    @Override
    protected void initListener() {

    }
}
