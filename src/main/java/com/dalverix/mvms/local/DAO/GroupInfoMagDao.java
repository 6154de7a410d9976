/*
 * Keeps an in-memory list of GroupInfo rows that mirrors the greenDAO group table. init() loads
 * the list, and each insert, delete and update then changes the database and the list together, so
 * lookups scan the list without querying. init() must run before any other method, because the
 * list field starts out null.
 */
package com.dalverix.mvms.local.DAO;

import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.GroupInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupInfoMagDao {

    /**
     * Shared cache for all callers; it is the same list object that getGroupList hands out.
     */
    private static List<GroupInfo> sGroupInfoList;

    private GroupInfoMagDao() {
        throw new AssertionError();
    }

    public static void init() {
        sGroupInfoList = DaoProvide.getGroupInfoDao().queryBuilder().list();
    }

    public static long addGroupInfo(GroupInfo item) {
        long result = DaoProvide.getGroupInfoDao().insert(item);
        sGroupInfoList.add(item);
        return result;
    }

    public static void deletAllGroupInfo() {
        // A bulk delete query runs first, then deleteAll on the same DAO, and last the cache is
        // cleared so it matches the emptied table.
        DaoProvide.getGroupInfoDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
        DaoProvide.getGroupInfoDao().deleteAll();
        sGroupInfoList.clear();
    }

    public static void deletGroupInfo(GroupInfo item) {
        // Unboxing the id means the item must already carry a database id, such as one set by
        // insert or loaded by init.
        long itemId = item.getId();
        QueryBuilder<GroupInfo> builder = DaoProvide.getGroupInfoDao().queryBuilder();
        builder.where(GroupInfoDao.Properties.Id.eq(itemId));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        DaoProvide.getGroupInfoDao().delete(item);
        // The item is removed from the cache by equals, so a copy that is equal to the cached
        // entry also removes that entry.
        sGroupInfoList.remove(item);
    }

    public static void updateGroupInfo(GroupInfo item) {
        // Items not already cached (by groupId) are ignored; the cached row id is taken over, so a
        // fresh copy of a group updates its row. Replacing at the same index keeps list order.
        int index = sGroupInfoList.indexOf(item);
        if (index != -1) {
            item.setId(sGroupInfoList.get(index).getId());
            DaoProvide.getGroupInfoDao().update(item);
            sGroupInfoList.remove(index);
            sGroupInfoList.add(index, item);
        }
    }

    /**
     * Linear scan that returns the first cached item with a matching groupId, or null when none
     * matches; a cached item whose groupId is null would throw here.
     */
    public static GroupInfo getGroupInfo(String groupId) {
        for (GroupInfo item : sGroupInfoList) {
            if (item.getGroupId().equals(groupId)) return item;
        }
        return null;
    }

    /**
     * Returns the live cache, not a copy, so changes made by a caller alter what later lookups
     * see.
     */
    public static List<GroupInfo> getGroupList() {
        return sGroupInfoList;
    }
}
