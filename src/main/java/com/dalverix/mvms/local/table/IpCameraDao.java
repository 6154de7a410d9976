/*
 * Maps IpCamera objects to and from the IP_CAMERA SQLite table through greenDAO's AbstractDao. The
 * static createTable and dropTable methods manage the schema. Each of the nine Properties has an
 * ordinal, and that ordinal is the cursor offset used by both readEntity methods; the bind index
 * in both bindValues methods is the ordinal plus one. The table declares no primary key, so every
 * key hook reports that no key exists. Any column change must be made in step across Properties,
 * the CREATE statement, both bindValues and both readEntity methods.
 */
package com.dalverix.mvms.local.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "IP_CAMERA". */
public class IpCameraDao extends AbstractDao<IpCamera, Void> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "IP_CAMERA";

    /**
     * Properties of entity IpCamera.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, Java type, property name, primary-key flag and column
         * name. Ordinal 0 means cursor offset + 0 and bind index 1, and no property here is
         * flagged as a key.
         */
        public final static Property DevId = new Property(0, int.class, "devId", false, "DEV_ID");
        public final static Property ChanId = new Property(1, int.class, "chanId", false, "CHAN_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Ip = new Property(3, String.class, "ip", false, "IP");
        public final static Property Mac = new Property(4, String.class, "mac", false, "MAC");
        public final static Property Model = new Property(5, String.class, "model", false, "MODEL");
        /**
         * Permission is the third int column and, like DEV_ID and CHAN_ID, is declared NOT NULL.
         */
        public final static Property Permission = new Property(6, int.class, "permission", false, "PERMISSION");
        public final static Property SubUrl = new Property(7, String.class, "subUrl", false, "SUB_URL");
        public final static Property MainUrl = new Property(8, String.class, "mainUrl", false, "MAIN_URL");
    }


    /**
     * Builds the DAO without a session.
     */
    public IpCameraDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO tied to a DaoSession.
     */
    public IpCameraDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets callers run creation again when the table already exists, without an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three int columns are NOT NULL because the entity keeps them as primitives. The text
        // columns accept NULL. No column is declared as a PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "\"IP_CAMERA\" (" + //
                "\"DEV_ID\" INTEGER NOT NULL ," + // 0: devId
                "\"CHAN_ID\" INTEGER NOT NULL ," + // 1: chanId
                "\"NAME\" TEXT," + // 2: name
                "\"IP\" TEXT," + // 3: ip
                "\"MAC\" TEXT," + // 4: mac
                "\"MODEL\" TEXT," + // 5: model
                "\"PERMISSION\" INTEGER NOT NULL ," + // 6: permission
                "\"SUB_URL\" TEXT," + // 7: subUrl
                "\"MAIN_URL\" TEXT);"); // 8: mainUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_CAMERA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IpCamera entity) {
        // The statement may be reused for many entities, and null strings are skipped rather than
        // bound. Clearing first makes a skipped slot bind as NULL. For example, inserting a camera
        // named "A" and then one with a null name would otherwise give the second row the name
        // "A".
        stmt.clearBindings();
        // Bind indices are 1-based, so each is the column ordinal plus one.
        stmt.bindLong(1, entity.getDevId());
        stmt.bindLong(2, entity.getChanId());
 
        String name = entity.getName();
        // A null string is left unbound so the column stores NULL. readEntity turns that NULL back
        // into null through isNull.
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(6, model);
        }
        stmt.bindLong(7, entity.getPermission());
 
        String subUrl = entity.getSubUrl();
        if (subUrl != null) {
            stmt.bindString(8, subUrl);
        }
 
        String mainUrl = entity.getMainUrl();
        if (mainUrl != null) {
            stmt.bindString(9, mainUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IpCamera entity) {
        // Same binding as the DatabaseStatement variant, but for Android's SQLiteStatement. Both
        // bodies must bind the same indices in the same way.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDevId());
        stmt.bindLong(2, entity.getChanId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(6, model);
        }
        stmt.bindLong(7, entity.getPermission());
 
        String subUrl = entity.getSubUrl();
        if (subUrl != null) {
            stmt.bindString(8, subUrl);
        }
 
        String mainUrl = entity.getMainUrl();
        if (mainUrl != null) {
            stmt.bindString(9, mainUrl);
        }
    }

    @Override
    protected final Void updateKeyAfterInsert(IpCamera entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(IpCamera entity) {
        // No key value exists for any entity.
        return null;
    }

    @Override
    public boolean hasKey(IpCamera entity) {
        // Always false, because the entity has no key column.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, so the base class accepts updates of existing entity objects.
        return true;
    }

    @Override
    public IpCamera readEntity(Cursor cursor, int offset) {
        // The offset lets these nine columns start anywhere in a wider cursor. With offset 3,
        // devId comes from column 3 and mainUrl from column 11. Int columns are read without a
        // null check because the schema forbids NULL in them.
        IpCamera entity = new IpCamera( //
            cursor.getInt(offset + 0), // devId
            cursor.getInt(offset + 1), // chanId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ip
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // model
            cursor.getInt(offset + 6), // permission
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // mainUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IpCamera entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setDevId(cursor.getInt(offset + 0));
        entity.setChanId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPermission(cursor.getInt(offset + 6));
        entity.setSubUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMainUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists to read.
        return null;
    }    

}
