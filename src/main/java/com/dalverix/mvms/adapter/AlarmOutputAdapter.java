/*
 * Binds each alarm output to a row: a name label, a switch that is checked when isAlarm is
 * non-zero, and a click listener on the row view.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.table.AlarmOutputInfo;

import java.util.Locale;

public class AlarmOutputAdapter extends BaseQuickAdapter<AlarmOutputInfo, BaseViewHolder> {

    public AlarmOutputAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlarmOutputInfo item) {
        // A stored name wins. Otherwise device type 0 or mode 0 shows the 1-based index, and mode
        // 1 shows channel and index, e.g. chanId 0 and index 2 give CH1_3. Any other mode gives an
        // empty label.
        String alarmOutputName;
        if (item.getName().isEmpty()) {
            if (item.getDeviceType() == 0) {
                alarmOutputName = String.valueOf(item.getIndex() + 1);
            } else {
                if (item.getMode() == 0)
                    alarmOutputName = String.valueOf(item.getIndex() + 1);
                else if (item.getMode() == 1)
                    alarmOutputName = String.format(Locale.getDefault(), "CH%d_%d", item.getChanId() + 1, item.getIndex() + 1);
                else
                    alarmOutputName = "";
            }
        } else {
            alarmOutputName = item.getName();
        }
        helper.addOnClickListener(R.id.fl_item_view);
        helper.setText(R.id.tv_name, alarmOutputName);
        helper.setChecked(R.id.sc_alarm_output, item.getIsAlarm() != 0);
    }
}
