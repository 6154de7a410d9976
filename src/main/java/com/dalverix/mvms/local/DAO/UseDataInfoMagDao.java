package com.dalverix.mvms.local.DAO;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.local.table.UseDataInfo;
import com.dalverix.mvms.util.SharedPrefs;

/**
 * Keeps the one UseDataInfo record, as JSON in the default preferences.
 */
public final class UseDataInfoMagDao {

    private static final String KEY_USE_DATA_INFO = "KeyUseDataInfo";

    private UseDataInfoMagDao() {
        throw new AssertionError();
    }

    public static void addUseDataInfo(UseDataInfo info) {
        SharedPrefs.getDefault().putString(KEY_USE_DATA_INFO, JSON.toJSONString(info));
    }

    /**
     * Null until a record is added.
     */
    public static UseDataInfo getUseDataInfo() {
        String json = SharedPrefs.getDefault().getString(KEY_USE_DATA_INFO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, UseDataInfo.class);
    }

    public static void updateUseDataInfo(UseDataInfo info) {
        addUseDataInfo(info);
    }
}
