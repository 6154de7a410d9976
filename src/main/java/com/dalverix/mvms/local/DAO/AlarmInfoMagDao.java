/*
 * Static helpers over the AlarmInfo table that also keep sAlarmInfoList as an in-memory copy of
 * its rows. init must run first, and DaoProvide.init calls it. Without it, addAlarmInfo and
 * deletAlarmInfo throw NullPointerException when they update the list.
 */
package com.dalverix.mvms.local.DAO;

import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.AlarmInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class AlarmInfoMagDao {

    private static List<AlarmInfo> sAlarmInfoList;

    private AlarmInfoMagDao() {
        throw new AssertionError();
    }

    public static long addAlarmInfo(AlarmInfo data) {
        // The database insert comes first, so a failing insert throws before the list is touched.
        long id = DaoProvide.getAlarmInfoDao().insert(data);
        sAlarmInfoList.add(data);
        return id;
    }

    public static void deletAlarmInfo(AlarmInfo data) {
        long id = data.getId();
        QueryBuilder<AlarmInfo> builder = DaoProvide.getAlarmInfoDao().queryBuilder();
        builder.where(AlarmInfoDao.Properties.Id.eq(id));
        // Rows with this id go through a bulk delete that leaves cached entities attached;
        // delete(data) then removes the entity itself.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        DaoProvide.getAlarmInfoDao().delete(data);
        sAlarmInfoList.remove(data);
    }

    /**
     * 是否有 重复信息
     */
    public static boolean getAlarmInfoIsRepeat(AlarmInfo data) {
        boolean isHaveRepeat = false;
        QueryBuilder<AlarmInfo> builder = DaoProvide.getAlarmInfoDao().queryBuilder();
        // A duplicate is any stored row with the same DevId, Type and TimeZone; the id and every
        // other column are ignored.
        builder.where(AlarmInfoDao.Properties.DevId.eq(data.getDevId()),
                AlarmInfoDao.Properties.Type.eq(data.getType()),
                AlarmInfoDao.Properties.TimeZone.eq(data.getTimeZone()));
        List<AlarmInfo> alarmInfoList = builder.build().list();
        if (alarmInfoList == null) {
            return false;
        }
        if (alarmInfoList.size() > 0) {
            isHaveRepeat = true;
        }
        return isHaveRepeat;
    }


    public static void init() {
        sAlarmInfoList = DaoProvide.getAlarmInfoDao().queryBuilder().list();
    }
}
