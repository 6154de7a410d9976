package com.dalverix.mvms.local.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud account's user, groups and shares in the app's database, and a schema change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private static final String DB_NAME = "account-store-test";

    private DaoMaster.DevOpenHelper helper;
    private DaoSession session;

    @Before
    public void openDatabase() {
        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    @Test
    public void loggedInUserKeepsANewToken() {
        UserInfo user = new UserInfo(null, "user@localhost", "Nick", "user@localhost", "pwd", "t1",
                "r1", "eu", "http://127.0.0.1", "2026/01/01 00:00:00");
        session.getUserInfoDao().insert(user);
        user.setToken("t2");
        session.getUserInfoDao().update(user);
        session.clear();

        UserInfo read = session.getUserInfoDao().queryBuilder().list().get(0);
        assertEquals("t2", read.getToken());
        assertEquals("r1", read.getRefreshToken());
        assertEquals("http://127.0.0.1", read.getUrl());

        session.getUserInfoDao().deleteAll();
        assertEquals(0, session.getUserInfoDao().count());
    }

    @Test
    public void groupIsRenamedAndDeletedById() {
        GroupInfo group = new GroupInfo("g1", "u1", "Office", "2026", "2026");
        long id = session.getGroupInfoDao().insert(group);
        session.getGroupInfoDao().insert(new GroupInfo("g2", "u1", "Home", "", ""));
        group.setGroupName("Office 2");
        session.getGroupInfoDao().update(group);
        session.clear();

        GroupInfo read = session.getGroupInfoDao().load(id);
        assertEquals("Office 2", read.getGroupName());
        assertEquals(new GroupInfo("g1", null, null, null, null), read);

        session.getGroupInfoDao().queryBuilder().where(GroupInfoDao.Properties.Id.eq(id))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getGroupInfoDao().delete(read);
        assertNull(session.getGroupInfoDao().load(id));
        assertEquals(1, session.getGroupInfoDao().count());
    }

    @Test
    public void shareKeepsItsRecipientAndRights() {
        ShareDeviceInfo share = new ShareDeviceInfo("2026/12/31", "CAB12A0B1C2D3E4F5XYZ", "Door", "Door cam",
                "live,playback", "pwd", "g1", "g2", "owner", "u1", "u2", "friend", "2026", "2026", 1);
        long id = session.getShareDeviceInfoDao().insert(share);
        session.clear();

        ShareDeviceInfo read = session.getShareDeviceInfoDao().load(id);
        assertEquals("u2", read.getTouserid());
        assertEquals("live,playback", read.getDeviceUserOps());
        assertEquals(1, read.getShareType());
    }

    @Test
    public void newSchemaVersionStartsFromEmptyTables() {
        session.getGroupInfoDao().insert(new GroupInfo("g1", "u1", "Office", "", ""));
        helper.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DB_NAME).getPath(), null, 0);
        db.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        db.close();

        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
        assertEquals(0, session.getGroupInfoDao().count());
        session.getGroupInfoDao().insert(new GroupInfo("g1", "u1", "Office", "", ""));
        assertEquals(1, session.getGroupInfoDao().count());
    }
}
