/*
 * Persists GroupInfo rows through greenDAO. createTable and dropTable manage the schema,
 * bindValues copies an entity's six stored fields into a prepared statement, and readEntity builds
 * a new entity or refreshes an existing one from a cursor row. Four places share one column order,
 * id first and updatedAt last: the CREATE TABLE text, the Property ordinals, the 1-based bind
 * indexes and the cursor offsets. A new column must go into the same place in all four. After an
 * insert, updateKeyAfterInsert puts the row id on the entity, and hasKey then reports it as
 * stored.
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
 * Maps GroupInfo to the GROUP_INFO table; ret and lastMessage are not stored.
 */
public class GroupInfoDao extends AbstractDao<GroupInfo, Long> {

    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; the _id column name is the one Android's
         * CursorAdapter requires.
         */
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId =
                new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property UserId =
                new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property GroupName =
                new Property(3, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CreatedAt =
                new Property(4, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt =
                new Property(5, String.class, "updatedAt", false, "UPDATED_AT");
    }

    /**
     * Built with a DaoConfig that describes this table; the second form also links the DAO to its
     * owning DaoSession.
     */
    public GroupInfoDao(DaoConfig config) {
        super(config);
    }

    public GroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "GROUP_INFO"
        // (...), so it does nothing on a database that already has the table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every data column is nullable TEXT. Only _id is constrained, as INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns it when the inserted value is NULL and never reuses the
        // id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"GROUP_NAME\" TEXT," + // 3: groupName
                "\"CREATED_AT\" TEXT," + // 4: createdAt
                "\"UPDATED_AT\" TEXT);"); // 5: updatedAt
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        // Clears bindings first because each null field below skips its bind. On a reused
        // statement, the previous entity's value would otherwise stay bound in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // Bind indexes are 1-based, one more than the Property ordinal: id goes to slot 1, groupId
        // to 2 and updatedAt to 6.
        if (id != null) {
            // When id is null, slot 1 stays NULL, and on insert SQLite picks the next key.
            stmt.bindLong(1, id);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(5, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(6, updatedAt);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(4, groupName);
        }

        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(5, createdAt);
        }

        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(6, updatedAt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset + 0
        // and updatedAt at offset + 5; with offset 3, groupId comes from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that a NULL _id stays null instead of turning into
        // 0 through getLong.
        GroupInfo entity = new GroupInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createdAt
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // updatedAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        // Overwrites every stored field of an existing instance in place; ret and lastMessage keep
        // whatever values they already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdatedAt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        // rowId is the id SQLite returned for the insert; storing it lets later updates and
        // deletes through this instance find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupInfo entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupInfo entity) {
        // True once id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity, not only insert and
        // delete them.
        return true;
    }

}
