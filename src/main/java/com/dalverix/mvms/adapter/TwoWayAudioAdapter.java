/*
 * Lists two-way audio channels by name, each with a switch whose checked state and enabled flag
 * come from the item. Taps on the switch are reported through the adapter's child click listener.
 * The adapter itself never writes the switch state back to the item.
 */
package com.dalverix.mvms.adapter;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SwitchCompat;

import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;

public class TwoWayAudioAdapter extends BaseQuickAdapter<TwoWayAudioInfo, BaseViewHolder> {

    public TwoWayAudioAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, TwoWayAudioInfo item) {
        holder.setText(R.id.tv_name, item.getName());
        SwitchCompat switchCompat = (SwitchCompat) holder.getView(R.id.sc_alarm_output);
        // The checked state follows the item for supported channels; unsupported ones get a
        // disabled, unchecked switch.
        if (item.getIsSupport()) {
            switchCompat.setEnabled(true);
            switchCompat.setChecked(item.getIsOpen());
        } else {
            switchCompat.setEnabled(false);
            switchCompat.setChecked(false);
        }
        holder.addOnClickListener(R.id.sc_alarm_output);
    }
}
