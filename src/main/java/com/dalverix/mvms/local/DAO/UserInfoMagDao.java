/*
 * Caches the stored UserInfo rows in memory and treats the first row as the current user. init()
 * must run before any other method. Login state is worked out from that first row's tokens without
 * touching the database.
 */
package com.dalverix.mvms.local.DAO;

import android.text.TextUtils;

import com.dalverix.mvms.local.table.UserInfo;

import java.util.List;

public class UserInfoMagDao {

    private static List<UserInfo> sUserInfoList;

    private UserInfoMagDao(){
        throw new AssertionError();
    }

    public static void init(){
        sUserInfoList = DaoProvide.getUserInfoDao().queryBuilder().list();
    }

    public static void addUserInfo(UserInfo userInfo){
        DaoProvide.getUserInfoDao().insert(userInfo);
        sUserInfoList.add(userInfo);
    }

    /**
     * Clears every stored user row and the cache; afterwards getUserInfo returns null and isLogin
     * returns false.
     */
    public static void deletUserInfo(){
        DaoProvide.getUserInfoDao().deleteAll();
        sUserInfoList.clear();
    }

    public static void updateUserInfo(UserInfo userInfo){
        // Only a user already cached, found by equals, is written; otherwise the call does
        // nothing.
        int index = sUserInfoList.indexOf(userInfo);
        if (index != -1){
            DaoProvide.getUserInfoDao().update(userInfo);
            sUserInfoList.remove(index);
            sUserInfoList.add(index,userInfo);
        }
    }

    public static UserInfo getUserInfo(){
        if (sUserInfoList.size()>0){
            return sUserInfoList.get(0);
        }
        return null;
    }

    /**
     * Both tokens must be non-empty. For example, token "abc" with refresh token "" gives false,
     * and an empty cache also gives false.
     */
    public static boolean isLogin(){
        boolean isLogin = false;
        if (sUserInfoList.size()>0){
            UserInfo userInfo = sUserInfoList.get(0);
            if(userInfo.getToken() != null && !TextUtils.isEmpty(userInfo.getToken())
            && userInfo.getRefreshToken() != null && !TextUtils.isEmpty(userInfo.getRefreshToken())){
                isLogin = true;
            }
        }
        return isLogin;
    }

}
