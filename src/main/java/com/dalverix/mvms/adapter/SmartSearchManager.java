package com.dalverix.mvms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.widget.MultiCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The smart search picker: a header with the time range (type 2), then the recorders (type 0)
 * with their channels (type 1). One recorder is searched at a time, so checking a channel of
 * another recorder clears the previous one. Recorder levels: 1 unchecked, 2 partly, 3 all.
 */
public class SmartSearchManager extends BaseTreeAdapter<MultiItemEntity> {

    private static final int TYPE_DEVICE = 0, TYPE_CHANNEL = 1, TYPE_HEADER = 2;
    /** The default range ends now and starts a day earlier. */
    private static final long DEFAULT_RANGE = 24 * 60 * 60 * 1000L;

    private final Context context;
    private long startTime;
    private long endTime;

    public SmartSearchManager(Context context, List<MultiItemEntity> data) {
        super(data);
        this.context = context;
        endTime = System.currentTimeMillis();
        startTime = endTime - DEFAULT_RANGE;
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(TYPE_HEADER, R.layout.layout_playback_channel_header);
        registerItemType(TYPE_DEVICE, R.layout.adapter_channel_parent_node);
        registerItemType(TYPE_CHANNEL, R.layout.adapter_channel_child_node);
    }

    public long getStartTime() {
        return startTime;
    }

    /** A time of 0 or less keeps the current one. */
    public void setStartTime(long startTime) {
        if (startTime > 0) {
            this.startTime = startTime;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        if (endTime > 0) {
            this.endTime = endTime;
        }
    }

    /** The checked recorder, or null. */
    public DeviceGroupItem getSelectedDevice() {
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroupItem && ((DeviceGroupItem) item).level != 1) {
                return (DeviceGroupItem) item;
            }
        }
        return null;
    }

    /** The checked channels of the checked recorder, numbered in list order. */
    public ArrayList<LiveViewInfo> getSelectedChannels() {
        ArrayList<LiveViewInfo> channels = new ArrayList<>();
        DeviceGroupItem device = getSelectedDevice();
        if (device == null || device.getChildren() == null) {
            return channels;
        }
        for (CameraItem camera : device.getChildren()) {
            if (camera.selected) {
                channels.add(new LiveViewInfo(camera.camera.getDevId(), camera.camera.getChanId(),
                        device.device.getDevName() + "-" + camera.camera.getName(), channels.size()));
            }
        }
        return channels;
    }

    /** Takes a recorder's new state and channel list; checks on channels still there are kept. */
    public void updateDevice(RefreshDevice refreshDevice) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroupItem && ((DeviceGroupItem) item).device.equals(refreshDevice.device)) {
                DeviceGroupItem device = (DeviceGroupItem) item;
                device.device = refreshDevice.device;
                List<CameraItem> children = device.getChildren();
                for (int i = 0; refreshDevice.ipCameras != null && i < refreshDevice.ipCameras.size(); i++) {
                    if (children != null && i < children.size()) {
                        children.get(i).camera = refreshDevice.ipCameras.get(i);
                    } else {
                        device.addSubItem(new CameraItem(refreshDevice.ipCameras.get(i)));
                    }
                }
                while (children != null && refreshDevice.ipCameras != null && children.size() > refreshDevice.ipCameras.size()) {
                    children.remove(children.size() - 1);
                }
                updateLevel(device);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, MultiItemEntity item) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader(holder);
        } else if (holder.getItemViewType() == TYPE_DEVICE) {
            bindDevice(holder, (DeviceGroupItem) item);
        } else {
            bindChannel(holder, (CameraItem) item);
        }
    }

    private void bindHeader(BaseViewHolder holder) {
        final TextView startText = holder.getView(R.id.tv_start_time);
        final TextView endText = holder.getView(R.id.tv_end_time);
        startText.setText(format(startTime));
        endText.setText(format(endTime));
        holder.setOnClickListener(R.id.rl_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true, startText);
            }
        });
        holder.setOnClickListener(R.id.rl_end, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false, endText);
            }
        });
        holder.setVisibility(R.id.sc_all, false);
        holder.setVisibility(R.id.sc_timing, false);
        holder.setVisibility(R.id.sc_alarm, false);
        holder.setVisibility(R.id.sc_primary_stream, false);
        holder.setVisibility(R.id.sc_secondary_stream, false);
    }

    private void pickTime(final boolean isStart, final TextView text) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(isStart ? startTime : endTime);
        new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date time, View v) {
                if (isStart) {
                    startTime = time.getTime();
                } else {
                    endTime = time.getTime();
                }
                text.setText(format(time.getTime()));
            }
        }).setDate(date).setType(new boolean[]{true, true, true, true, true, false}).build().show(text);
    }

    private void bindDevice(final BaseViewHolder holder, final DeviceGroupItem device) {
        holder.setText(R.id.tv_node_title, device.device.getDevName());
        holder.setText(R.id.tv_node_content, device.device.getAddr());
        holder.setAlpha(R.id.iv_node_type, device.device.getIsConnect() ? 1f : 0.3f);
        holder.setImageResource(R.id.iv_node_type, R.drawable.ic_device_nvr);
        holder.setImageResource(R.id.iv_expand_arrow, device.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
        MultiCheckBox checkBox = holder.getView(R.id.iv_node_check);
        checkBox.setCheckStatus(device.level);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDevice(device, device.level != 3);
            }
        });
        holder.setOnClickListener(R.id.rl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.isExpanded()) {
                    collapse(holder.getAdapterPosition());
                } else {
                    expand(holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindChannel(BaseViewHolder holder, final CameraItem camera) {
        holder.setText(R.id.tv_node_title, camera.camera.getName());
        holder.setText(R.id.tv_node_content, "IP: " + camera.camera.getIp());
        MultiCheckBox checkBox = holder.getView(R.id.iv_node_check);
        checkBox.setCheckStatus(camera.selected ? 3 : 1);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkChannel(camera, !camera.selected);
            }
        };
        checkBox.setOnClickListener(toggle);
        holder.setOnClickListener(R.id.rl_item_view, toggle);
    }

    /** Checks or clears a recorder with all its channels; checking clears every other recorder. */
    public void checkDevice(DeviceGroupItem device, boolean checked) {
        if (checked) {
            clearOthers(device);
        }
        if (device.getChildren() != null) {
            for (CameraItem camera : device.getChildren()) {
                camera.selected = checked;
            }
        }
        device.level = checked ? 3 : 1;
        notifyDataSetChanged();
    }

    /** Checks or clears one channel; checking one of another recorder clears that recorder. */
    public void checkChannel(CameraItem camera, boolean checked) {
        DeviceGroupItem device = findDevice(camera);
        if (checked && device != null) {
            clearOthers(device);
        }
        camera.selected = checked;
        if (device != null) {
            updateLevel(device);
        }
        notifyDataSetChanged();
    }

    private DeviceGroupItem findDevice(CameraItem camera) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroupItem && ((DeviceGroupItem) item).getChildren() != null
                    && ((DeviceGroupItem) item).getChildren().contains(camera)) {
                return (DeviceGroupItem) item;
            }
        }
        return null;
    }

    private void clearOthers(DeviceGroupItem keep) {
        for (MultiItemEntity item : getData()) {
            if (item instanceof DeviceGroupItem && item != keep) {
                DeviceGroupItem other = (DeviceGroupItem) item;
                other.level = 1;
                if (other.getChildren() != null) {
                    for (CameraItem camera : other.getChildren()) {
                        camera.selected = false;
                    }
                }
            }
        }
    }

    private void updateLevel(DeviceGroupItem device) {
        int checked = 0;
        int total = device.getChildren() == null ? 0 : device.getChildren().size();
        for (int i = 0; i < total; i++) {
            if (device.getChildren().get(i).selected) {
                checked++;
            }
        }
        device.level = checked == 0 ? 1 : checked == total ? 3 : 2;
    }

    private String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
