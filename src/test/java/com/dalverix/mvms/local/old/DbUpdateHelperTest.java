/*
 * Tests the migration of the legacy camera database into the greenDAO device store.
 * writeLegacyDatabase creates the legacy mscam table with four cameras, plus an msdev table, at a
 * chosen schema version. It uses the path the app resolves for its legacy database name. updateDb
 * is then run and the device store reloaded. At version 3 three of the cameras become devices with
 * mapped types, addresses and ports; at both versions tested the msdev table is dropped.
 */
package com.dalverix.mvms.local.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The cameras of the legacy database move into the device store.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpdateHelperTest {

    /**
     * Path of the legacy database file, resolved from the name in R.string.app_db_name.
     */
    private String legacyPath;

    @Before
    public void openStores() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "acme")
                .getWritableDb()).newSession());
        String name = RuntimeEnvironment.getApplication().getString(R.string.app_db_name);
        legacyPath = RuntimeEnvironment.getApplication().getDatabasePath(name).getPath();
    }

    private void writeLegacyDatabase(int version) {
        // Opens or creates the file directly rather than through the app, so updateDb finds it as
        // an earlier install would have left it.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacyPath, null);
        db.execSQL(DbUpdateHelper.CREATE_MSCAM_TABLE);
        // A minimal msdev table; the tests only check that it is removed.
        db.execSQL("create table msdev (id integer)");
        // Four cameras: legacy type 2 by IP; type 3 registered by P2P with a MAC; type 3 by domain
        // on port 8080; and type 1 by IP.
        db.insert("mscam", null, camera(2, "", "127.0.0.1", 0, "", "Nvr"));
        db.insert("mscam", null, camera(3, "P2P", "", 0, "0A1B2C3D4E5F", "P2p cam"));
        db.insert("mscam", null, camera(3, "Domain", "localhost", 8080, "", "Domain cam"));
        db.insert("mscam", null, camera(1, "", "127.0.0.1", 0, "", "Old local"));
        // The version stored in the file decides what updateDb migrates.
        db.setVersion(version);
        db.close();
    }

    private static ContentValues camera(int type, String registration, String ip, int httpPort, String mac,
                                        String name) {
        ContentValues values = new ContentValues();
        values.put("MCamType", type);
        values.put("MRegistrationType", registration);
        values.put("MIP", ip);
        values.put("MHttpPort", httpPort);
        values.put("MMAC", mac);
        values.put("MCamName", name);
        values.put("MUserName", "admin");
        values.put("MPassword", "pwd");
        return values;
    }

    private boolean legacyTableExists(String table) {
        // Reopens the file read-only after updateDb to look the table up in sqlite_master; the
        // finally block closes it again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(legacyPath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
                new String[]{table})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    @Test
    public void versionThreeCamerasBecomeDevices() {
        writeLegacyDatabase(3);
        DbUpdateHelper.updateDb(RuntimeEnvironment.getApplication());

        DeviceMagDao.init();
        List<Device> devices = DeviceMagDao.getDeviceList();
        // Only three of the four rows arrive, because the type 1 camera is not migrated.
        assertEquals(3, devices.size());
        assertEquals(2, devices.get(0).getType());
        assertEquals("127.0.0.1", devices.get(0).getAddr());
        // Legacy type 3 is split by registration. The P2P camera becomes type 4 with its MAC as
        // the address; the domain camera keeps type 3, with its host and port 8080.
        assertEquals(4, devices.get(1).getType());
        assertEquals("0A1B2C3D4E5F", devices.get(1).getAddr());
        assertEquals(3, devices.get(2).getType());
        assertEquals("localhost", devices.get(2).getAddr());
        assertEquals(8080, devices.get(2).getPort());
        // The IP camera stored with port 0 comes out with port -1.
        assertEquals(-1, devices.get(0).getPort());
        assertFalse(legacyTableExists("msdev"));
    }

    @Test
    public void otherVersionsDropTheLegacyTablesOnly() {
        // The same rows at version 2 create no devices, yet msdev is still dropped.
        writeLegacyDatabase(2);
        DbUpdateHelper.updateDb(RuntimeEnvironment.getApplication());

        DeviceMagDao.init();
        assertEquals(0, DeviceMagDao.getDeviceList().size());
        assertFalse(legacyTableExists("msdev"));
    }
}
