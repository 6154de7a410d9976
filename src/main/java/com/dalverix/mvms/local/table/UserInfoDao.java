/*
 * Maps UserInfo to and from the USER_INFO SQLite table through hooks that greenDAO's AbstractDao
 * calls. The two bindValues overloads fill an insert or update statement from an entity. readKey
 * and the two readEntity methods turn a cursor row at a given offset back into an entity, and
 * updateKeyAfterInsert writes the new row id into the entity. Every hook relies on the same column
 * order, 0 to 9, declared in Properties and in createTable; a statement parameter index is that
 * ordinal plus one. A null field is left unbound, and a NULL column reads back as null.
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
 * Maps UserInfo, the logged-in cloud account, to the USER_INFO table.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * createTable and dropTable also write this name literally, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, and it maps to the column _id rather than ID.
         */
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        public final static Property Username =
                new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Nickname =
                new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Email =
                new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Password =
                new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Token =
                new Property(5, String.class, "token", false, "TOKEN");
        public final static Property RefreshToken =
                new Property(6, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property Region =
                new Property(7, String.class, "region", false, "REGION");
        public final static Property Url =
                new Property(8, String.class, "url", false, "URL");
        public final static Property Logintime =
                new Property(9, String.class, "logintime", false, "LOGINTIME");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when the id parameter is
        // left NULL, and ids of deleted rows are not handed out again; every other column is
        // unconstrained, nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"EMAIL\" TEXT," + // 3: email
                "\"PASSWORD\" TEXT," + // 4: password
                "\"TOKEN\" TEXT," + // 5: token
                "\"REFRESH_TOKEN\" TEXT," + // 6: refreshToken
                "\"REGION\" TEXT," + // 7: region
                "\"URL\" TEXT," + // 8: url
                "\"LOGINTIME\" TEXT);"); // 9: logintime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused between entities, so clearing first makes every parameter
        // skipped below NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, one above the column ordinal: id (ordinal 0) binds at
            // 1 and logintime (ordinal 9) at 10.
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(7, refreshToken);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(8, region);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }

        String logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindString(10, logintime);
        }
    }

    /**
     * Binds exactly like the SQLiteStatement overload, but through greenDAO's database
     * abstraction; the two must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(7, refreshToken);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(8, region);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }

        String logintime = entity.getLogintime();
        if (logintime != null) {
            stmt.bindString(10, logintime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the entity's columns start anywhere in the
        // cursor, e.g. with offset 3 the id comes from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 9, with each one checked by isNull first, so a NULL id
        // becomes null rather than the 0 that getLong would return.
        UserInfo entity = new UserInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // refreshToken
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // region
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // logintime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refreshes an existing entity in place and overwrites every field, setting it to null
        // wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRefreshToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRegion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLogintime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // SQLite's row id is the _id value for this table, so after this call the entity has its
        // key and hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // An entity whose id is null counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update these entities by key.
        return true;
    }

}
