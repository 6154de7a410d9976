package com.dalverix.mvms.utils;

import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.event.CloudEvent;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.view.PageChangeView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

/**
 * Cloud requests made outside a screen's own view contract; answers come as CloudEvents.
 */
public class CloudHelper {

    private static final CloudHelper INSTANCE = new CloudHelper();

    private CloudHelper() {
    }

    public static CloudHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Syncs the logged-in account's cloud devices into the local tables, then posts CloudEvent 16
     * whose responseInfo holds the cloud's result code.
     */
    public void requestCloudDeviceList(int pageSize) {
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        RequestTasks.syncCloudData(new PageChangeView() {
            @Override
            public void onPageChanged(int resultCode, int requestCount) {
                CloudResponseInfo responseInfo = new CloudResponseInfo();
                responseInfo.setRet(resultCode);
                CloudEvent event = new CloudEvent(16);
                event.responseInfo = responseInfo;
                EventBus.getDefault().post(event);
            }

            @Override
            public <T> LifecycleTransformer<T> bindLifecycle() {
                return RxLifecycle.bind(Observable.never());
            }
        }, userInfo != null ? userInfo.getUsername() : "", pageSize);
    }
}
