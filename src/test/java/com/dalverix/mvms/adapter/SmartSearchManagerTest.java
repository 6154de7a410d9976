package com.dalverix.mvms.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.CheckableItem;
import com.dalverix.mvms.adapter.item.HeaderItem;
import com.dalverix.mvms.callback.Dismissable;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dl7.recycler.entity.MultiItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Smart search runs on one recorder: its checked channels are what is searched. */
@RunWith(RobolectricTestRunner.class)
public class SmartSearchManagerTest {

    private static DeviceGroupItem recorder(long id, int channels) {
        Device device = new Device();
        device.setId(id);
        device.setDevName("NVR" + id);
        DeviceGroupItem item = new DeviceGroupItem(device);
        for (int i = 0; i < channels; i++) {
            item.addSubItem(new CameraItem(new IpCamera((int) id, i, "CH" + (i + 1), "127.0.0.1", "", "", 0, "", "")));
        }
        return item;
    }

    @Test
    public void checkingAChannelOfAnotherRecorderMovesTheSearchThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceGroupItem first = recorder(1, 4);
        DeviceGroupItem second = recorder(2, 2);
        List<MultiItemEntity> items = new ArrayList<>();
        items.add(first);
        items.add(second);
        SmartSearchManager manager = new SmartSearchManager(activity, items);
        assertNull(manager.getSelectedDevice());

        manager.checkChannel(first.getChildren().get(0), true);
        manager.checkChannel(first.getChildren().get(2), true);
        assertSame(first, manager.getSelectedDevice());
        assertEquals(2, first.level);
        List<LiveViewInfo> channels = manager.getSelectedChannels();
        assertEquals(2, channels.size());
        assertEquals(2, channels.get(1).getChanId());

        manager.checkChannel(second.getChildren().get(1), true);
        assertSame(second, manager.getSelectedDevice());
        assertEquals(1, first.level);
        assertEquals(1, manager.getSelectedChannels().size());

        manager.checkDevice(second, true);
        assertEquals(3, second.level);
        assertEquals(2, manager.getSelectedChannels().size());
        manager.checkDevice(second, false);
        assertNull(manager.getSelectedDevice());
    }

    @Test
    public void eventListKeepsOneChoiceAndClosesItsPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckableItem motion = new CheckableItem("Motion", true);
        CheckableItem loitering = new CheckableItem("Loitering", false);
        List<MultiItemEntity> events = new ArrayList<>();
        events.add(new HeaderItem("Basic"));
        events.add(motion);
        events.add(loitering);
        CheckableAdapter<MultiItemEntity> adapter = new CheckableAdapter<>(events);
        adapter.setSingleChoice(true);
        final int[] dismissed = {0};
        adapter.setDismissListener(new Dismissable() {
            @Override
            public void dismissPopups() {
                dismissed[0]++;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.getChildAt(2).performClick();
        assertTrue(loitering.isChecked());
        assertFalse(motion.isChecked());
        assertEquals(1, dismissed[0]);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(((CheckedTextView) list.getChildAt(2)).isChecked());
    }
}
