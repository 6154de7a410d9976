/*
 * Translates between FavoritePlayInfo objects and rows of FAVORITE_PLAY_INFO for greenDAO's
 * AbstractDao. Each row holds a favId that points at a FAVORITE_INFO key, plus the device, channel
 * and view index. Apart from _id, all four columns are NOT NULL integers, bound and read without
 * null checks. Column n of Properties is bound as parameter n+1 and read at cursor position
 * offset+n.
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
 * Maps FavoritePlayInfo, one channel of a favorite (favId), to the FAVORITE_PLAY_INFO table.
 */
public class FavoritePlayInfoDao extends AbstractDao<FavoritePlayInfo, Long> {

    public static final String TABLENAME = "FAVORITE_PLAY_INFO";

    /**
     * Properties of entity FavoritePlayInfo; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        /**
         * A long, so it can hold a FAVORITE_INFO row id at full width.
         */
        public final static Property FavId =
                new Property(1, long.class, "favId", false, "FAV_ID");
        public final static Property DevId =
                new Property(2, int.class, "devId", false, "DEV_ID");
        public final static Property ChanId =
                new Property(3, int.class, "chanId", false, "CHAN_ID");
        /**
         * INDEX is an SQL keyword, which is one reason createTable puts every column name in
         * double quotes.
         */
        public final static Property Index =
                new Property(4, int.class, "index", false, "INDEX");
    }

    public FavoritePlayInfoDao(DaoConfig config) {
        super(config);
    }

    public FavoritePlayInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FAV_ID has no foreign key constraint, so the database itself does not tie these rows to
        // FAVORITE_INFO; the link exists only in the values written.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_PLAY_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FAV_ID\" INTEGER NOT NULL ," + // 1: favId
                "\"DEV_ID\" INTEGER NOT NULL ," + // 2: devId
                "\"CHAN_ID\" INTEGER NOT NULL ," + // 3: chanId
                "\"INDEX\" INTEGER NOT NULL );"); // 4: index
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_PLAY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoritePlayInfo entity) {
        // Clearing first makes the unbound parameter 1 NULL when id is null, which lets
        // AUTOINCREMENT choose the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitives are bound without a null check at ordinal plus one: favId, ordinal 1, goes to
        // parameter 2, and index, ordinal 4, goes to parameter 5.
        stmt.bindLong(2, entity.getFavId());
        stmt.bindLong(3, entity.getDevId());
        stmt.bindLong(4, entity.getChanId());
        stmt.bindLong(5, entity.getIndex());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoritePlayInfo entity) {
        // Same order as the SQLiteStatement overload; keep both in step when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFavId());
        stmt.bindLong(3, entity.getDevId());
        stmt.bindLong(4, entity.getChanId());
        stmt.bindLong(5, entity.getIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoritePlayInfo readEntity(Cursor cursor, int offset) {
        // Only id is checked with isNull, because the four value columns are NOT NULL. Example:
        // with offset 2, favId comes from cursor column 3 and index from column 6.
        FavoritePlayInfo entity = new FavoritePlayInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // favId
                cursor.getInt(offset + 2), // devId
                cursor.getInt(offset + 3), // chanId
                cursor.getInt(offset + 4) // index
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoritePlayInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFavId(cursor.getLong(offset + 1));
        entity.setDevId(cursor.getInt(offset + 2));
        entity.setChanId(cursor.getInt(offset + 3));
        entity.setIndex(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoritePlayInfo entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity has a key for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoritePlayInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoritePlayInfo entity) {
        // A null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
