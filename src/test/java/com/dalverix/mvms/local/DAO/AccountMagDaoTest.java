/*
 * Tests the app's stores for the logged-in user, groups, device shares and alarms, using a fresh
 * greenDAO session on a database named acme. Each test writes through a store and then calls that
 * store's init to reload it from the database. Assertions after init therefore check what was
 * persisted, not the object the test changed. The alarm test instead checks the repeat check
 * against the stored rows.
 */
package com.dalverix.mvms.local.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The logged-in user, groups, shares and alarms through the app's stores; each store is read back
 * from the database with init().
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMagDaoTest {

    /**
     * Hands every store a session on the acme database before each test. The tests expect it to
     * hold no rows yet, as the first assertion of the login test shows.
     */
    @Before
    public void openStore() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "acme")
                .getWritableDb()).newSession());
    }

    @Test
    public void userIsLoggedInWhileBothTokensAreKept() {
        // No user row exists yet, so nobody counts as logged in.
        assertFalse(UserInfoMagDao.isLogin());
        UserInfoMagDao.addUserInfo(new UserInfo(null, "user@localhost", "Nick", "user@localhost", "pwd", "t1",
                "r1", "eu", "http://127.0.0.1", "2026/01/01 00:00:00"));
        UserInfo user = UserInfoMagDao.getUserInfo();
        // Changes the token on the object the store returned and writes it back; the init below
        // proves the new token reached the database.
        user.setToken("t2");
        UserInfoMagDao.updateUserInfo(user);

        UserInfoMagDao.init();
        assertTrue(UserInfoMagDao.isLogin());
        assertEquals("t2", UserInfoMagDao.getUserInfo().getToken());

        // Blanking the refresh token on the held user, without saving, already ends the login.
        // isLogin therefore reads the held user and needs a non-empty refresh token.
        UserInfoMagDao.getUserInfo().setRefreshToken("");
        assertFalse(UserInfoMagDao.isLogin());
        // After the delete and reload no user is held at all, so getUserInfo gives null.
        UserInfoMagDao.deletUserInfo();
        UserInfoMagDao.init();
        assertNull(UserInfoMagDao.getUserInfo());
    }

    @Test
    public void groupIsRenamedFromACloudCopyAndDeleted() {
        GroupInfoMagDao.addGroupInfo(new GroupInfo("g1", "u1", "Office", "", ""));
        GroupInfoMagDao.addGroupInfo(new GroupInfo("g2", "u1", "Home", "", ""));
        // The update passes a new object carrying the existing id g1, as a copy from the cloud
        // would, and the stored name is replaced.
        GroupInfoMagDao.updateGroupInfo(new GroupInfo("g1", "u1", "Office 2", "", ""));

        GroupInfoMagDao.init();
        assertEquals("Office 2", GroupInfoMagDao.getGroupInfo("g1").getGroupName());
        GroupInfoMagDao.deletGroupInfo(GroupInfoMagDao.getGroupInfo("g1"));
        GroupInfoMagDao.init();
        assertNull(GroupInfoMagDao.getGroupInfo("g1"));
        // Only g2 is left after g1 is deleted.
        assertEquals(1, GroupInfoMagDao.getGroupList().size());
    }

    @Test
    public void sharesAreSortedByDirectionEditedAndDeleted() {
        // The two rows share a device but differ in the direction argument (owner versus me) and
        // in the users. init files the first under shares to me and the second under shares by me,
        // as the counts after the delete confirm.
        ShareDeviceInfoMagDao.addShareDeviceInfo(new ShareDeviceInfo("2026/12/31", "CAB12A0B1C2D3E4F5XYZ", "Door",
                "Door", "live", "pwd", "g1", "g2", "owner", "u1", "u2", "friend", "", "", 1));
        ShareDeviceInfoMagDao.addShareDeviceInfo(new ShareDeviceInfo("2026/12/31", "CAB12A0B1C2D3E4F5XYZ", "Door",
                "Door", "live", "pwd", "g1", "g2", "me", "u2", "u3", "other", "", "", 2));

        ShareDeviceInfoMagDao.init();
        assertEquals(1, ShareDeviceInfoMagDao.getShareToMeDevices().size());
        assertEquals(1, ShareDeviceInfoMagDao.getShareByMeDevices().size());
        // The lookup takes the device id string and u3, which only the second row carries.
        ShareDeviceInfo byMe = ShareDeviceInfoMagDao.getShareDeviceInfo("CAB12A0B1C2D3E4F5XYZ", "u3");
        assertEquals("other", byMe.getTouser());

        // Round-trips the share through a Parcel, as passing it between screens would, so the
        // update below runs on a separate copy rather than the object the store holds.
        Parcel parcel = Parcel.obtain();
        byMe.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShareDeviceInfo edited = ShareDeviceInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        edited.setDeviceName("Front door");
        ShareDeviceInfoMagDao.updateShareDeviceInfo(edited);
        ShareDeviceInfoMagDao.init();
        byMe = ShareDeviceInfoMagDao.getShareDeviceInfo("CAB12A0B1C2D3E4F5XYZ", "u3");
        assertEquals("Front door", byMe.getDeviceName());
        // Deleting the by-me share leaves the to-me share of the same device, so the delete
        // matches more than the device id.
        ShareDeviceInfoMagDao.deleteShareDeviceInfo(byMe);
        ShareDeviceInfoMagDao.init();
        assertEquals(0, ShareDeviceInfoMagDao.getShareByMeDevices().size());
        assertEquals(1, ShareDeviceInfoMagDao.getShareToMeDevices().size());
    }

    @Test
    public void alarmIsARepeatUntilDeleted() {
        // sameEvent matches this alarm in every argument; otherDevice differs only in the second
        // argument, 2 instead of 1.
        AlarmInfo alarm = new AlarmInfo(null, 1, "Motion", "msg", "1", "1", 100L, 100L, "motion detection", "0", "",
                0, 1, 1);
        AlarmInfoMagDao.addAlarmInfo(alarm);
        AlarmInfo sameEvent = new AlarmInfo(null, 1, "Motion", "msg", "1", "1", 100L, 100L, "motion detection", "0",
                "", 0, 1, 1);
        AlarmInfo otherDevice = new AlarmInfo(null, 2, "Motion", "msg", "1", "1", 100L, 100L, "motion detection",
                "0", "", 0, 1, 1);
        // The repeat check compares against stored rows rather than object identity: sameEvent was
        // never saved, yet it counts as a repeat.
        assertTrue(AlarmInfoMagDao.getAlarmInfoIsRepeat(sameEvent));
        assertFalse(AlarmInfoMagDao.getAlarmInfoIsRepeat(otherDevice));

        // Once the saved alarm is deleted, the same event is no longer a repeat.
        AlarmInfoMagDao.deletAlarmInfo(alarm);
        assertFalse(AlarmInfoMagDao.getAlarmInfoIsRepeat(sameEvent));
    }
}
