/*
 * Entry point to the greenDAO schema at version 12: it creates and drops the eight tables and
 * registers the eight DAO classes. newSession hands their configs to a DaoSession. newDevSession
 * opens a writable database through DevOpenHelper, so a version bump drops every table and
 * recreates them empty.
 */
package com.dalverix.mvms.local.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to the open helpers; a stored version lower than this triggers onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 12;

	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(Database db, boolean ifNotExists) {
		// Each DAO's createTable builds its own table; ifNotExists is passed through unchanged.
		AlarmInfoDao.createTable(db, ifNotExists);
		DeviceDao.createTable(db, ifNotExists);
		FavoriteInfoDao.createTable(db, ifNotExists);
		FavoritePlayInfoDao.createTable(db, ifNotExists);
		GroupInfoDao.createTable(db, ifNotExists);
		IpCameraDao.createTable(db, ifNotExists);
		ShareDeviceInfoDao.createTable(db, ifNotExists);
		UserInfoDao.createTable(db, ifNotExists);
	}
	
	/**
	 * Drops underlying database table using DAOs.
	 */
	public static void dropAllTables(Database db, boolean ifExists) {
		AlarmInfoDao.dropTable(db, ifExists);
		DeviceDao.dropTable(db, ifExists);
		FavoriteInfoDao.dropTable(db, ifExists);
		FavoritePlayInfoDao.dropTable(db, ifExists);
		GroupInfoDao.dropTable(db, ifExists);
		IpCameraDao.dropTable(db, ifExists);
		ShareDeviceInfoDao.dropTable(db, ifExists);
		UserInfoDao.dropTable(db, ifExists);
	}

	/**
	 * Opens the named database, running onCreate or onUpgrade as needed. It returns a session with
	 * the Session identity scope.
	 */
	public static DaoSession newDevSession(Context context, String dbName) {
		DevOpenHelper helper = new DevOpenHelper(context, dbName);
		Database db = helper.getWritableDb();
		DaoSession daoSession = new com.dalverix.mvms.local.table.DaoMaster(db).newSession();
		return daoSession;
	}

	public static abstract class OpenHelper extends DatabaseOpenHelper {
		public OpenHelper(Context context, String name) {
			// Every helper opens at SCHEMA_VERSION, which decides whether onUpgrade runs.
			super(context, name, SCHEMA_VERSION);
		}

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is used because a newly created file has none of these tables yet.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all table on Upgrade! */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// ifExists true keeps the drop from failing on tables an older schema never had;
			// onCreate then rebuilds them all empty.
			dropAllTables(db, true); // 不想保存数据则使用此代码
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		// Wraps the platform database in greenDAO's StandardDatabase.
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		// Each registerDaoClass adds a DaoConfig to daoConfigMap; a DAO left out here gets no
		// config in new sessions.
		super(db, SCHEMA_VERSION);
		registerDaoClass(AlarmInfoDao.class);
		registerDaoClass(DeviceDao.class);
		registerDaoClass(FavoriteInfoDao.class);
		registerDaoClass(FavoritePlayInfoDao.class);
		registerDaoClass(GroupInfoDao.class);
		registerDaoClass(IpCameraDao.class);
		registerDaoClass(ShareDeviceInfoDao.class);
		registerDaoClass(UserInfoDao.class);
	}
	
	@Override
	public DaoSession newSession() {
		// Session scope caches loaded entities by key within one session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
	
}
