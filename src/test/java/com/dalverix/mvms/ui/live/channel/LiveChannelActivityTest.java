/*
 * Opens the live view's channel picker the way the live view does when adding to one tile, taps
 * rows and the play button, and reads the result it sends back. Before each test, storeRecorder
 * puts one connected recorder with two cameras into a fresh database. The row helper lays the list
 * out so its view holders exist before a row is tapped.
 */
package com.dalverix.mvms.ui.live.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live view's channel picker: a channel picked for one tile goes back to the live view.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelActivityTest {

    private Device nvr;

    @Before
    public void storeRecorder() {
        // A null database name makes SQLiteOpenHelper open an in-memory database, so every test
        // starts with empty tables.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        nvr = new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false,
                Constants.DEFAULT_ALL_PERMISSION, "", "", "");
        DeviceMagDao.addDevice(nvr);
        nvr.setIsConnect(true);
        for (int chan = 0; chan < 2; chan++) {
            // Two cameras, channels 0 and 1, named "Cam 1" and "Cam 2", both tied to the
            // recorder's id narrowed to an int.
            DaoProvide.getIpCameraDao().insert(new IpCamera((int) (long) nvr.getId(), chan, "Cam " + (chan + 1),
                    "127.0.0.1", null, null, Constants.DEFAULT_ALL_PERMISSION, null, null));
        }
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds no holders until it is measured and laid out; a full 1080x1920 pass
        // binds every row that fits, and the assertion fails if the row is off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    @Test
    public void aChannelPickedForOneTileIsReturned() {
        Bundle bundle = new Bundle();
        // These extras mimic the live view opening the picker while playing, to add to one tile,
        // with an empty camera list, meaning no tile is taken yet.
        bundle.putBoolean("LivePlayingNow", true);
        bundle.putBoolean("LiveFromAdd", true);
        bundle.putParcelableArrayList("LiveCameraList", new ArrayList<LiveViewInfo>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChannelActivity.class)
                .putExtra("CameraFromLiveViewBundle", bundle);
        LiveChannelActivity picker = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_device_list);

        row(list, 0).itemView.findViewById(R.id.rl_item_view).performClick();
        // Idling after each tap runs the list updates the tap posted before the next row is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 2).itemView.findViewById(R.id.rl_item_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.tv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries a bundle holding the single LiveViewInfo picked for the tile.
        LiveViewInfo picked = shadowOf(picker).getResultIntent().getBundleExtra(Constants.RESULT_LIVE_VIEW_ADD_BUNDLE)
                .getParcelable(Constants.RESULT_KEY_CHANNEL);
        assertEquals((int) (long) nvr.getId(), picked.getDevId());
        assertEquals(1, picked.getChanId());
    }
}
