/*
 * Maps AlarmInfo to the ALARM_INFO table for greenDAO. Each Property's ordinal is the column's
 * position. It is the cursor offset used by readEntity, and one less than the bind index used by
 * bindValues. Nullable String and Long fields are bound only when non-null, after clearBindings,
 * so they reach the table as SQL NULL. The primitive fields are always bound, and their columns
 * are NOT NULL. An insert with a null id lets AUTOINCREMENT choose the key, and
 * updateKeyAfterInsert copies it back. AlarmInfo.object has no column.
 */
package com.dalverix.mvms.local.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AlarmInfoDao extends AbstractDao<AlarmInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "ALARM_INFO";


    /**
     * Column descriptors used when building queries; the first argument is the column position,
     * and only Id is marked as primary key.
     */
    public static class Properties {
        /**
         * The primary key lives in the "_id" column, not "ID".
         */
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        public final static Property DevId =
                new Property(1, int.class, "devId", false, "DEV_ID");
        public final static Property ShowMsg =
                new Property(2, String.class, "showMsg", false, "SHOW_MSG");
        public final static Property Message =
                new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property Chan =
                new Property(4, String.class, "chan", false, "CHAN");
        public final static Property RecodeChan =
                new Property(5, String.class, "recodeChan", false, "RECODE_CHAN");
        public final static Property Time =
                new Property(6, long.class, "time", false, "TIME");
        public final static Property TimeZone =
                new Property(7, long.class, "timeZone", false, "TIME_ZONE");
        public final static Property Type =
                new Property(8, String.class, "type", false, "TYPE");
        public final static Property StreamType =
                new Property(9, String.class, "streamType", false, "STREAM_TYPE");
        public final static Property NvrPort =
                new Property(10, String.class, "nvrPort", false, "NVR_PORT");
        public final static Property AppType =
                new Property(11, int.class, "appType", false, "APP_TYPE");
        public final static Property Recordon =
                new Property(12, int.class, "recordon", false, "RECORDON");
        public final static Property IsNewMsg =
                new Property(13, int.class, "isNewMsg", false, "IS_NEW_MSG");
    }

    /**
     * Config-only constructor; the second form also links the DAO to a DaoSession.
     */
    public AlarmInfoDao(DaoConfig config) {
        super(config);
    }

    public AlarmInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating an existing table fails; DaoMaster.OpenHelper.onCreate
        // passes false for a new file.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals, the bind indexes and the readEntity
        // offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_ID\" INTEGER NOT NULL ," + // 1: devId
                "\"SHOW_MSG\" TEXT," + // 2: showMsg
                "\"MESSAGE\" TEXT," + // 3: message
                "\"CHAN\" TEXT," + // 4: chan
                "\"RECODE_CHAN\" TEXT," + // 5: recodeChan
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"TIME_ZONE\" INTEGER NOT NULL ," + // 7: timeZone
                "\"TYPE\" TEXT," + // 8: type
                "\"STREAM_TYPE\" TEXT," + // 9: streamType
                "\"NVR_PORT\" TEXT," + // 10: nvrPort
                "\"APP_TYPE\" INTEGER NOT NULL ," + // 11: appType
                "\"RECORDON\" INTEGER NOT NULL ," + // 12: recordon
                "\"IS_NEW_MSG\" INTEGER NOT NULL );"); // 13: isNewMsg
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds "IF EXISTS" so dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmInfo entity) {
        // The statement is reused across entities. Clearing first makes each skipped bind a NULL,
        // instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving _id unbound inserts NULL, so SQLite picks the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal plus one: DevId has ordinal 1, so index 2.
        stmt.bindLong(2, entity.getDevId());

        String showMsg = entity.getShowMsg();
        if (showMsg != null) {
            stmt.bindString(3, showMsg);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }

        String chan = entity.getChan();
        if (chan != null) {
            stmt.bindString(5, chan);
        }

        String recodeChan = entity.getRecodeChan();
        if (recodeChan != null) {
            stmt.bindString(6, recodeChan);
        }
        // time and timeZone are primitives, so they are always bound and can never be NULL.
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTimeZone());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String streamType = entity.getStreamType();
        if (streamType != null) {
            stmt.bindString(10, streamType);
        }

        String nvrPort = entity.getNvrPort();
        if (nvrPort != null) {
            stmt.bindString(11, nvrPort);
        }
        stmt.bindLong(12, entity.getAppType());
        stmt.bindLong(13, entity.getRecordon());
        // isNewMsg is ordinal 13, so it takes the last index, 14.
        stmt.bindLong(14, entity.getIsNewMsg());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmInfo entity) {
        // Same binding as above for greenDAO's DatabaseStatement wrapper; both versions must
        // change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDevId());

        String showMsg = entity.getShowMsg();
        if (showMsg != null) {
            stmt.bindString(3, showMsg);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }

        String chan = entity.getChan();
        if (chan != null) {
            stmt.bindString(5, chan);
        }

        String recodeChan = entity.getRecodeChan();
        if (recodeChan != null) {
            stmt.bindString(6, recodeChan);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTimeZone());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }

        String streamType = entity.getStreamType();
        if (streamType != null) {
            stmt.bindString(10, streamType);
        }

        String nvrPort = entity.getNvrPort();
        if (nvrPort != null) {
            stmt.bindString(11, nvrPort);
        }
        stmt.bindLong(12, entity.getAppType());
        stmt.bindLong(13, entity.getRecordon());
        stmt.bindLong(14, entity.getIsNewMsg());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public AlarmInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 0, devId is
        // column 1 and isNewMsg column 13. Primitive columns skip the null check because the table
        // declares them NOT NULL.
        AlarmInfo entity = new AlarmInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // devId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // showMsg
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chan
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // recodeChan
                cursor.getLong(offset + 6), // time
                cursor.getLong(offset + 7), // timeZone
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // streamType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nvrPort
                cursor.getInt(offset + 11), // appType
                cursor.getInt(offset + 12), // recordon
                cursor.getInt(offset + 13) // isNewMsg
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AlarmInfo entity, int offset) {
        // Same column reading as above, but it overwrites the fields of an existing entity instead
        // of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevId(cursor.getInt(offset + 1));
        entity.setShowMsg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChan(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecodeChan(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setTimeZone(cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStreamType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNvrPort(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAppType(cursor.getInt(offset + 11));
        entity.setRecordon(cursor.getInt(offset + 12));
        entity.setIsNewMsg(cursor.getInt(offset + 13));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(AlarmInfo entity, long rowId) {
        // Stores the new row id in the entity so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(AlarmInfo entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(AlarmInfo entity) {
        // True once an id has been set by the caller or by an insert.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run updates on stored alarms.
        return true;
    }


}
