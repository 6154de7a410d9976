/*
 * Translates between FavoriteInfo objects and rows of FAVORITE_INFO for greenDAO's AbstractDao,
 * which drives inserts, loads and refreshes through these overrides. Only id, name and viewMode
 * are mapped. Each Properties ordinal is the bind position minus one and also the cursor offset,
 * and every method here uses the same three-column order.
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
 * Maps FavoriteInfo to the FAVORITE_INFO table; its channels are rows of FAVORITE_PLAY_INFO.
 */
public class FavoriteInfoDao extends AbstractDao<FavoriteInfo, Long> {

    public static final String TABLENAME = "FAVORITE_INFO";

    /**
     * Properties of entity FavoriteInfo; each ordinal is the column position and the cursor offset.
     */
    public static class Properties {
        public final static Property Id =
                new Property(0, Long.class, "id", true, "_id");
        /**
         * Nullable TEXT, bound only when non-null.
         */
        public final static Property Name =
                new Property(1, String.class, "name", false, "NAME");
        /**
         * Last mapped column. FavoriteInfo's index, playing and pageInfos have no column, so an
         * entity built by readEntity has them at 0, false and null.
         */
        public final static Property ViewMode =
                new Property(2, int.class, "viewMode", false, "VIEW_MODE");
    }

    public FavoriteInfoDao(DaoConfig config) {
        super(config);
    }

    public FavoriteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VIEW_MODE is NOT NULL because viewMode is a primitive int, which bindValues always
        // binds.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"VIEW_MODE\" INTEGER NOT NULL );"); // 2: viewMode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteInfo entity) {
        // Clearing resets parameters left from the previous use, so a null name is stored as NULL
        // rather than an earlier value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Parameter 3 for ordinal 2; the bind index is always the Properties ordinal plus one.
        stmt.bindLong(3, entity.getViewMode());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getViewMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first of this entity's columns in the cursor, and _id comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteInfo readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, the row (7, NULL, 4) becomes id 7, name null and viewMode 4.
        FavoriteInfo entity = new FavoriteInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getInt(offset + 2) // viewMode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteInfo entity, int offset) {
        // Overwrites only the three mapped fields; the passed entity keeps its index, playing and
        // pageInfos values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setViewMode(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteInfo entity, long rowId) {
        // Copies SQLite's assigned row id back, so this id can then be used as favId for the
        // favorite's FavoritePlayInfo rows.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
