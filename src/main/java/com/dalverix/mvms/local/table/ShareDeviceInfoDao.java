/*
 * Persists ShareDeviceInfo through greenDAO in a sixteen-column table. createTable and dropTable
 * manage the schema, and the two bindValues overloads copy an entity into a prepared statement.
 * The two readEntity overloads turn a cursor row back into an entity. The CREATE TABLE text, the
 * Property ordinals 0 to 15, the bind slots 1 to 16 and the cursor offsets all share one column
 * order, so a column added or moved in one must be changed in all. After an insert,
 * updateKeyAfterInsert stores the new row id on the entity. shareType is a primitive int in a NOT
 * NULL column, so it is always bound and read without a null check.
 */
package com.dalverix.mvms.local.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ShareDeviceInfo to the SHARE_DEVICE_INFO table; ret, lastMessage and lastDataArr are not stored.
 */
public class ShareDeviceInfoDao extends AbstractDao<ShareDeviceInfo, Long> {

    public static final String TABLENAME = "SHARE_DEVICE_INFO";

    /**
     * Properties of entity ShareDeviceInfo; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, mapped to _id; the other fifteen properties are
         * plain columns.
         */
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        public final static Property Expires =
                new Property(1, String.class, "expires", false, "EXPIRES");
        public final static Property RegistCode =
                new Property(2, String.class, "registCode", false, "REGIST_CODE");
        public final static Property DeviceName =
                new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property OwnerDeviceName =
                new Property(4, String.class, "ownerDeviceName", false, "OWNER_DEVICE_NAME");
        public final static Property DeviceUserOps =
                new Property(5, String.class, "deviceUserOps", false, "DEVICE_USER_OPS");
        public final static Property SharePwd =
                new Property(6, String.class, "sharePwd", false, "SHARE_PWD");
        public final static Property GroupId =
                new Property(7, String.class, "groupId", false, "GROUP_ID");
        /**
         * groupId and sharedGroupId are separate columns at ordinals 7 and 8, bound at slots 8 and
         * 9.
         */
        public final static Property SharedGroupId =
                new Property(8, String.class, "sharedGroupId", false, "SHARED_GROUP_ID");
        public final static Property Owner =
                new Property(9, String.class, "owner", false, "OWNER");
        public final static Property ShareFrom =
                new Property(10, String.class, "shareFrom", false, "SHARE_FROM");
        public final static Property Touserid =
                new Property(11, String.class, "touserid", false, "TOUSERID");
        public final static Property Touser =
                new Property(12, String.class, "touser", false, "TOUSER");
        public final static Property CreatedAt =
                new Property(13, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt =
                new Property(14, String.class, "updatedAt", false, "UPDATED_AT");
        /**
         * The only non-String property; int.class matches the primitive getter and the NOT NULL
         * column.
         */
        public final static Property ShareType =
                new Property(15, int.class, "shareType", false, "SHARE_TYPE");
    }

    /**
     * Built with a DaoConfig describing this table; the second form also links the DAO to its
     * owning DaoSession.
     */
    public ShareDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public ShareDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "SHARE_DEVICE_INFO" (...), so running it again on an existing schema does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Fourteen TEXT columns accept NULL. SHARE_TYPE is INTEGER NOT NULL, so an insert that
        // left slot 16 unbound would be rejected; bindValues therefore binds it every time.
        db.execSQL("CREATE TABLE " + constraint + "\"SHARE_DEVICE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXPIRES\" TEXT," + // 1: expires
                "\"REGIST_CODE\" TEXT," + // 2: registCode
                "\"DEVICE_NAME\" TEXT," + // 3: deviceName
                "\"OWNER_DEVICE_NAME\" TEXT," + // 4: ownerDeviceName
                "\"DEVICE_USER_OPS\" TEXT," + // 5: deviceUserOps
                "\"SHARE_PWD\" TEXT," + // 6: sharePwd
                "\"GROUP_ID\" TEXT," + // 7: groupId
                "\"SHARED_GROUP_ID\" TEXT," + // 8: sharedGroupId
                "\"OWNER\" TEXT," + // 9: owner
                "\"SHARE_FROM\" TEXT," + // 10: shareFrom
                "\"TOUSERID\" TEXT," + // 11: touserid
                "\"TOUSER\" TEXT," + // 12: touser
                "\"CREATED_AT\" TEXT," + // 13: createdAt
                "\"UPDATED_AT\" TEXT," + // 14: updatedAt
                "\"SHARE_TYPE\" INTEGER NOT NULL );"); // 15: shareType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, dropping a missing table
        // makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHARE_DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShareDeviceInfo entity) {
        // Clearing first matters because each null String below skips its bind; on a reused
        // statement the previous entity's value, such as its sharePwd, would otherwise land in
        // this row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot 1 stays NULL when id is null, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }

        String expires = entity.getExpires();
        if (expires != null) {
            // Each bind index is the ordinal plus one: expires has ordinal 1 and binds at 2, and
            // updatedAt has ordinal 14 and binds at 15.
            stmt.bindString(2, expires);
        }

        String registCode = entity.getRegistCode();
        if (registCode != null) {
            stmt.bindString(3, registCode);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String ownerDeviceName = entity.getOwnerDeviceName();
        if (ownerDeviceName != null) {
            stmt.bindString(5, ownerDeviceName);
        }

        String deviceUserOps = entity.getDeviceUserOps();
        if (deviceUserOps != null) {
            stmt.bindString(6, deviceUserOps);
        }

        String sharePwd = entity.getSharePwd();
        if (sharePwd != null) {
            stmt.bindString(7, sharePwd);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            // Slots 8 and 9 carry two distinct group columns; swapping their getters would store
            // each value in the other column without any error.
            stmt.bindString(8, groupId);
        }

        String sharedGroupId = entity.getSharedGroupId();
        if (sharedGroupId != null) {
            stmt.bindString(9, sharedGroupId);
        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(10, owner);
        }

        String shareFrom = entity.getShareFrom();
        if (shareFrom != null) {
            stmt.bindString(11, shareFrom);
        }

        String touserid = entity.getTouserid();
        if (touserid != null) {
            stmt.bindString(12, touserid);
        }

        String touser = entity.getTouser();
        if (touser != null) {
            stmt.bindString(13, touser);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(14, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(15, updatedAt);
        }
        // No null check because getShareType returns a primitive int; the value widens to long for
        // bindLong, so shareType 2 is bound as 2L at slot 16.
        stmt.bindLong(16, entity.getShareType());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShareDeviceInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String expires = entity.getExpires();
        if (expires != null) {
            // Same index rule as the first overload: ordinal 1 binds at slot 2.
            stmt.bindString(2, expires);
        }

        String registCode = entity.getRegistCode();
        if (registCode != null) {
            stmt.bindString(3, registCode);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String ownerDeviceName = entity.getOwnerDeviceName();
        if (ownerDeviceName != null) {
            stmt.bindString(5, ownerDeviceName);
        }

        String deviceUserOps = entity.getDeviceUserOps();
        if (deviceUserOps != null) {
            stmt.bindString(6, deviceUserOps);
        }

        String sharePwd = entity.getSharePwd();
        if (sharePwd != null) {
            stmt.bindString(7, sharePwd);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(8, groupId);
        }

        String sharedGroupId = entity.getSharedGroupId();
        if (sharedGroupId != null) {
            stmt.bindString(9, sharedGroupId);
        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(10, owner);
        }

        String shareFrom = entity.getShareFrom();
        if (shareFrom != null) {
            stmt.bindString(11, shareFrom);
        }

        String touserid = entity.getTouserid();
        if (touserid != null) {
            stmt.bindString(12, touserid);
        }

        String touser = entity.getTouser();
        if (touser != null) {
            stmt.bindString(13, touser);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(14, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(15, updatedAt);
        }
        // Bound unconditionally, as in the first overload, to satisfy the NOT NULL column.
        stmt.bindLong(16, entity.getShareType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0 and comes back as null rather than 0 when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ShareDeviceInfo readEntity(Cursor cursor, int offset) {
        // Passes the columns to the sixteen-argument constructor, whose parameters must follow
        // column order. With offset 0, expires is read from column 1 and shareType from column 15.
        ShareDeviceInfo entity = new ShareDeviceInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // expires
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // registCode
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ownerDeviceName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceUserOps
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sharePwd
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sharedGroupId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // owner
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shareFrom
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // touserid
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // touser
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // createdAt
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // updatedAt
                cursor.getInt(offset + 15) // shareType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ShareDeviceInfo entity, int offset) {
        // Refreshes an existing instance in place; fields without a column keep whatever values
        // they already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExpires(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRegistCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOwnerDeviceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceUserOps(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSharePwd(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSharedGroupId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwner(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShareFrom(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTouserid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTouser(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreatedAt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUpdatedAt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // The NOT NULL constraint keeps SHARE_TYPE from holding NULL in this table, so getInt is
        // called without an isNull check.
        entity.setShareType(cursor.getInt(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(ShareDeviceInfo entity, long rowId) {
        // rowId is the id SQLite returned for the insert; writing it back lets later updates and
        // deletes through this instance target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ShareDeviceInfo entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShareDeviceInfo entity) {
        // True once id is present, whether the caller supplied it or updateKeyAfterInsert filled
        // it in.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows, not only insert and delete them.
        return true;
    }

}
