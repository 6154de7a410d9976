/*
 * Opens the app database at version 4 so that SQLiteOpenHelper can migrate it from the legacy
 * camera schema. When the stored version is 3, onUpgrade reads the mscam rows through queryOldDb
 * and turns camera types 2 and 3 into Device objects. It hands them to DeviceMagDao.addDeviceList,
 * then drops the legacy tables, mscam last. For any other older version the tables are only
 * dropped. onOpen runs after onCreate or onUpgrade on every open, so an empty mscam exists again
 * once the database is open.
 */
package com.dalverix.mvms.local.old;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.Device;

import java.util.ArrayList;
import java.util.List;

public class DbUpdateHelper extends SQLiteOpenHelper {
    /**
     * Table read by queryOldDb; it must still exist when onUpgrade queries it.
     */
    private static final String CAM_TABLE_NAME = "mscam";

    private static final String DROP_TABLE_1 = "drop table if exists msparam";
    private static final String DROP_TABLE_2 = "drop table if exists msdev";
    private static final String DROP_TABLE_3 = "drop table if exists mscaminfo";
    private static final String DROP_TABLE_4 = "drop table if exists msfavorites";
    private static final String DROP_TABLE_5 = "drop table if exists msalarminfo";
    private static final String DROP_TABLE_6 = "drop table if exists unclose_alarm_nvr";
    private static final String DROP_TABLE_7 = "drop table if exists mscam";
    /**
     * Schema of the legacy camera table. queryOldDb reads only MCamType, MCamName, MUserName,
     * MPassword, MIP, MRegistrationType, MMAC and MHttpPort. "if not exists" lets onOpen run this
     * on every open without failing.
     */
    public static final String CREATE_MSCAM_TABLE = "create table if not exists mscam ("
            + "MDevID integer primary key autoincrement, "
            + "MIP varchar(32), "
            + "MOnvifPort integer, "
            + "MHttpPort integer, "
            + "MRegistrationType varchr(64), "
            + "MDevModel varchar(64), "
            + "MNetMask varchar(64), "
            + "MUserName varchar(32), "
            + "MPassword varchar(32), "
            + "MCamType integer, "
            + "MProtocol integer, "
            + "MRtspMain varchar(64), "
            + "MRtspSub varchar(64), "
            + "MViewIndex integer, "
            + "MAudioOn integer, "
            + "MCamName varchar(32) not null, "
            + "MStreamType integer, "
            + "MAlarmOn integer, "
            + "MExtraID integer, "
            + "MChanID integer,"
            + "MSN varchar(32),"
            + "MInterval integer,"
            + "MRealIP varchar(32),"
            + "MVersion varchar(32),"
            + "MP2PType int,"
            + "MMAC varchar(32),"
            + "MPtzCtl integer,"
            + "MRemoteRecord integer,"
            + "MRemoteSnapshot integer,"
            + "MRemoteLv integer,"
            + "MRemotePb integer,"
            + "MRemoteCM integer)";

    public DbUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    /**
     * 更新数据
     */
    public static void updateDb(Context context) {
        // The database name comes from a string resource through the application context, while
        // the passed context is what the helper opens the file with.
        String dbName = DalverixApplication.getAppContext().getString(R.string.app_db_name);
        // Opening at version 4 fires onCreate for a new file or onUpgrade for a lower stored
        // version, then onOpen; the returned database is not kept.
        new DbUpdateHelper(context, dbName, null, 4).getWritableDatabase();
    }

    /**
     * A new file holds no legacy data, so nothing is created here; onOpen still adds mscam
     * afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs after any onCreate or onUpgrade, so the mscam dropped by an upgrade is recreated
        // here, empty.
        super.onOpen(db);
        // 确保旧的摄像机表存在
        db.execSQL(CREATE_MSCAM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a 3-to-4 upgrade carries devices over; an upgrade from 1 or 2 skips straight to the
        // drops and loses the old rows.
        if (oldVersion == 3 && newVersion == 4) {// 版本4插入数据库
            // The query has to run before DROP_TABLE_7 removes mscam further down.
            List<Device> devList = queryOldDb(db);
            if (devList.size() > 0) {
                // An empty result skips the DAO call entirely.
                DeviceMagDao.addDeviceList(devList);
            }
        }
        // 1，删除无用表
        db.execSQL(DROP_TABLE_1);
        db.execSQL(DROP_TABLE_2);
        db.execSQL(DROP_TABLE_3);
        db.execSQL(DROP_TABLE_4);
        db.execSQL(DROP_TABLE_5);
        db.execSQL(DROP_TABLE_6);
        // 2，删除无用表
        db.execSQL(DROP_TABLE_7);
    }


    /**
     * 获取旧的表里面数据
     */
    public List<Device> queryOldDb(SQLiteDatabase db) {
        // Scans every mscam row and keeps only camera types 2 and 3, choosing devtype, host and
        // port per row.
        List<Device> oldDeviceList = new ArrayList<Device>();
        // No selection, so all rows and all columns are returned.
        Cursor mCursor = db.query(CAM_TABLE_NAME, null, null, null, null, null, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                //  IPC和local
                int type = mCursor.getInt(mCursor.getColumnIndex("MCamType"));
                // Rows of any other MCamType are skipped without error.
                if (type == 2 || type == 3) {
                    String name = mCursor.getString(mCursor.getColumnIndex("MCamName"));
                    String usr = mCursor.getString(mCursor.getColumnIndex("MUserName"));
                    String pwd = mCursor.getString(mCursor.getColumnIndex("MPassword"));
                    String host = "";
                    // Defaults: devtype 2 and port -1. Port stays -1 for every device except the
                    // domain case below.
                    int devtype = 2;
                    int port = -1;
                    // Type 2 uses MIP as host with devtype 2.
                    if (type == 2) {

                        host = mCursor.getString(mCursor.getColumnIndex("MIP"));
                        devtype = 2;
                    } else { // IPC
                        String registrationType = mCursor.getString(mCursor.getColumnIndex("MRegistrationType"));
                        // The literal-first equals also handles a null MRegistrationType, which
                        // falls to the domain branch.
                        if ("P2P".equals(registrationType)) {// P2P
                            host = mCursor.getString(mCursor.getColumnIndex("MMAC"));
                            devtype = 4;
                        } else {// Domain
                            // Example: MCamType 3 with MRegistrationType "DDNS" gives devtype 3,
                            // host from MIP and port from MHttpPort; with "P2P" it would give
                            // devtype 4 with host from MMAC and port -1.
                            host = mCursor.getString(mCursor.getColumnIndex("MIP"));
                            port = mCursor.getInt(mCursor.getColumnIndex("MHttpPort"));
                            devtype = 3;
                        }
                    }
                    // The id is null, so the DAO can assign one. The other trailing arguments are
                    // fixed values, the same for every migrated row.
                    oldDeviceList.add(new Device(null
                            , name
                            , devtype
                            , host
                            , port
                            , usr
                            , pwd
                            , ""
                            , ""
                            , false
                            , 63
                            , ""
                            , ""
                            , ""));
                }
            }
        }
        // The cursor is closed only after the whole scan completes.
        if (mCursor != null) {
            mCursor.close();
        }
        return oldDeviceList;
    }


}
