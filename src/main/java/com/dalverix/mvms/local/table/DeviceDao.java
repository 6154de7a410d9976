/*
 * Translates between Device objects and rows of the DEVICE table for greenDAO's AbstractDao, which
 * calls these overrides during inserts, updates, loads and refreshes. Properties fixes the column
 * order: column n is bound as SQL parameter n+1 when writing and read at cursor position offset+n
 * when loading. Properties, createTable, both bindValues overloads and both readEntity overloads
 * must therefore list the 23 columns in the same order. Object fields map to nullable columns and
 * primitives to NOT NULL INTEGER columns. The row id is also the entity key: SQLite assigns it on
 * insert and updateKeyAfterInsert copies it back.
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
 * Maps Device to the DEVICE table; the columns follow the 23-argument Device constructor.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so a rename must change all three places.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key. Its column is named _id, the name Android's
         * cursor adapters expect for a row id.
         */
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        public final static Property DevName =
                new Property(1, String.class, "devName", false, "DEV_NAME");
        public final static Property Type =
                new Property(2, int.class, "type", false, "TYPE");
        public final static Property Addr =
                new Property(3, String.class, "addr", false, "ADDR");
        public final static Property Port =
                new Property(4, int.class, "port", false, "PORT");
        public final static Property UserName =
                new Property(5, String.class, "userName", false, "USER_NAME");
        public final static Property Password =
                new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property MacAddr =
                new Property(7, String.class, "macAddr", false, "MAC_ADDR");
        public final static Property Version =
                new Property(8, String.class, "version", false, "VERSION");
        /**
         * Declared boolean but stored as INTEGER 1 or 0; bindValues and readEntity do the
         * conversion.
         */
        public final static Property AlarmOn =
                new Property(9, boolean.class, "alarmOn", false, "ALARM_ON");
        /**
         * A long, so it is bound with bindLong and read with getLong to keep all 64 bits; getInt
         * would lose values beyond the int range.
         */
        public final static Property TimeGetAlarmInfo =
                new Property(10, long.class, "timeGetAlarmInfo", false, "TIME_GET_ALARM_INFO");
        public final static Property Permission =
                new Property(11, int.class, "permission", false, "PERMISSION");
        public final static Property Model =
                new Property(12, String.class, "model", false, "MODEL");
        public final static Property UserId =
                new Property(13, String.class, "userId", false, "USER_ID");
        public final static Property GroupId =
                new Property(14, String.class, "groupId", false, "GROUP_ID");
        public final static Property RegisterCode =
                new Property(15, String.class, "registerCode", false, "REGISTER_CODE");
        public final static Property UserList =
                new Property(16, String.class, "userList", false, "USER_LIST");
        public final static Property Status =
                new Property(17, String.class, "status", false, "STATUS");
        public final static Property CreatedAt =
                new Property(18, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt =
                new Property(19, String.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SubUrl =
                new Property(20, String.class, "subUrl", false, "SUB_URL");
        public final static Property MainUrl =
                new Property(21, String.class, "mainUrl", false, "MAIN_URL");
        public final static Property Uid =
                new Property(22, String.class, "uid", false, "UID");
    }

    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Quoting every name keeps the SQL valid even if a name clashes with a keyword. With
        // ifNotExists true, running this on a database that already has the table does nothing
        // instead of failing. Every primitive field gets NOT NULL, so an insert that leaves one of
        // those columns without a value is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_NAME\" TEXT," + // 1: devName
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"ADDR\" TEXT," + // 3: addr
                "\"PORT\" INTEGER NOT NULL ," + // 4: port
                "\"USER_NAME\" TEXT," + // 5: userName
                "\"PASSWORD\" TEXT," + // 6: password
                "\"MAC_ADDR\" TEXT," + // 7: macAddr
                "\"VERSION\" TEXT," + // 8: version
                "\"ALARM_ON\" INTEGER NOT NULL ," + // 9: alarmOn
                "\"TIME_GET_ALARM_INFO\" INTEGER NOT NULL ," + // 10: timeGetAlarmInfo
                "\"PERMISSION\" INTEGER NOT NULL ," + // 11: permission
                "\"MODEL\" TEXT," + // 12: model
                "\"USER_ID\" TEXT," + // 13: userId
                "\"GROUP_ID\" TEXT," + // 14: groupId
                "\"REGISTER_CODE\" TEXT," + // 15: registerCode
                "\"USER_LIST\" TEXT," + // 16: userList
                "\"STATUS\" TEXT," + // 17: status
                "\"CREATED_AT\" TEXT," + // 18: createdAt
                "\"UPDATED_AT\" TEXT," + // 19: updatedAt
                "\"SUB_URL\" TEXT," + // 20: subUrl
                "\"MAIN_URL\" TEXT," + // 21: mainUrl
                "\"UID\" TEXT);"); // 22: uid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement object can be reused across entities. Clearing first makes every skipped
        // null field go in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so _id receives NULL and SQLite's AUTOINCREMENT
        // picks the next key, which updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devName = entity.getDevName();
        if (devName != null) {
            stmt.bindString(2, devName);
        }
        // Primitive columns are bound without a null check, matching their NOT NULL constraint.
        // For example, type has ordinal 2 and so goes to parameter 3.
        stmt.bindLong(3, entity.getType());

        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(4, addr);
        }
        stmt.bindLong(5, entity.getPort());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String macAddr = entity.getMacAddr();
        if (macAddr != null) {
            stmt.bindString(8, macAddr);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }
        // alarmOn true is stored as 1 and false as 0; readEntity turns any non-zero value back
        // into true.
        stmt.bindLong(10, entity.getAlarmOn() ? 1L : 0L);
        stmt.bindLong(11, entity.getTimeGetAlarmInfo());
        stmt.bindLong(12, entity.getPermission());

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(13, model);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(14, userId);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(15, groupId);
        }

        String registerCode = entity.getRegisterCode();
        if (registerCode != null) {
            stmt.bindString(16, registerCode);
        }

        String userList = entity.getUserList();
        if (userList != null) {
            stmt.bindString(17, userList);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(18, status);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(19, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(20, updatedAt);
        }

        String subUrl = entity.getSubUrl();
        if (subUrl != null) {
            stmt.bindString(21, subUrl);
        }

        String mainUrl = entity.getMainUrl();
        if (mainUrl != null) {
            stmt.bindString(22, mainUrl);
        }

        String uid = entity.getUid();
        if (uid != null) {
            // Last parameter, 23, for ordinal 22. Adding a column means extending this method, its
            // twin below, both readEntity overloads, createTable and Properties together.
            stmt.bindString(23, uid);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String devName = entity.getDevName();
        if (devName != null) {
            stmt.bindString(2, devName);
        }
        stmt.bindLong(3, entity.getType());

        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(4, addr);
        }
        stmt.bindLong(5, entity.getPort());

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String macAddr = entity.getMacAddr();
        if (macAddr != null) {
            stmt.bindString(8, macAddr);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }
        stmt.bindLong(10, entity.getAlarmOn() ? 1L : 0L);
        stmt.bindLong(11, entity.getTimeGetAlarmInfo());
        stmt.bindLong(12, entity.getPermission());

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(13, model);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(14, userId);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(15, groupId);
        }

        String registerCode = entity.getRegisterCode();
        if (registerCode != null) {
            stmt.bindString(16, registerCode);
        }

        String userList = entity.getUserList();
        if (userList != null) {
            stmt.bindString(17, userList);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(18, status);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(19, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(20, updatedAt);
        }

        String subUrl = entity.getSubUrl();
        if (subUrl != null) {
            stmt.bindString(21, subUrl);
        }

        String mainUrl = entity.getMainUrl();
        if (mainUrl != null) {
            stmt.bindString(22, mainUrl);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(23, uid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and it is non-zero when they
        // follow other columns in a joined query. The key is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL column as Java null instead of the typed getter's default,
        // while NOT NULL columns are read directly. Example: with offset 3, devName comes from
        // cursor column 4 and uid from column 25.
        Device entity = new Device(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devName
                cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // addr
                cursor.getInt(offset + 4), // port
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // macAddr
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // version
                cursor.getShort(offset + 9) != 0, // alarmOn
                cursor.getLong(offset + 10), // timeGetAlarmInfo
                cursor.getInt(offset + 11), // permission
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // model
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userId
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // groupId
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // registerCode
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userList
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // status
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // createdAt
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // updatedAt
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // subUrl
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // mainUrl
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // uid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Fills an existing Device instead of creating one, using the same column-to-offset
        // mapping as the constructor call above. Every field is overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setAddr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPort(cursor.getInt(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMacAddr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Mirrors the 1/0 encoding that bindValues writes.
        entity.setAlarmOn(cursor.getShort(offset + 9) != 0);
        entity.setTimeGetAlarmInfo(cursor.getLong(offset + 10));
        entity.setPermission(cursor.getInt(offset + 11));
        entity.setModel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGroupId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRegisterCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserList(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatus(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCreatedAt(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUpdatedAt(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSubUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMainUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUid(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // rowId is the key SQLite assigned on insert. Storing it lets later updates and deletes
        // through this DAO find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // A Device with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that a Device can be refreshed in place through the three-argument
        // readEntity.
        return true;
    }

}
