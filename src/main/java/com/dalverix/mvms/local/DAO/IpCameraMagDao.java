/*
 * Stores IP camera rows for a device and reads single cameras back by device and channel.
 * addIpCameras writes the rows in one transaction and caches the list under the device id.
 * getIpCamera queries the database directly and does not read that cache.
 */
package com.dalverix.mvms.local.DAO;

import android.util.SparseArray;

import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public final class IpCameraMagDao {

    private static SparseArray<List<IpCamera>> sIpCameraList = new SparseArray<>();

    private IpCameraMagDao() {
        throw new AssertionError();
    }

    public static void addIpCameras(long devId, List<IpCamera> cameras) {
        DaoProvide.getIpCameraDao().insertInTx(cameras);
        // The long device id is cast to int for the SparseArray key, so ids beyond the int range
        // would wrap.
        int id = (int) devId;
        sIpCameraList.remove(id);
        sIpCameraList.put(id, cameras);
    }


    public static IpCamera getIpCamera(int devId, int chanId) {
        QueryBuilder<IpCamera> builder = DaoProvide.getIpCameraDao().queryBuilder();
        builder.where(
            IpCameraDao.Properties.DevId.eq(devId),
            IpCameraDao.Properties.ChanId.eq(chanId)
        );
        // unique() yields null when no camera matches, and greenDAO throws if more than one row
        // has this device and channel pair.
        return builder.build().unique();
    }
}
