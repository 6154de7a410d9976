/*
 * Provides static entry points that run cloud-account, device, live view, playback and router
 * requests through the native control layer and hand the results to view callbacks. Each method
 * wraps its input in an RxJava Observable and does the blocking native call and any local database
 * work on the io scheduler. It then delivers the result on the Android main thread, and most
 * methods bind the chain to the view through bindLifecycle. Cloud responses carry a ret code, and
 * non-zero codes go to handleCloudError. That method shows a toast, or for the session codes -10
 * and -11 it wipes local cloud data and routes to login. Methods that need a live device first
 * queue a connect task if none exists and block on its future, and many cloud successes end with
 * refreshUserInfo.
 */
package com.dalverix.mvms.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.DeviceConnectTask;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.engine.DeviceTaskManager;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.CloudAccountView;
import com.dalverix.mvms.view.CloudRegisterView;
import com.dalverix.mvms.view.CloudBindCheckView;
import com.dalverix.mvms.view.CloudBindView;
import com.dalverix.mvms.view.CloudResetView;
import com.dalverix.mvms.view.CloudDeleteView;
import com.dalverix.mvms.view.CloudDeviceView;
import com.dalverix.mvms.view.CloudInfoView;
import com.dalverix.mvms.view.CloudListView;
import com.dalverix.mvms.view.CloudLoginView;
import com.dalverix.mvms.view.CloudLogoutView;
import com.dalverix.mvms.view.CloudOnlineView;
import com.dalverix.mvms.view.CloudPasswordView;
import com.dalverix.mvms.view.CloudQueryView;
import com.dalverix.mvms.view.CloudSendCodeView;
import com.dalverix.mvms.view.CloudSettingsView;
import com.dalverix.mvms.view.CloudStatusView;
import com.dalverix.mvms.view.CloudSyncView;
import com.dalverix.mvms.view.CloudUnbindView;
import com.dalverix.mvms.view.CloudUpdateView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigResultView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.DeviceDetailView;
import com.dalverix.mvms.view.DeviceRefreshView;
import com.dalverix.mvms.view.DeviceView;
import com.dalverix.mvms.view.EmptyView;
import com.dalverix.mvms.view.GroupDetailView;
import com.dalverix.mvms.view.CloudVerifyView;
import com.dalverix.mvms.view.GroupView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.view.PlaybackView;
import com.dalverix.mvms.view.RefreshView;
import com.dalverix.mvms.view.RouterActionView;
import com.dalverix.mvms.view.RouterConfigView;
import com.dalverix.mvms.view.RouterControlView;
import com.dalverix.mvms.view.RouterDeviceView;
import com.dalverix.mvms.view.RouterInfoView;
import com.dalverix.mvms.view.RouterRebootView;
import com.dalverix.mvms.view.RouterSettingsView;
import com.dalverix.mvms.view.RouterSimStatusView;
import com.dalverix.mvms.view.RouterSimView;
import com.dalverix.mvms.view.RouterStatusView;
import com.dalverix.mvms.view.RouterView;
import com.dalverix.mvms.view.RouterWanStatusView;
import com.dalverix.mvms.view.RouterWanView;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.view.ShareDeviceView;
import com.dalverix.mvms.view.SpeedTestView;
import com.dalverix.mvms.view.SplitPlayView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.exception.DeviceConnectException;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.jni.live.VideoStreamParam;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.DAO.AlarmInfoMagDao;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.local.bean.DeviceSpeedTestInfo;
import com.dalverix.mvms.local.bean.EditDevice;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.bean.RefreshDevice;
import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.local.table.RouterSimInfo;
import com.dalverix.mvms.local.table.RouterWanInfo;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Keeps no instance state apart from the static resultCode that syncCloudData uses. Every method
 * is static. Only editDevice and searchPlaybackFiles return their subscription's Disposable; the
 * rest return void.
 */
public final class RequestTasks {

    /**
     * Turns a failed cloud ret into feedback for the user. Each code from -2 to -24 maps to a
     * string resource shown as a toast, and -12, -13, -14 and -20 also append the response's last
     * message. The codes -10 and -11 remove local cloud data and show a blocking dialog that leads
     * to login. Any other code, including -1 or a positive value, goes to the final branch.
     * context is used only for the dialog and for the two activity starts.
     */
    public static void handleCloudError(final Context context, CloudResponseInfo cloudInfo) {

        if (cloudInfo.getRet() == -9) {
            ToastUtils.showToastRes(R.string.invalid_username_or_password);
        } else if (cloudInfo.getRet() == -3) {
            ToastUtils.showToastRes(R.string.params_invalid);
        } else if (cloudInfo.getRet() == -4) {
            ToastUtils.showToastRes(R.string.username_already_exists);
        } else if (cloudInfo.getRet() == -5) {
            ToastUtils.showToastRes(R.string.email_already_exists);
        } else if (cloudInfo.getRet() == -6) {
            ToastUtils.showToastRes(R.string.system_busy);
        } else if (cloudInfo.getRet() == -7) {
            ToastUtils.showToastRes(R.string.verification_code_incorrect);
        } else if (cloudInfo.getRet() == -8) {
            ToastUtils.showToastRes(R.string.verification_code_expired);
        } else if (cloudInfo.getRet() == -13) {
            // The server's last message is placed between two string resources, so the toast reads
            // as the first resource, then the message, then the second resource.
            ToastUtils.showToast(DalverixApplication.getAppContext().getString(R.string.support_adding_up) + cloudInfo.getLastMessage() + DalverixApplication.getAppContext().getString(R.string.space_groups));
        } else if (cloudInfo.getRet() == -14) {
            // For -14 the message is appended after the resource text with no separator, as for
            // -12 below.
            ToastUtils.showToast(DalverixApplication.getAppContext().getString(R.string.device_has_been_registered_by_another_account) + cloudInfo.getLastMessage());
        } else if (cloudInfo.getRet() == -15) {
            ToastUtils.showToastRes(R.string.device_already_exists_in_account_);
        } else if (cloudInfo.getRet() == -16) {
            ToastUtils.showToastRes(R.string.failed_to_bind_device_to_account);
        } else if (cloudInfo.getRet() == -12) {
            ToastUtils.showToast(DalverixApplication.getAppContext().getString(R.string.maximum_sharing_number) + cloudInfo.getLastMessage());
        } else if (cloudInfo.getRet() == -17) {
            ToastUtils.showToastRes(R.string.share_can_not_include_yourself);
        } else if (cloudInfo.getRet() == -22) {
            ToastUtils.showToastRes(R.string.failed_to_share_device_other_account_limit);
        } else if (cloudInfo.getRet() == -23) {
            ToastUtils.showToastRes(R.string.failed_to_share_device);
        } else if (cloudInfo.getRet() == -24) {
            ToastUtils.showToastRes(R.string.devices_can_not_operated_different_regions);
        } else if (cloudInfo.getRet() == -18) {
            ToastUtils.showToastRes(R.string.code_format_incorrect);
        } else if (cloudInfo.getRet() == -19) {
            ToastUtils.showToastRes(R.string.get_regions_failed);
        } else if (cloudInfo.getRet() == -20) {
            // As with -13, the server message sits between two resources, so the limit text and
            // its explanation surround whatever value the response carries.
            ToastUtils.showToast(DalverixApplication.getAppContext().getString(R.string.account_support_adding_up_to) + cloudInfo.getLastMessage() + DalverixApplication.getAppContext().getString(R.string.add_device_to_local_network));
        } else if (cloudInfo.getRet() == -21) {
            ToastUtils.showToastRes(R.string.device_does_not_exist);
        } else if (cloudInfo.getRet() == -2) {
            ToastUtils.showToastRes(R.string.network_error);
        } else if (cloudInfo.getRet() == -11 || cloudInfo.getRet() == -10) {
            // the cloud session is no longer valid: drop local cloud data and send the user back to login
            if (UserInfoMagDao.getUserInfo() != null) {
                // Cleanup only runs while a user row exists. A second session error after the
                // first one has wiped the user skips straight to the dialog. The user, share and
                // group tables are emptied first, before any per-device work starts.
                UserInfoMagDao.deletUserInfo();
                ShareDeviceInfoMagDao.deletAllShareDeviceInfo();
                GroupInfoMagDao.deletAllGroupInfo();

                // Each stored cloud device gets its own io chain, so alarm switch-off for several
                // devices runs in parallel. Devices whose alarm is off pass through unchanged and
                // are still deleted in onNext.
                List<Device> deleteDevices = DeviceMagDao.getCloudDevices();
                List<Observable<Device>> fObList = new ArrayList<>();
                for (final Device cloudDevice : deleteDevices) {
                    fObList.add(
                            Observable.just(cloudDevice).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).map(new Function<Device, Device>() {
                                @Override
                                public Device apply(@NonNull Device device) throws Exception {
                                    // Push registration is held on the device, so it is switched
                                    // off there before the local row goes. A device whose connect
                                    // attempt fails keeps its registration on the device, but its
                                    // row is still deleted.
                                    if (device.getAlarmOn()) {
                                        if (!cloudDevice.getIsConnect()) {
                                            DeviceConnectTask hTask = DeviceConnectManager.getInstance().findConnection(cloudDevice.getId());
                                            // A connect task is queued only if none exists for
                                            // this id. Either way the code waits on the task's
                                            // future, so getConnectFuture must return one for this id.
                                            if (hTask == null) {
                                                List<Device> deviceList = new ArrayList<>();
                                                deviceList.add(cloudDevice);
                                                DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                            }
                                            Future future = DeviceConnectManager.getInstance().getConnectFuture(cloudDevice.getId());
                                            future.get();
                                        }
                                        if (cloudDevice.getIsConnect()) {
                                            // When isNewPushDevice returns 1, the app's own push
                                            // type and push token are used. Any other value uses
                                            // push type 2 with the registration id in both id
                                            // slots. deleteCloudDevices and deleteDevices pass the
                                            // same trailing 0, 1 pair when they switch alarms off.
                                            if (MsNdkCtrl.isNewPushDevice((int) cloudDevice.getId().longValue()) == 1) {
                                                MsNdkCtrl.switchAlarmStatus((int) cloudDevice.getId().longValue(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 1);
                                            } else {
                                                MsNdkCtrl.switchAlarmStatus((int) cloudDevice.getId().longValue(), 2, AppUtils.getDeviceId(),
                                                        DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                                        0, 1);
                                            }
                                        }
                                    }
                                    return device;
                                }
                            })
                    );
                }

                // The later observeOn decides where the observer runs, so the remove events and
                // row deletions happen on the main thread. Results arrive in the order the devices
                // finish, not list order. The subscription is not tied to any view lifecycle. An
                // exception from any device's chain, such as one from future.get, ends the merge,
                // and devices not yet emitted are not deleted.
                Observable.merge(fObList).observeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Device>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Device device) {
                        int deviceId = (int) device.getId().longValue();
                        // Live view and playback listeners are told to drop the device before its
                        // row is deleted, so they hear of it while the row still exists.
                        EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, deviceId));
                        EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, deviceId));

                        DeviceMagDao.deleteDevice(device);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

            // Only -11 or -10 can reach this branch, so one of the two strings is always chosen
            // and afterLoginText is never left empty.
            String afterLoginText = "";
            if (cloudInfo.getRet() == -11) {
                afterLoginText = DalverixApplication.getAppContext().getString(R.string.account_infomation_has_changed);
            } else if (cloudInfo.getRet() == -10) {
                afterLoginText = DalverixApplication.getAppContext().getString(R.string.session_has_expired);
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.warning);
            builder.content(afterLoginText);
            // With cancelable false, back presses and outside taps do not close the dialog; the OK
            // button is the only way out.
            builder.cancelable(false);
            builder.positiveText(R.string.ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                    // LiveViewActivity is started with CLEAR_TOP first, so any activities above an
                    // existing instance are closed. LoginActivity is then pushed on top, and the
                    // user lands on login with live view beneath it.
                    Intent intent = new Intent(context, LiveViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent2);
                }
            });
            builder.show();
        } else {
            // Callers in this class call handleCloudError only when ret is non-zero, so 0 never
            // reaches here. The prefix is a literal rather than a string resource, so it is the
            // same text in every language.
            ToastUtils.showToast("Unknown error" + " - " + cloudInfo.getLastMessage());
        }
    }

    /**
     * Asks the cloud to send a registration code to email. The native call fills a fresh
     * CloudResponseInfo on the io scheduler. showSync always gets the response, even on failure,
     * and a non-zero ret then goes to handleCloudError. An exception ends in the empty onError
     * with no view callback.
     */
    public static void cloudRegisterCode(final CloudSyncView rv, final String email) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudRegisterCode(email, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        // The view is handed the response before any error handling, so it can
                        // update its state even when a toast or dialog follows.
                        rv.showSync(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            // rv is cast to Context, so the view passed in must also be a Context.
                            // Any other implementation fails with ClassCastException here, and
                            // only when ret is non-zero.
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Requests a password-reset code for email. It follows the same flow as cloudRegisterCode:
     * showSendCode always runs, and a non-zero ret is then passed to handleCloudError.
     */
    public static void forgotCode(final CloudSendCodeView rv, final String email) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        // The native call writes its ret and last message into cloudInfo, which is
                        // then emitted as the chain's only item.
                        MsNdkCtrl.cloudForgotCode(email, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showSendCode(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends email, the reset code and the new password in one request. email seeds the Observable,
     * while code and password are captured final parameters read inside apply.
     */
    public static void forgotConfirm(final CloudBindCheckView rv, final String email, final String code, final String password) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudForgotConfirm(email, code, password, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        // showBindCheck sees every response; only a non-zero ret adds a toast or
                        // the session dialog.
                        rv.showBindCheck(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Completes an account registration with email, code and password. The result goes to
     * showDevices regardless of ret, and a failure is also passed to handleCloudError.
     */
    public static void cloudRegisterConfirm(final CloudDeviceView rv, final String email, final String code, final String password) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudRegisterConfirm(email, code, password, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showDevices(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Logs in with username and password. No user is stored here and refreshUserInfo is not called
     * on success; showStatus receives the response and decides what follows.
     */
    public static void cloudLogin(final CloudStatusView rv, final String username, final String password) {
        Observable.just(username)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String username) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        // username arrives through the chain's item and password through the
                        // captured parameter; both go to cloudLogin together.
                        MsNdkCtrl.cloudLogin(username, password, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        // A session code from the server during login takes the same path as any
                        // other failure and can open the login dialog.
                        rv.showStatus(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Registers an account with email, password, code and nickname in a single request. showList
     * always receives the response, and a non-zero ret is then handled.
     */
    public static void cloudRegister(final CloudListView rv, final String email, final String password, final String code, final String nickname) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudRegister(email, password, code, nickname, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showList(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shares a device with the accounts listed in shareInfo's touser field. On ret 0 the stored
     * user token is refreshed in the background; otherwise the ret goes to handleCloudError.
     */
    public static void shareDevice(final CloudOnlineView rv, final ShareDeviceInfo shareInfo) {
        Observable.just(shareInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<ShareDeviceInfo, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull ShareDeviceInfo shareInfo) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        // touser must parse to a JSON object. Input that parses to anything other
                        // than a map fails this cast, and the exception ends in the empty onError
                        // with no view callback.
                        Map<String, Object> stringToMap = (Map<String, Object>) com.alibaba.fastjson.JSON.parse(shareInfo.getTouser());
                        final List<String> userList = new ArrayList<>();
                        final List<String> publicKeyList = new ArrayList<>();
                        // Keys become the user list and values the public-key list in the same
                        // pass, so index i of both arrays belongs to one user. An empty object
                        // sends two empty arrays and the request still goes out.
                        for (Map.Entry<String, Object> entry : stringToMap.entrySet()) {
                            userList.add(entry.getKey().toString());
                            publicKeyList.add(entry.getValue().toString());
                        }
                        MsNdkCtrl.cloudShareDevice(shareInfo, userList.toArray(new String[userList.size()]), publicKeyList.toArray(new String[publicKeyList.size()]), cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showOnline(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            // Refreshing the token only after success keeps a failed share from
                            // touching the stored user.
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //==============================Refresh==============================

    public static void refreshDevices(final DeviceRefreshView rv, List<Device> devices, final int channelPermission) {
        final List<Observable<RefreshDevice>> fObList = new ArrayList<>();
        for (final Device cloudDevice : devices) {
            fObList.add(
                    Observable.just(cloudDevice).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .map(new Function<Object, RefreshDevice>() {
                                @Override
                                public RefreshDevice apply(@NonNull Object o) {
                                    // The Device is wrapped so the chain can carry the filtered
                                    // camera list along with it to showRefreshDevice.
                                    RefreshDevice refreshDevice = new RefreshDevice((Device) o);
                                    return refreshDevice;
                                }
                            }).filter(new Predicate<RefreshDevice>() {
                        @Override
                        public boolean test(@NonNull RefreshDevice refreshDevice) throws Exception {
                            int deviceId = (int) refreshDevice.device.getId().longValue();

                            // The two failure checks below differ by who created the task. When
                            // this call queued the connect, the in-memory cloudDevice flag is
                            // read. When a task already existed, the stored row from DeviceMagDao
                            // is read instead, and a missing row counts as not connected.
                            if (!cloudDevice.getIsConnect()) {
                                DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(cloudDevice.getId());
                                if (task == null) {
                                    List<Device> deviceList = new ArrayList<>();
                                    deviceList.add(cloudDevice);
                                    DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                }

                                // This blocks until the connect attempt ends. getConnectFuture must
                                // return a future once a task exists for this id. Any exception
                                // from it leaves test through its throws clause.
                                Future future = DeviceConnectManager.getInstance().getConnectFuture(cloudDevice.getId());
                                future.get();
                                if (task == null) {
                                    if (!cloudDevice.getIsConnect()) {
                                        refreshDevice.device.setIsConnect(false);
                                        rv.onDeviceUpdated(refreshDevice.device);
                                        return false;
                                    }
                                } else {
                                    Device tempCloudDevice = DeviceMagDao.getDevice((int) cloudDevice.getId().longValue());
                                    if (tempCloudDevice == null || !tempCloudDevice.getIsConnect()) {
                                        refreshDevice.device.setIsConnect(false);
                                        rv.onDeviceUpdated(refreshDevice.device);
                                        return false;
                                    }
                                }
                            }
                            // If a device task is in progress for this id, its future is awaited
                            // so the channel read below starts only after it ends. A null future
                            // is skipped.
                            if (DeviceTaskManager.getInstance().findTask(cloudDevice.getId()) != null) {
                                Future future = DeviceTaskManager.getInstance().getFuture(cloudDevice.getId());
                                if (future != null) {
                                    future.get();
                                }
                            }

                            // Types 1, 2, 5, 7 and 8 skip the channel query and pass without
                            // adding cameras. Every other type needs a non-null channel list from
                            // the device.
                            if (!(cloudDevice.getType() == 1 || cloudDevice.getType() == 2 || cloudDevice.getType() == 5 || cloudDevice.getType() == 7 || cloudDevice.getType() == 8)) {
                                IpCamera[] ipCameras = MsNdkCtrl.getDeviceChannelList(deviceId);
                                if (ipCameras == null) {
                                    refreshDevice.device.setIsConnect(false);
                                    rv.onDeviceUpdated(refreshDevice.device);
                                    return false;
                                }

                                for (IpCamera ipCamera : ipCameras) {
                                    // A channel is kept when its permission bits share at least
                                    // one bit with channelPermission. For example, 0b0110 & 0b0100
                                    // = 4 keeps it, while 0b0011 & 0b0100 = 0 drops it. With
                                    // channelPermission 0 no channel is kept, but the device still
                                    // passes.
                                    if ((ipCamera.getPermission() & channelPermission) > 0) {
                                        refreshDevice.ipCameras.add(ipCamera);
                                    }
                                }
                            }
                            // This covers both devices that were connected from the start and
                            // those just reconnected, so every device that passes is flagged
                            // connected.
                            refreshDevice.device.setIsConnect(true);
                            return true;
                        }
                    })
            );
        }

        // merge subscribes to all chains at once, and results come in the order devices finish. An
        // exception from any chain, for example from future.get, goes to onRefreshError and stops
        // the rest, and hideRefresh is not called in that case.
        Observable.merge(fObList).compose(rv.bindLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RefreshDevice>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull RefreshDevice refreshDevice) {
                rv.showRefreshDevice(refreshDevice);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                rv.onRefreshError(e);
            }

            @Override
            public void onComplete() {
                rv.hideRefresh();
            }
        });
    }


    /**
     * Pulls three lists from the cloud: the owned devices, the shares to and by this account, and
     * the groups. Each is mirrored into the local tables by its own request. When all three are
     * done, onPageChanged gets the ret of the last response handled together with pageSize as passed
     * in.
     */
    public static void syncCloudData(final PageChangeView rv, final String sort, final int pageSize) {

        // Clears the shared field before the three requests start. The three requests run on
        // separate io threads at once, so the order of their responses is the order they finish,
        // not the order listed.
        resultCode = 0;
        // The three requests are independent, and a failure in one does not stop local changes
        // made by the others. An exception in any of them ends the merge in the empty onError, and
        // then onPageChanged is not called.
        Observable.merge(
                Observable.just(sort)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Function<String, CloudResponseInfo>() {
                            @Override
                            public CloudResponseInfo apply(@NonNull String sort) {
                                CloudResponseInfo cloudInfo = new CloudResponseInfo();
                                MsNdkCtrl.cloudGetDevices(sort, cloudInfo);
                                // Local rows change only on ret 0, so a failed device list leaves
                                // the stored cloud devices as they were.
                                if (cloudInfo.getRet() == 0) {
                                    refreshUserInfo();

                                    List<Device> cloudDevices = DeviceMagDao.getCloudDevices();
                                    for (Device cloudDevice : cloudDevices) {
                                        // Types 8 and 10 are the rows this class creates for
                                        // devices shared to the account, so the owned-device pass
                                        // leaves them to the share request below.
                                        if (cloudDevice.getType() == 8 || cloudDevice.getType() == 10) {
                                            continue;
                                        }
                                        // Removal is by register code: a stored cloud device with
                                        // no matching code in the response is deleted. With an
                                        // empty response list, every owned cloud device is
                                        // removed.
                                        boolean isHas = false;
                                        for (int i = 0; i < cloudInfo.getDevicesArr().size(); i++) {
                                            Device device = (Device) cloudInfo.getDevicesArr().get(i);
                                            if (cloudDevice.getRegisterCode().equals(device.getRegisterCode())) {
                                                isHas = true;
                                                break;
                                            }
                                        }
                                        if (!isHas) {
                                            DeviceMagDao.deleteDevice(cloudDevice);
                                        }
                                    }
                                    for (int i = 0; i < cloudInfo.getDevicesArr().size(); i++) {
                                        Device cameraDevice = (Device) cloudInfo.getDevicesArr().get(i);
                                        String registerCode = cameraDevice.getRegisterCode();
                                        // The lookup by register code decides between inserting a
                                        // new row and updating the existing one, so a code already
                                        // stored is updated rather than added again.
                                        Device device = DeviceMagDao.getDevice(registerCode);
                                        if (device == null) {
                                            // The first character picks the type: a code starting
                                            // with "C" becomes type 7 and any other becomes 9. An
                                            // empty register code throws here and ends the sync.
                                            if (registerCode.substring(0, 1).equals("C")) {
                                                cameraDevice.setType(7);
                                            } else {
                                                cameraDevice.setType(9);
                                            }
                                            // Only 20-character codes are split. substring(5, 17)
                                            // gives 12 characters that become the upper-cased
                                            // address and also the MAC address, and substring(1,
                                            // 5) gives the 4-character model. Codes of other
                                            // lengths keep the address and model the response
                                            // gave.
                                            if (registerCode.length() == 20) {
                                                cameraDevice.setAddr(registerCode.substring(5, 17).toUpperCase());
                                                cameraDevice.setMacAddr(cameraDevice.getAddr());
                                                cameraDevice.setModel(registerCode.substring(1, 5));
                                            }
                                            // A new cloud row gets fixed defaults: port 0, empty
                                            // version, alarm off, all six permission bits set
                                            // (0b111111 = 63) and user name "admin".
                                            cameraDevice.setPort(0);
                                            cameraDevice.setVersion("");
                                            cameraDevice.setAlarmOn(false);
                                            cameraDevice.setPermission(0b111111);
                                            cameraDevice.setUserName("admin");
                                            DeviceMagDao.addDevice(cameraDevice);
                                        } else {
                                            // An existing row keeps its local settings, such as
                                            // alarm and credentials. Only the register code, the
                                            // derived address fields, group, user list and status
                                            // are taken from the cloud.
                                            device.setRegisterCode(registerCode);
                                            if (registerCode.length() == 20) {
                                                device.setAddr(registerCode.substring(5, 17).toUpperCase());
                                                device.setMacAddr(device.getAddr());
                                                device.setModel(registerCode.substring(1, 5));
                                            }
                                            device.setGroupId(cameraDevice.getGroupId());
                                            device.setUserList(cameraDevice.getUserList());
                                            device.setStatus(cameraDevice.getStatus());
                                            DeviceMagDao.updateDevice(device);
                                        }
                                    }
                                }
                                return cloudInfo;
                            }
                        }),
                Observable.just(sort)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Function<String, CloudResponseInfo>() {
                            @Override
                            public CloudResponseInfo apply(@NonNull String sort) {
                                CloudResponseInfo cloudInfo = new CloudResponseInfo();
                                MsNdkCtrl.cloudGetShareDevices(sort, cloudInfo);
                                if (cloudInfo.getRet() == 0) {
                                    refreshUserInfo();
                                    // All stored share rows are dropped before both share lists
                                    // are added again, so no share row from an earlier sync
                                    // survives this one.
                                    ShareDeviceInfoMagDao.deletAllShareDeviceInfo();

                                    // Shared devices no longer listed in share-to-me are removed
                                    // locally, matched by register code as for owned devices.
                                    List<Device> cloudDevices = DeviceMagDao.getCloudShareDevices();
                                    for (Device cloudDevice : cloudDevices) {
                                        boolean isHas = false;
                                        for (int i = 0; i < cloudInfo.getSharetomeArr().size(); i++) {
                                            ShareDeviceInfo shareInfo = (ShareDeviceInfo) cloudInfo.getSharetomeArr().get(i);
                                            if (cloudDevice.getRegisterCode().equals(shareInfo.getRegistCode())) {
                                                isHas = true;
                                                break;
                                            }
                                        }
                                        if (!isHas) {
                                            DeviceMagDao.deleteDevice(cloudDevice);
                                        }
                                    }
                                    List<ShareDeviceInfo> expiredInfoList = new ArrayList<>();
                                    // expires is parsed as a decimal number and compared with the
                                    // current time in milliseconds. A null or non-numeric value
                                    // throws and ends the sync.
                                    long nowTime = System.currentTimeMillis();
                                    for (int i = 0; i < cloudInfo.getSharetomeArr().size(); i++) {
                                        ShareDeviceInfo shareInfo = (ShareDeviceInfo) cloudInfo.getSharetomeArr().get(i);
                                        // A share already past its expiry loses its local device
                                        // row here, and the next loop does not add its share row
                                        // back.
                                        if (Double.parseDouble(shareInfo.getExpires()) < nowTime) {
                                            for (Device cloudDevice : cloudDevices) {
                                                if (cloudDevice.getRegisterCode().equals(shareInfo.getRegistCode())) {
                                                    DeviceMagDao.deleteDevice(cloudDevice);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    for (int i = 0; i < cloudInfo.getSharetomeArr().size(); i++) {
                                        ShareDeviceInfo shareInfo = (ShareDeviceInfo) cloudInfo.getSharetomeArr().get(i);
                                        // The comparison is strict on both sides. An expiry equal
                                        // to nowTime neither deletes the device in the loop above
                                        // nor adds the share again, but it is still queued for
                                        // cloud deletion below.
                                        if (Double.parseDouble(shareInfo.getExpires()) > nowTime) {
                                            ShareDeviceInfoMagDao.addShareDeviceInfo(shareInfo);

                                            Device device = DeviceMagDao.getDevice(shareInfo.getRegistCode());
                                            if (device == null) {
                                                // A new shared-device row takes type 8 for codes
                                                // starting with "C" and 10 otherwise. Unlike owned
                                                // devices, substring(5, 17) is passed without
                                                // upper-casing and with no length check, so a code
                                                // shorter than 17 characters throws.
                                                int type = shareInfo.getRegistCode().substring(0, 1).equals("C") ? 8 : 10;
                                                device = new Device(null, shareInfo.getDeviceName(), type,
                                                        shareInfo.getRegistCode().substring(5, 17),
                                                        0, shareInfo.getDeviceUserOps(), shareInfo.getSharePwd(),
                                                        "", "", false, 0b111111,
                                                        shareInfo.getRegistCode().substring(1, 5),
                                                        shareInfo.getTouserid(),
                                                        shareInfo.getSharedGroupId(), shareInfo.getRegistCode(),
                                                        shareInfo.getTouser(), "", shareInfo.getCreatedAt(),
                                                        shareInfo.getUpdatedAt());
                                                DeviceMagDao.addDevice(device);
                                            } else {
                                                // An existing row is refreshed from the share: name,
                                                // device user, shared password, target user, shared
                                                // group and timestamps. Its type and address stay as
                                                // stored.
                                                device.setDevName(shareInfo.getDeviceName());
                                                device.setUserName(shareInfo.getDeviceUserOps());
                                                device.setPassword(shareInfo.getSharePwd());
                                                device.setUserId(shareInfo.getTouserid());
                                                device.setGroupId(shareInfo.getSharedGroupId());
                                                device.setCreatedAt(shareInfo.getCreatedAt());
                                                device.setUpdatedAt(shareInfo.getUpdatedAt());
                                                DeviceMagDao.updateDevice(device);
                                            }
                                        } else {
                                            // Only the register code and the target user id are
                                            // kept for an expired share; these are the two values
                                            // passed to the delete request.
                                            expiredInfoList.add(new ShareDeviceInfo(shareInfo.getRegistCode(), shareInfo.getTouserid()));
                                        }
                                    }
                                    // Shares this account gave to others are stored with no expiry
                                    // check and create no device rows.
                                    for (int i = 0; i < cloudInfo.getSharebymeArr().size(); i++) {
                                        ShareDeviceInfo shareInfo = (ShareDeviceInfo) cloudInfo.getSharebymeArr().get(i);
                                        ShareDeviceInfoMagDao.addShareDeviceInfo(shareInfo);
                                    }

                                    // Expired shares are removed from the cloud in one batch
                                    // request. The two arrays are parallel, so index i of each
                                    // describes one share. sort goes in as the first argument and
                                    // 0 as the type.
                                    if (expiredInfoList.size() > 0) {
                                        final List<String> registCodeList = new ArrayList<>();
                                        final List<String> touserList = new ArrayList<>();
                                        for (int i = 0; i < expiredInfoList.size(); i++) {
                                            ShareDeviceInfo shareInfo = (ShareDeviceInfo) expiredInfoList.get(i);
                                            registCodeList.add(shareInfo.getRegistCode());
                                            touserList.add(shareInfo.getTouserid());
                                        }

                                        CloudResponseInfo cloudDeleteInfo = new CloudResponseInfo();
                                        MsNdkCtrl.cloudDeleteShareDevices(sort, registCodeList.toArray(new String[registCodeList.size()]), touserList.toArray(new String[touserList.size()]), 0, cloudDeleteInfo);
                                        // On success, each deleted share loses its local device
                                        // row, if there is one, and its share row. Share type 1 is
                                        // looked up by register code alone; other types also need
                                        // the target user id to pick the row.
                                        if (cloudDeleteInfo.getRet() == 0) {
                                            for (ShareDeviceInfo shareDeviceInfo : cloudDeleteInfo.getShareDeleteArr()) {
                                                Device device = DeviceMagDao.getDevice(shareDeviceInfo.getRegistCode());
                                                if (device != null) {
                                                    DeviceMagDao.deleteDevice(device);
                                                }

                                                ShareDeviceInfo deleteInfo = null;
                                                if (shareDeviceInfo.getShareType() == 1) {
                                                    deleteInfo = ShareDeviceInfoMagDao.getShareDeviceInfo(shareDeviceInfo.getRegistCode());
                                                } else {
                                                    deleteInfo = ShareDeviceInfoMagDao.getShareDeviceInfo(shareDeviceInfo.getRegistCode(),
                                                            shareDeviceInfo.getTouserid());
                                                }
                                                if (deleteInfo != null) {
                                                    ShareDeviceInfoMagDao.deleteShareDeviceInfo(deleteInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                                return cloudInfo;
                            }
                        }),
                Observable.just(sort)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .map(new Function<String, CloudResponseInfo>() {
                            @Override
                            public CloudResponseInfo apply(@NonNull String sort) {
                                CloudResponseInfo cloudInfo = new CloudResponseInfo();
                                MsNdkCtrl.cloudGetGroups(sort, cloudInfo);
                                if (cloudInfo.getRet() == 0) {
                                    refreshUserInfo();
                                    // Groups are replaced wholesale: the table is emptied, and
                                    // each group from the response is inserted as a new GroupInfo
                                    // built from its id, user id, name and timestamps.
                                    GroupInfoMagDao.deletAllGroupInfo();
                                    for (int i = 0; i < cloudInfo.getGroupsArr().size(); i++) {
                                        GroupInfo groupInfo = (GroupInfo) cloudInfo.getGroupsArr().get(i);
                                        GroupInfoMagDao.addGroupInfo(new GroupInfo(groupInfo.getGroupId(), groupInfo.getUserId(), groupInfo.getGroupName(), groupInfo.getCreatedAt(), groupInfo.getUpdatedAt()));
                                    }
                                }
                                return cloudInfo;
                            }
                        })
        ).compose(rv.bindLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CloudResponseInfo>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                // Each of the three responses overwrites the shared field. onNext runs on the main
                // thread, so these writes happen one after another.
                resultCode = cloudInfo.getRet();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                // pageSize is passed through unchanged. The view gets the code even when it is 0
                // or a failure other than a session code.
                rv.onPageChanged(resultCode, pageSize);
                // Only the session codes -10 and -11 go on to handleCloudError here. Every other
                // failure reaches the view only as the code passed to onPageChanged. The message can be
                // empty because that branch of handleCloudError does not read it.
                if (resultCode == -11 || resultCode == -10) {
                    CloudResponseInfo cloudInfo = new CloudResponseInfo();
                    cloudInfo.setRet(resultCode);
                    cloudInfo.setLastMessage("");
                    handleCloudError((Context) rv, cloudInfo);
                }
            }
        });
    }

    /**
     * Set to 0 when syncCloudData starts and overwritten by each of its three responses; its
     * onComplete reads the final value. It is package-private static state, shared by every
     * syncCloudData call.
     */
    static int resultCode;

    /**
     * Fetches the account info from the cloud and writes its token into the stored user when that
     * token is non-empty and differs from the stored one. Nothing is saved when no user is stored
     * or when the returned token is empty. The request blocks, so it runs on the io scheduler and
     * callers on the main thread do not wait for it.
     */
    public static void refreshUserInfo() {
        // scheduleDirect runs the work once on an io thread and returns at once. The returned
        // Disposable is not kept, so the request cannot be cancelled from here.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                CloudResponseInfo cloudInfo = new CloudResponseInfo();
                MsNdkCtrl.cloudGetUserInfo(cloudInfo);
                // The stored user is read only after the request has returned, so a user removed
                // in the meantime is seen as null and nothing is written.
                UserInfo backUserInfo = UserInfoMagDao.getUserInfo();
                if (!TextUtils.isEmpty(cloudInfo.getToken())) {
                    // The token is written only when a stored user exists and its token differs,
                    // so an unchanged token causes no database write.
                    if (backUserInfo != null && !backUserInfo.getToken().equals(cloudInfo.getToken())) {
                        backUserInfo.setToken(cloudInfo.getToken());
                        UserInfoMagDao.updateUserInfo(backUserInfo);
                    }
                }
            }
        });
    }

    //===================================================cloud control

    public static void getUserCode(final CloudQueryView rv, final String token) {
        // Fetches the account's user code and hands the response to showQuery. Success triggers
        // refreshUserInfo; failure goes to handleCloudError.
        Observable.just(token)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String token) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudGetUserCode(cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showQuery(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends code to the cloud for confirmation. The result goes to showLogout, then to
     * handleCloudError on failure or to refreshUserInfo on success.
     */
    public static void confirmUserCode(final CloudLogoutView rv, final String code) {
        Observable.just(code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String code) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudConfirmUserCode(code, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showLogout(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Lists cloud users sorted by sort and passes the response to showInfo, with the usual error
     * or token-refresh step after it.
     */
    public static void getCloudUsers(final CloudInfoView rv, final String sort) {
        Observable.just(sort)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String sort) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudGetUsers(sort, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showInfo(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Changes the account password. oldPassword seeds the chain and newPassword is captured, so
     * both reach cloudChangePassword together in one request.
     */
    public static void changePassword(final CloudLoginView rv, final String oldPassword, final String newPassword) {
        Observable.just(oldPassword)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String oldPassword) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudChangePassword(oldPassword, newPassword, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showLogin(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Changes the account nickname. showPassword receives the response, and a success refreshes
     * the stored token in the background.
     */
    public static void changeNickname(final CloudPasswordView rv, final String nickname) {
        Observable.just(nickname)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String nickname) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudChangeNickname(nickname, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showPassword(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks the cloud to send an email-change code to email. The response goes to showBind,
     * followed by the usual error or token-refresh step.
     */
    public static void changeEmailCode(final CloudBindView rv, final String email) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudChangeEmailCode(email, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showBind(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Confirms an email change with email and code. email seeds the chain and code is captured;
     * the result goes to showUnbind.
     */
    public static void confirmEmailChange(final CloudUnbindView rv, String email, final String code) {
        Observable.just(email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String email) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudChangeEmailConfirm(email, code, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {

                        rv.showUnbind(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Logs out with messageId. Unlike most cloud calls here, the ret is never checked: showAccount
     * gets every response, and no toast, dialog or token refresh follows. No local user data is
     * cleared in this method.
     */
    public static void cloudLogout(final CloudAccountView rv, final String messageId) {
        Observable.just(messageId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String map) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudLogout(messageId, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showAccount(cloudInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Requests a new token from the cloud. A failure goes to handleCloudError. On success
     * refreshUserInfo is not called, and nothing in this method stores the new token.
     */
    public static void refreshToken(final CloudSettingsView rv, final String messageId) {
        Observable.just(messageId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String map) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudRefreshToken(cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showSettings(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Fetches the cloud user for token and passes the response to showDelete. A non-zero ret is
     * handled, and a success triggers no token refresh.
     */
    public static void getCloudUser(final CloudDeleteView rv, final String token) {

        Observable.just(token)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String sort) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudGetUser(token, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showDelete(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fills the caller's outCloudInfo rather than a new object and emits that same instance. The
     * caller's reference holds the result by the time showUpdate runs.
     */
    public static void getSubUrl(final CloudUpdateView rv, final String sort, final CloudResponseInfo outCloudInfo) {
        Observable.just(sort)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String sort) {
                        MsNdkCtrl.cloudGetSubUrl(sort, outCloudInfo);
                        return outCloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showUpdate(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Removes the given register codes from the cloud account. On success, the codes the server
     * returns in lastDataArr are used, not the ones passed in. Alarm push is switched off only on
     * local devices that are still connected with alarm on, and offline devices are not
     * reconnected for this. Local device rows are not deleted here.
     */
    public static void deleteCloudDevices(final CloudRegisterView rv, final String[] registerCodes) {
        Observable.just(registerCodes)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String[], CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String[] registerCodes) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudDeleteDevices(registerCodes, cloudInfo);
                        if (cloudInfo.getRet() == 0) {
                            // turn off alarm push for the removed devices that are still connected
                            for (String registerCode : cloudInfo.getLastDataArr()) {
                                Device device = DeviceMagDao.getDevice(registerCode);
                                if (device != null && device.getAlarmOn() && device.getIsConnect()) {
                                    if (MsNdkCtrl.isNewPushDevice((int) device.getId().longValue()) == 1) {
                                        MsNdkCtrl.switchAlarmStatus((int) device.getId().longValue(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 1);
                                        // continue skips the second switchAlarmStatus, so each
                                        // device gets exactly one switch-off call whichever push
                                        // kind it uses.
                                        continue;
                                    }
                                    MsNdkCtrl.switchAlarmStatus((int) device.getId().longValue(), 2, AppUtils.getDeviceId(),
                                            DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                            0, 1);
                                }
                            }
                        }
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showRegister(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            // The token refresh follows a successful delete; the local device
                            // table is left for a later sync to reconcile.
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Creates a cloud group. Observable.just emits groupInfo itself, so info and groupInfo are one
     * instance, and the native call's ret written into it is read through info. On ret 0, a copy
     * of its five fields is added to the group table.
     */
    public static void addGroup(final GroupView rv, final GroupInfo groupInfo) {
        Observable.just(groupInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<GroupInfo, GroupInfo>() {
                    @Override
                    public GroupInfo apply(@NonNull GroupInfo info) {
                        MsNdkCtrl.cloudAddGroup(groupInfo);
                        if (info.getRet() == 0) {
                            GroupInfoMagDao.addGroupInfo(new GroupInfo(groupInfo.getGroupId(), groupInfo.getUserId(), groupInfo.getGroupName(), groupInfo.getCreatedAt(), groupInfo.getUpdatedAt()));
                        }
                        return info;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull GroupInfo info) {
                        rv.showGroup(info);
                        // GroupInfo carries ret and lastMessage itself, so they are copied into a
                        // CloudResponseInfo to reuse handleCloudError.
                        if (info.getRet() != 0) {
                            CloudResponseInfo cloudInfo = new CloudResponseInfo();
                            cloudInfo.setRet(info.getRet());
                            cloudInfo.setLastMessage(info.getLastMessage());
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Renames or edits a cloud group. The native call fills groupInfo in place, and on ret 0 the
     * local row is replaced by a copy built from the same five fields.
     */
    public static void updateGroup(final GroupDetailView rv, final GroupInfo groupInfo) {
        Observable.just(groupInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<GroupInfo, GroupInfo>() {
                    @Override
                    public GroupInfo apply(@NonNull GroupInfo info) {
                        MsNdkCtrl.cloudUpdateGroup(groupInfo);
                        if (info.getRet() == 0) {
                            GroupInfoMagDao.updateGroupInfo(new GroupInfo(groupInfo.getGroupId(), groupInfo.getUserId(), groupInfo.getGroupName(), groupInfo.getCreatedAt(), groupInfo.getUpdatedAt()));
                        }
                        return info;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull GroupInfo info) {
                        // showGroupDetail gets the filled groupInfo before any error handling, as
                        // in addGroup.
                        rv.showGroupDetail(info);
                        if (info.getRet() != 0) {
                            CloudResponseInfo cloudInfo = new CloudResponseInfo();
                            cloudInfo.setRet(info.getRet());
                            cloudInfo.setLastMessage(info.getLastMessage());
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Deletes each group on its own io chain, in parallel. For each group the cloud accepts, its
     * devices are moved to the group named "Default" in a second request. Per-group results are
     * not reported: onComplete refreshes the token and hides the empty view, and an exception in
     * any chain skips that. The local group table is not changed here.
     */
    public static void deleteGroups(final EmptyView rv, List<GroupInfo> groups) {
        List<Observable<CloudResponseInfo>> fObList = new ArrayList<>();
        for (GroupInfo group : groups) {
            fObList.add(
                    Observable.just(group).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .map(new Function<GroupInfo, CloudResponseInfo>() {
                                @Override
                                public CloudResponseInfo apply(@NonNull GroupInfo groupInfo) {
                                    CloudResponseInfo cloudInfo = new CloudResponseInfo();
                                    MsNdkCtrl.cloudDeleteGroup(groupInfo.getUserId(), groupInfo.getGroupId(), cloudInfo);
                                    if (cloudInfo.getRet() == 0) {
                                        // move the devices of the deleted group back to the default group
                                        List<String> ownCodeList = new ArrayList<>();
                                        List<String> shareCodeList = new ArrayList<>();
                                        // Only cloud devices in the deleted group are collected.
                                        // Types 7 and 9, which this class gives owned devices, go
                                        // to ownCodeList, and every other type goes to
                                        // shareCodeList.
                                        for (Device device : DeviceMagDao.getCloudDevices()) {
                                            if (device.getGroupId().equals(groupInfo.getGroupId())) {
                                                if (device.getType() != 7 && device.getType() != 9) {
                                                    shareCodeList.add(device.getRegisterCode());
                                                    continue;
                                                }
                                                ownCodeList.add(device.getRegisterCode());
                                            }
                                        }
                                        // The group move is a separate request whose result is not
                                        // checked, so the group deletion counts as done even if
                                        // the move fails.
                                        CloudResponseInfo editInfo = new CloudResponseInfo();
                                        MsNdkCtrl.cloudEditGroupDevices(groupInfo.getUserId(),
                                                ownCodeList.toArray(new String[ownCodeList.size()]),
                                                shareCodeList.toArray(new String[shareCodeList.size()]), "Default", editInfo);
                                    }
                                    return cloudInfo;
                                }
                            })
            );
        }

        Observable.merge(fObList).compose(rv.bindLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CloudResponseInfo>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull CloudResponseInfo cloudInfo) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
                refreshUserInfo();
                rv.hideEmpty();
            }
        });
    }

    /**
     * Removes shares. token, the codes, the target user ids and type go to the cloud as given,
     * with registerCodes and toUserIds index-aligned as in syncCloudData's call. On success, only
     * the share rows returned in shareDeleteArr are removed; unlike the expired-share cleanup in
     * syncCloudData, device rows stay.
     */
    public static void deleteShareDevices(final CloudResetView rv, final String token, final String[] registerCodes, final String[] toUserIds, final int type) {
        Observable.just(registerCodes)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String[], CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String[] registerCodes) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudDeleteShareDevices(token, registerCodes, toUserIds, type, cloudInfo);
                        if (cloudInfo.getRet() == 0) {
                            for (ShareDeviceInfo shareDeviceInfo : cloudInfo.getShareDeleteArr()) {
                                ShareDeviceInfo deleteInfo;
                                // Share type 1 rows are found by register code alone; other types
                                // also need the target user, as in syncCloudData.
                                if (shareDeviceInfo.getShareType() == 1) {
                                    deleteInfo = ShareDeviceInfoMagDao.getShareDeviceInfo(shareDeviceInfo.getRegistCode());
                                } else {
                                    deleteInfo = ShareDeviceInfoMagDao.getShareDeviceInfo(shareDeviceInfo.getRegistCode(),
                                            shareDeviceInfo.getTouserid());
                                }
                                if (deleteInfo != null) {
                                    ShareDeviceInfoMagDao.deleteShareDeviceInfo(deleteInfo);
                                }
                            }
                        }
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showReset(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Moves devices into groupId for userId, with registerCodes and shareCodes sent as separate
     * arrays. Local device rows keep their old group until syncCloudData copies group ids from the
     * cloud.
     */
    public static void editGroupDevices(final CloudVerifyView rv, final String userId, final String[] registerCodes, final String[] shareCodes, final String groupId) {
        Observable.just(registerCodes)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String[], CloudResponseInfo>() {
                    @Override
                    public CloudResponseInfo apply(@NonNull String[] registerCodes) {
                        CloudResponseInfo cloudInfo = new CloudResponseInfo();
                        MsNdkCtrl.cloudEditGroupDevices(userId, registerCodes, shareCodes, groupId, cloudInfo);
                        return cloudInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CloudResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull CloudResponseInfo cloudInfo) {
                        rv.showVerify(cloudInfo);
                        if (cloudInfo.getRet() != 0) {
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * cloudUpdateShareDevice fills shareInfo in place, and the same object is emitted. On ret 0
     * the share row is updated. For share type 1, the matching local device row is also refreshed
     * from the share.
     */
    public static void updateShareDevice(final ShareDeviceView rv, ShareDeviceInfo shareInfo) {
        Observable.just(shareInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<ShareDeviceInfo, ShareDeviceInfo>() {
                    @Override
                    public ShareDeviceInfo apply(@NonNull ShareDeviceInfo shareInfo) {
                        MsNdkCtrl.cloudUpdateShareDevice(shareInfo);
                        if (shareInfo.getRet() == 0) {
                            ShareDeviceInfoMagDao.updateShareDeviceInfo(shareInfo);
                            if (shareInfo.getShareType() == 1) {
                                Device device = DeviceMagDao.getDevice(shareInfo.getRegistCode());
                                if (device != null) {
                                    device.setDevName(shareInfo.getDeviceName());
                                    device.setUserName(shareInfo.getDeviceUserOps());
                                    device.setPassword(shareInfo.getSharePwd());
                                    device.setUserId(shareInfo.getTouserid());
                                    device.setGroupId(shareInfo.getSharedGroupId());
                                    device.setCreatedAt(shareInfo.getCreatedAt());
                                    device.setUpdatedAt(shareInfo.getUpdatedAt());
                                    String registCode = shareInfo.getRegistCode();
                                    device.setRegisterCode(registCode);
                                    // The type is reset from the code's first character, 8 for "C"
                                    // and 10 otherwise, the same rule syncCloudData uses for
                                    // shared rows. Address fields are derived again, upper-cased,
                                    // only for 20-character codes.
                                    if (registCode.substring(0, 1).equals("C")) {
                                        device.setType(8);
                                    } else {
                                        device.setType(10);
                                    }
                                    if (registCode.length() == 20) {
                                        device.setAddr(registCode.substring(5, 17).toUpperCase());
                                        device.setMacAddr(device.getAddr());
                                        device.setModel(registCode.substring(1, 5));
                                    }
                                    DeviceMagDao.updateDevice(device);
                                }
                            }
                        }
                        return shareInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareDeviceInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ShareDeviceInfo shareInfo) {
                        rv.showShareDevice(shareInfo);
                        if (shareInfo.getRet() != 0) {
                            CloudResponseInfo cloudInfo = new CloudResponseInfo();
                            cloudInfo.setRet(shareInfo.getRet());
                            cloudInfo.setLastMessage(shareInfo.getLastMessage());
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //======================device==================

    public static void addCloudDevice(final DeviceView rv, Device device, final int permission) {
        // Adds device to the cloud account with permission; the native call fills the device's ret
        // and last message in place. On ret 0, a local row with the same register code is removed
        // first, and the device is stored with the same defaults syncCloudData gives new owned
        // devices.
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) {
                        Device cloudDevice = (Device) o;
                        MsNdkCtrl.cloudAddDevice(cloudDevice, permission);
                        if (cloudDevice.getRet() == 0) {
                            List<Device> localDevices = DeviceMagDao.getDeviceList();
                            for (Device localDevice : localDevices) {
                                // The loop stops at the first match, so at most one local row per
                                // code is replaced. The remove events go out before the delete,
                                // while the row still exists.
                                if (cloudDevice.getRegisterCode().equals(localDevice.getRegisterCode())) {
                                    int deviceId = (int) (long) localDevice.getId();
                                    EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, deviceId));
                                    EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, deviceId));

                                    DeviceMagDao.deleteDevice(localDevice);
                                    break;
                                }
                            }
                            String registerCode = cloudDevice.getRegisterCode();
                            // An empty register code throws here, and the exception ends in the
                            // empty onError, so showDevice is not called.
                            if (registerCode.substring(0, 1).equals("C")) {
                                cloudDevice.setType(7);
                            } else {
                                cloudDevice.setType(9);
                            }
                            if (registerCode.length() == 20) {
                                cloudDevice.setAddr(registerCode.substring(5, 17).toUpperCase());
                                cloudDevice.setMacAddr(cloudDevice.getAddr());
                                cloudDevice.setModel(registerCode.substring(1, 5));
                            }
                            cloudDevice.setPort(0);
                            cloudDevice.setVersion("");
                            cloudDevice.setAlarmOn(false);
                            cloudDevice.setPermission(0b111111);
                            cloudDevice.setUserName("admin");
                            DeviceMagDao.addDevice(cloudDevice);
                        }
                        return cloudDevice;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Device>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Device cloudDevice) {
                        rv.showDevice(cloudDevice);
                        if (cloudDevice.getRet() != 0) {
                            CloudResponseInfo cloudInfo = new CloudResponseInfo();
                            cloudInfo.setRet(cloudDevice.getRet());
                            cloudInfo.setLastMessage(cloudDevice.getLastMessage());
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends device changes with extraInfo and permission; the native call writes the ret into
     * cloudDevice. On ret 0, type and address fields are recomputed from the register code before
     * saving, so the stored type ends up 7 or 9 whatever the caller set.
     */
    public static void updateCloudDevice(final DeviceDetailView rv, Device device, final String extraInfo, final int permission) {
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<Device, Device>() {
                    @Override
                    public Device apply(@NonNull Device cloudDevice) {
                        MsNdkCtrl.cloudUpdateDevice(cloudDevice, extraInfo, permission);
                        if (cloudDevice.getRet() == 0) {
                            String registerCode = cloudDevice.getRegisterCode();
                            if (registerCode.substring(0, 1).equals("C")) {
                                cloudDevice.setType(7);
                            } else {
                                cloudDevice.setType(9);
                            }
                            if (registerCode.length() == 20) {
                                cloudDevice.setAddr(registerCode.substring(5, 17).toUpperCase());
                                cloudDevice.setMacAddr(cloudDevice.getAddr());
                                cloudDevice.setModel(registerCode.substring(1, 5));
                            }
                            DeviceMagDao.updateDevice(cloudDevice);
                        }
                        return cloudDevice;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Device>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Device cloudDevice) {
                        rv.showDeviceDetail(cloudDevice);
                        if (cloudDevice.getRet() != 0) {
                            CloudResponseInfo cloudInfo = new CloudResponseInfo();
                            cloudInfo.setRet(cloudDevice.getRet());
                            cloudInfo.setLastMessage(cloudDevice.getLastMessage());
                            handleCloudError((Context) rv, cloudInfo);
                        } else {
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Pulls alarm push messages between startTime and endTime from each device, one io chain per
     * device, and stores new ones in the alarm table. A device that cannot be reached or queried
     * keeps timeGetAlarmInfo at the earliest failing startTime, and a successful fetch resets it
     * to 0. The subscriber ignores all results and errors and is not tied to a view.
     */
    public static void fetchAlarmMessages(final Context context, List<Device> devices, final long startTime, final long endTime) {
        List<Observable<Device>> fObList = new ArrayList<>();
        for (int nPos = 0; nPos < devices.size(); ++nPos) {
            final Device cloudDevice = devices.get(nPos);
            fObList.add(
                    Observable.just(cloudDevice).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).filter(new Predicate<Device>() {
                        @Override
                        public boolean test(@NonNull Device device) throws Exception {
                            int deviceId = (int) device.getId().longValue();
                            if (!device.getIsConnect()) {
                                DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(cloudDevice.getId());
                                if (task == null) {
                                    List<Device> deviceList = new ArrayList<>();
                                    deviceList.add(cloudDevice);
                                    DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                }
                                Future future = DeviceConnectManager.getInstance().getConnectFuture(cloudDevice.getId());
                                future.get();
                                // Only a zero value is replaced, so repeated failures keep the
                                // earliest missed startTime rather than the latest. The value is
                                // set on the in-memory device and not saved here.
                                if (!cloudDevice.getIsConnect()) {
                                    if (cloudDevice.getTimeGetAlarmInfo() == 0) {
                                        cloudDevice.setTimeGetAlarmInfo(startTime);
                                    }
                                    return false;
                                }
                            }

                            // A negative answer triggers getSystemInfo and one more check. Only a
                            // final value of 1 continues; 0 or a second negative value skips the
                            // device.
                            int pushCode = MsNdkCtrl.isNewPushDevice(deviceId);
                            if (pushCode < 0) {
                                MsNdkCtrl.getSystemInfo(deviceId);
                                pushCode = MsNdkCtrl.isNewPushDevice(deviceId);
                            }
                            if (pushCode != 1) {
                                return false;
                            }

                            AlarmInfo[] alarmInfos;

                            // The running process name picks the app type sent with the push
                            // query. Three specific names map to 1, 105 and 124, and any other
                            // name sends 0.
                            String processName = DalverixApplication.getProcessName(DalverixApplication.getAppContext());
                            int pushApptype = 0;
                            if ("com.milesight.isight".equals(processName)) {
                                pushApptype = 1;
                            } else if ("com.Globusinfocom.GloViewPro".equals(processName)) {
                                pushApptype = 105;
                            } else if ("com.tabysz.tAbysz".equals(processName)) {
                                pushApptype = 124;
                            }
                            alarmInfos = MsNdkCtrl.getPushMessage(deviceId, startTime, endTime, pushApptype);
                            // A null result is a failed query and records the missed startTime as
                            // above. An empty array counts as success with nothing new and resets
                            // the marker.
                            if (alarmInfos == null) {
                                if (cloudDevice.getTimeGetAlarmInfo() == 0) {
                                    cloudDevice.setTimeGetAlarmInfo(startTime);
                                }
                                return false;
                            }

                            cloudDevice.setTimeGetAlarmInfo(0);

                            if (alarmInfos.length > 0) {
                                // Types 1, 2, 5, 7 and 8 get the short message with no channel
                                // line. Other types need the channel list to name the channels.
                                boolean isNvr = cloudDevice.getType() == 1 || cloudDevice.getType() == 2 || cloudDevice.getType() == 5 ||
                                        cloudDevice.getType() == 7 || cloudDevice.getType() == 8;
                                if (isNvr) {
                                    for (AlarmInfo alarmInfo : alarmInfos) {
                                        // Alarm time comes in seconds and is turned into
                                        // milliseconds for formatting; for example, 90 becomes
                                        // 90000.
                                        String dateTime = DateUtils.formatDateTime(alarmInfo.getTime() * 1000L);
                                        alarmInfo.setShowMsg(cloudDevice.getDevName() + "\r\n" +
                                                "Event: " + alarmInfo.getType() + "\r\n" +
                                                "Time: " + dateTime + "\r\n");
                                        // The insert is skipped for an alarm the table already
                                        // holds, so fetching the same window again adds nothing.
                                        if (!AlarmInfoMagDao.getAlarmInfoIsRepeat(alarmInfo)) {
                                            DaoProvide.getAlarmInfoDao().insert(alarmInfo);
                                        }
                                    }
                                } else {
                                    // For these types a null channel list drops the device without
                                    // storing any of its alarms and without setting
                                    // timeGetAlarmInfo again, since it was already reset above.
                                    IpCamera[] ipCameras = MsNdkCtrl.getDeviceChannelList(deviceId);
                                    if (ipCameras == null) {
                                        return false;
                                    }
                                    for (AlarmInfo alarmInfo : alarmInfos) {
                                        String channelName = "";
                                        // A non-empty nvrPort wins over chan. Each space-separated
                                        // port number becomes "Port" plus its integer value, so
                                        // "01 3" gives "Port1,Port3". A non-numeric token throws
                                        // out of test and ends the merged stream.
                                        if (!TextUtils.isEmpty(alarmInfo.getNvrPort())) {
                                            String[] nvrPorts = alarmInfo.getNvrPort().split(" ");
                                            for (String nvrPort : nvrPorts) {
                                                if (!TextUtils.isEmpty(nvrPort)) {
                                                    String pushChannel = "Port" + Integer.parseInt(nvrPort);
                                                    if (TextUtils.isEmpty(channelName)) {
                                                        channelName = channelName.concat(pushChannel);
                                                    } else {
                                                        channelName = channelName.concat("," + pushChannel);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Channel numbers here are 1-based while chanId is
                                            // 0-based, so chan 1 matches the camera with chanId 0.
                                            // A channel with no match falls back to "CAM" plus the
                                            // number: chan "1 3" with only chanId 0 named "Door"
                                            // gives "Door,CAM3".
                                            String[] chans = alarmInfo.getChan().split(" ");
                                            for (String chan : chans) {
                                                if (!TextUtils.isEmpty(chan)) {
                                                    String pushChannel = "";
                                                    for (IpCamera ipCamera : ipCameras) {
                                                        if (ipCamera.getChanId() == Integer.parseInt(chan) - 1) {
                                                            pushChannel = ipCamera.getName();
                                                            break;
                                                        }
                                                    }
                                                    if (TextUtils.isEmpty(pushChannel)) {
                                                        pushChannel = "CAM" + Integer.parseInt(chan);
                                                    }
                                                    if (TextUtils.isEmpty(channelName)) {
                                                        channelName = channelName.concat(pushChannel);
                                                    } else {
                                                        channelName = channelName.concat("," + pushChannel);
                                                    }
                                                }
                                            }
                                        }

                                        String dateTime = DateUtils.formatDateTime(alarmInfo.getTime() * 1000L);
                                        // Unlike the short form above, each line here ends with a
                                        // semicolon before the line break, and a Channel line is
                                        // added.
                                        alarmInfo.setShowMsg(cloudDevice.getDevName() + "\r\n" +
                                                "Event: " + alarmInfo.getType() + ";\r\n" +
                                                "Time: " + dateTime + ";\r\n" +
                                                "Channel: " + channelName);
                                        if (!AlarmInfoMagDao.getAlarmInfoIsRepeat(alarmInfo)) {
                                            DaoProvide.getAlarmInfoDao().insert(alarmInfo);
                                        }
                                    }
                                }

                                // One refresh event is posted for each device that returned any
                                // alarms, even when all of them were duplicates.
                                AlarmEvent event = new AlarmEvent(AlarmEvent.EVENT_REFRESH_MESSAGE);
                                EventBus.getDefault().post(event);
                            }

                            return true;
                        }
                    })
            );
        }

        // There is no lifecycle binding and no error handling. An exception from any chain, for
        // example from future.get or parseInt, ends the merge, and later devices are not
        // processed.
        Observable.merge(fObList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Device>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Device device) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Connects the device if needed, runs a speed test and hands the result to showResult.
     * onFinish comes before both showResult and onFail, so each onTestStart is matched on either
     * path. A failure becomes a DeviceConnectException: one text when there is no connection,
     * another when deviceSpeedTest returns non-zero.
     */
    public static void runSpeedTest(final SpeedTestView rv, Device device) {
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe sits below subscribeOn, so onTestStart runs on the thread
                        // that calls runSpeedTest, before the io work is scheduled.
                        rv.onTestStart();
                    }
                })
                .map(new Function<Device, DeviceSpeedTestInfo>() {
                    @Override
                    public DeviceSpeedTestInfo apply(@NonNull Device device) throws Exception {
                        if (!device.getIsConnect()) {
                            DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(device.getId());
                            if (task == null) {
                                List<Device> deviceList = new ArrayList<>();
                                deviceList.add(device);
                                DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                            }

                            Future future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
                            future.get();
                        }

                        // The connect-done event is posted whenever the device is connected at
                        // this point, including when it was already connected before the call.
                        if (!device.getIsConnect()) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.failed_to_connect_server));
                        } else {
                            ChannelEvent tmpEvent = new ChannelEvent(ChannelEvent.EVENT_DEVICES_CONNECT_DONE);
                            EventBus.getDefault().post(tmpEvent);
                        }

                        DeviceSpeedTestInfo speedInfo = new DeviceSpeedTestInfo();
                        if (MsNdkCtrl.deviceSpeedTest((int) (long) device.getId(), speedInfo) != 0) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.failed_to_send_request));
                        }
                        return speedInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceSpeedTestInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull DeviceSpeedTestInfo speedInfo) {
                        rv.onFinish();
                        rv.showResult(speedInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.onFinish();
                        rv.onFail(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Switches the device's alarm push on or off on the device itself, then saves the new state.
     * The view gets showLoading when the chain is subscribed, then hideLoading before onSuccess or
     * onError. The subscription is not bound to the view's lifecycle.
     */
    public static void toggleDeviceAlarm(final LoadView<Device> rv, Device device) {
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        rv.showLoading();
                    }
                })
                .filter(new Predicate<Device>() {
                    @Override
                    public boolean test(@NonNull Device device) throws Exception {
                        // This filter never drops the device: it either returns true or throws. A
                        // failed connect therefore reaches onError with the connect-failure text.
                        if (!device.getIsConnect()) {
                            DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(device.getId());
                            if (task == null) {
                                List<Device> deviceList = new ArrayList<>();
                                deviceList.add(device);
                                DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                            }

                            Future future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
                            future.get();
                            if (!device.getIsConnect()) {
                                throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.failed_to_connect_server));
                            } else {
                                ChannelEvent event = new ChannelEvent(ChannelEvent.EVENT_DEVICES_CONNECT_DONE);
                                EventBus.getDefault().post(event);
                            }
                        }
                        return true;
                    }
                })
                .map(new Function<Device, Device>() {
                    @Override
                    public Device apply(@NonNull Device device) throws Exception {
                        int ret = 0;
                        String regId = "";
                        int pushType = 1;

                        // New push devices use the app's push type and push token, and others use
                        // type 2 with the registration id. The chosen id must be non-empty before
                        // anything is sent to the device.
                        if (MsNdkCtrl.isNewPushDevice((int) (long) device.getId()) == 1) {
                            pushType = DalverixApplication.getPushType();
                            regId = DalverixApplication.getPushToken();
                        } else {
                            regId = DalverixApplication.getRegistrationId();
                            pushType = 2;
                        }
                        if (TextUtils.isEmpty(regId)) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.get_alarm_token_fail));
                        }

                        // The sixth argument is 1 when the alarm is currently off and 0 when it is
                        // on, requesting the opposite state. The stored flag is flipped only after
                        // a non-negative result.
                        ret = MsNdkCtrl.switchAlarmStatus((int) (long) (device.getId()), pushType, AppUtils.getDeviceId(),
                                DalverixApplication.getRegistrationId(), regId, !device.getAlarmOn() ? 1 : 0, 0);

                        if (ret < 0) {
                            // The failure text reflects the attempted action and is chosen from
                            // the flag before it flips: alarm currently on means the close failed.
                            throw new DeviceConnectException(device.getAlarmOn() ? DalverixApplication.getAppContext().getString(R.string.alarm_close_fail) : DalverixApplication.getAppContext().getString(R.string.alarm_open_fail));
                        }
                        device.setAlarmOn(!device.getAlarmOn());
                        DaoProvide.getDeviceDao().update(device);

                        // When the alarm is now on, an interval value of 30 is set for regId; if
                        // that fails, the flag has already been saved as on, which is why the
                        // error says alarm opened but the setting failed. When switching off, ret
                        // still holds the non-negative switch result, so no error follows.
                        if (device.getAlarmOn()) {
                            ret = MsNdkCtrl.setAlarmInterval((int) (long) (device.getId()), regId, 30);
                        }
                        if (ret < 0) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.alarm_open_success_but_setting_fail));
                        }
                        return device;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Device>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Device device) {
                        rv.hideLoading();
                        rv.onSuccess(device);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.hideLoading();
                        rv.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes each given device locally. A device with alarm on first has its push switched off on
     * the device, after connecting if needed. Per-device chains run in parallel on io, and the
     * remove events and row deletion happen in onNext on the main thread. reload runs only when
     * every chain finishes without an exception.
     */
    public static void deleteDevices(final RefreshView rv, List<Device> devices) {
        final List<Observable<Device>> fObList = new ArrayList<>();
        for (final Device cloudDevice : devices) {
            fObList.add(
                    Observable.just(cloudDevice).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .map(new Function<Device, Device>() {
                                @Override
                                public Device apply(@NonNull Device device) throws Exception {
                                    if (device.getAlarmOn()) {
                                        if (!cloudDevice.getIsConnect()) {
                                            DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(cloudDevice.getId());
                                            if (task == null) {
                                                List<Device> deviceList = new ArrayList<>();
                                                deviceList.add(cloudDevice);
                                                DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                            }

                                            Future future = DeviceConnectManager.getInstance().getConnectFuture(cloudDevice.getId());
                                            future.get();
                                        }

                                        if (cloudDevice.getIsConnect()) {
                                            if (MsNdkCtrl.isNewPushDevice((int) (long) cloudDevice.getId()) == 1) {
                                                MsNdkCtrl.switchAlarmStatus((int) (long) cloudDevice.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 1);
                                            } else {
                                                MsNdkCtrl.switchAlarmStatus((int) (long) cloudDevice.getId(), 2, AppUtils.getDeviceId(),
                                                        DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                                        0, 1);
                                            }
                                        }
                                    }
                                    return device;
                                }
                            })
            );
        }

        // Unlike handleCloudError's cleanup, this merge is bound to the view's lifecycle before
        // the observer runs.
        Observable.merge(fObList).compose(rv.bindLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Device>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull Device device) {
                int deviceId = (int) (long) device.getId();
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, deviceId));
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, deviceId));

                DeviceMagDao.deleteDevice(device);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
                rv.reload();
            }
        });
    }

    /**
     * Saves a device and reconnects it, returning the Disposable so the caller can end the wait.
     * With neither token nor autoLogin set, the device is inserted before connecting, and its row
     * is deleted again if the connection fails. In the other modes, the row is only updated on
     * success. The view gets showLoading, then hideLoading with onSuccess or onError.
     */
    public static Disposable editDevice(final LoadView<Device> rv, final Device oldDevice, final Device newDevice, final boolean token, final boolean autoLogin) {
        return Observable.just(newDevice)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        rv.showLoading();
                    }
                })
                .map(new Function<Device, EditDevice>() {
                    @Override
                    public EditDevice apply(@NonNull Device device) throws Exception {
                        if (!token && !autoLogin) {
                            DeviceMagDao.addDevice(device);
                        }
                        EditDevice editDevice = new EditDevice(device);

                        // When alarm was on and the address or port changed, push is switched off
                        // through the old device's connection before the new settings are used,
                        // and the new device's alarm is marked off. If the old device cannot
                        // connect, its registration and the alarm flag are left as they are.
                        if (token && oldDevice.getAlarmOn()) {
                            if (!oldDevice.getAddr().equals(device.getAddr()) || oldDevice.getPort() != device.getPort()) {
                                if (!oldDevice.getIsConnect()) {
                                    DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(oldDevice.getId());
                                    if (task == null) {
                                        List<Device> deviceList = new ArrayList<>();
                                        deviceList.add(oldDevice);
                                        DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                    }

                                    Future future = DeviceConnectManager.getInstance().getConnectFuture(oldDevice.getId());
                                    future.get();
                                }
                                if (oldDevice.getIsConnect()) {
                                    if (MsNdkCtrl.isNewPushDevice((int) (long) oldDevice.getId()) == 1) {
                                        MsNdkCtrl.switchAlarmStatus((int) (long) oldDevice.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 0);
                                    } else {
                                        MsNdkCtrl.switchAlarmStatus((int) (long) oldDevice.getId(), 2, AppUtils.getDeviceId(),
                                                DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                                0, 0);
                                    }
                                    device.setAlarmOn(false);
                                }
                            }
                        }

                        // Any existing connect task for this id is cleared first: a running one is
                        // waited for, and one that is not running is removed. connectDevices below
                        // then starts an attempt with the new settings.
                        device.setIsConnect(false);
                        DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(device.getId());
                        if (task != null) {
                            if (task.running) {
                                Future future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
                                future.get();
                            } else {
                                DeviceConnectManager.getInstance().removeConnection(task);
                            }
                        }
                        List<Device> deviceList = new ArrayList<>();
                        deviceList.add(device);
                        // The third argument is true only when token is set and autoLogin is not.
                        // The future is awaited so the connect outcome is known before choosing a
                        // result.
                        DeviceConnectManager.getInstance().connectDevices(deviceList, true, token && !autoLogin);
                        Future future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
                        future.get();

                        // A failed connect marks the result for deletion and keeps the device's
                        // last error code, which the subscriber turns into a message. For example,
                        // -1005 outside autoLogin shows the wrong-user-info text.
                        if (!device.getIsConnect()) {
                            editDevice.isToDelete = true;
                            editDevice.ret = device.getLastErrCode();
                            return editDevice;
                        }

                        // Without token, alarm push is switched off on the device with the 0, 1
                        // pair and the flag is cleared, so the device is saved with alarm off.
                        if (!token) {
                            if (MsNdkCtrl.isNewPushDevice((int) (long) device.getId()) == 1) {
                                MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 1);
                            } else {
                                MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), 2, AppUtils.getDeviceId(),
                                        DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                        0, 1);
                            }
                            device.setAlarmOn(false);
                        } else if (device.getAlarmOn()) {
                            if (!oldDevice.getDevName().equals(device.getDevName())) {
                                // re-register the alarm push so the new device name is used
                                int ret = 0;
                                if (MsNdkCtrl.isNewPushDevice((int) (long) device.getId()) == 1) {
                                    ret = MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 0, 0);
                                } else {
                                    ret = MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), 2, AppUtils.getDeviceId(),
                                            DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                            0, 0);
                                }
                                if (ret == 0) {
                                    // The switch-on uses the same push type and token as the switch-off.
                                    if (MsNdkCtrl.isNewPushDevice((int) (long) device.getId()) == 1) {
                                        ret = MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), DalverixApplication.getRegistrationId(), DalverixApplication.getPushToken(), 1, 0);
                                    } else {
                                        ret = MsNdkCtrl.switchAlarmStatus((int) (long) device.getId(), 2, AppUtils.getDeviceId(),
                                                DalverixApplication.getRegistrationId(), DalverixApplication.getRegistrationId(),
                                                1, 0);
                                    }
                                    // A failed switch-on clears the flag. If the switch-off
                                    // already failed, neither call changes the flag and alarm
                                    // stays marked on.
                                    if (ret != 0) {
                                        device.setAlarmOn(false);
                                    }
                                }
                            }
                        }
                        return editDevice;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EditDevice>() {
                    @Override
                    public void accept(EditDevice editDevice) throws Exception {
                        // Only the plain add mode deletes the failed row, since only that mode
                        // inserted it above. A failed edit or auto-login leaves the stored row
                        // untouched.
                        if (editDevice.isToDelete && !token && !autoLogin) {
                            DeviceMagDao.deleteDevice(editDevice.device);
                        } else if (!editDevice.isToDelete) {
                            DaoProvide.getDeviceDao().update(editDevice.device);
                        }

                        rv.hideLoading();
                        if (editDevice.isToDelete) {
                            // In autoLogin mode the texts speak of getting the device list, and
                            // -1005 picks the password variant.
                            if (autoLogin) {
                                if (editDevice.ret == -1005) {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.failed_to_get_device_list_for_password_incorrect)));
                                } else {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.failed_to_get_device_list)));
                                }
                            } else {
                                // In the other modes -1005 and -1006 have their own texts, and any
                                // other code depends on type. Types 1, 3, 5 and 6 show the
                                // server-connect text; any other type shows the
                                // failed_to_connect_p2p text followed by the raw code, for example
                                // that text then -1.
                                if (editDevice.ret == -1005) {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.device_user_info_wrong)));
                                } else if (editDevice.ret == -1006) {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.err_device_type)));
                                } else if (editDevice.device.getType() == 1 || editDevice.device.getType() == 5 || editDevice.device.getType() == 3 || editDevice.device.getType() == 6) {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.failed_to_connect_server)));
                                } else {
                                    rv.onError(new Throwable(DalverixApplication.getAppContext().getString(R.string.failed_to_connect_p2p) + editDevice.ret));
                                }
                            }
                        } else {
                            // The connected flag is set after the database update above, so it
                            // only changes the object handed to onSuccess.
                            editDevice.device.setIsConnect(true);
                            rv.onSuccess(editDevice.device);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        rv.hideLoading();
                        rv.onError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // onComplete follows a successful accept, so hideLoading runs a second
                        // time on that path.
                        rv.hideLoading();
                    }
                });
    }

    //==============================View==============================

    public static void loadStreamParam(final StreamView rv, LiveViewInfo liveViewInfo) {
        // Reads the stream settings of one channel and wraps them with the device id, channel and
        // window index for the view. A negative result or a supportStreamType of 0 is treated as
        // failure and reaches onError as a DeviceConnectException.
        Observable.just(liveViewInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<LiveViewInfo, StreamAdapterParam>() {
                    @Override
                    public StreamAdapterParam apply(@NonNull LiveViewInfo liveViewInfo) throws Exception {
                        VideoStreamParam videoStreamParam = new VideoStreamParam();
                        int ret = MsNdkCtrl.getStreamParam(liveViewInfo.getDevId(), liveViewInfo.getChanId(), videoStreamParam);
                        if (ret < 0 || videoStreamParam.supportStreamType == 0) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.get_stream_info_fail));
                        }

                        return new StreamAdapterParam(videoStreamParam, liveViewInfo.getDevId(), liveViewInfo.getChanId(), liveViewInfo.getIndex());
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StreamAdapterParam>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull StreamAdapterParam streamAdapterParam) {
                        rv.showStreamParam(streamAdapterParam);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Queries the recorded split range of one channel between startMillis and endMillis. Times go
     * to the native call in whole seconds, truncated, so 90500 ms becomes 90. A negative result
     * becomes a DeviceConnectException. On success, a new SplitPlayTimeRange is built from the
     * filled one's start and end.
     */
    public static void loadSplitPlayRange(final SplitPlayView rv, LiveViewInfo liveInfo, final long startMillis, final long endMillis) {
        Observable.just(liveInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<LiveViewInfo, SplitPlayTimeRange>() {
                    @Override
                    public SplitPlayTimeRange apply(@NonNull LiveViewInfo liveViewInfo) throws Exception {
                        SplitPlayTimeRange timeRange = new SplitPlayTimeRange();
                        int queryRet = MsNdkCtrl.getPlaybackSplitRange(liveViewInfo.getDevId(),
                                liveViewInfo.getChanId(),
                                liveViewInfo.getStreamType(), -1, -1,
                                startMillis / 1000L, endMillis / 1000L,
                                timeRange);
                        if (queryRet < 0) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.device_get_channel_fail));
                        }

                        return new SplitPlayTimeRange(timeRange.startMillis, timeRange.endMillis);
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SplitPlayTimeRange>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SplitPlayTimeRange splitPlayTimeRange) {
                        rv.showSplitRange(splitPlayTimeRange);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.onSplitError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Writes stream settings built from streamAdapterParam; a native result of 0 counts as success
     * and is reported with the window index. An exception ends in the empty onError, so showConfig
     * is not called in that case.
     */
    public static void setStreamParam(final ConfigView rv, final StreamAdapterParam streamAdapterParam) {
        Observable.just(streamAdapterParam)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<StreamAdapterParam, ConfigResponse>() {
                    @Override
                    public ConfigResponse apply(@NonNull StreamAdapterParam streamAdapterParam) throws Exception {
                        VideoStreamParam videoStreamParam = new VideoStreamParam(streamAdapterParam);
                        boolean ret = MsNdkCtrl.setStreamParam(streamAdapterParam.id, streamAdapterParam.chanId, videoStreamParam) == 0;

                        return new ConfigResponse(ret, streamAdapterParam.index);
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConfigResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ConfigResponse configResponse) {
                        rv.showConfig(configResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Applies transcoding settings to one channel. On ret 0 the response carries the window index,
     * and otherwise the setting_fail text; both carry transcodingInfo back to showConfig.
     */
    public static void setTranscodingParam(final ConfigResultView rv, final TranscodingInfo transcodingInfo) {
        Observable.just(transcodingInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<TranscodingInfo, ConfigResponse>() {
                    @Override
                    public ConfigResponse apply(@NonNull TranscodingInfo transcodingInfo) throws Exception {
                        int ret = MsNdkCtrl.setTranscodingParam(transcodingInfo.devId, transcodingInfo.chanId,
                                transcodingInfo.mode, transcodingInfo.resolution, transcodingInfo.frameRate,
                                transcodingInfo.bitRate, transcodingInfo.isSplit, transcodingInfo.splitId);
                        if (ret == 0) {
                            return new ConfigResponse(transcodingInfo.index, transcodingInfo);
                        } else {
                            return new ConfigResponse(DalverixApplication.getAppContext().getString(R.string.setting_fail), transcodingInfo);
                        }
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConfigResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ConfigResponse rt) {
                        rv.showConfig(rt);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rebuilds the saved live view layout in info.dataList, dropping windows whose device or
     * channel no longer exists. The output is dataList, filled as a side effect inside the second
     * filter; toList only waits for every device, and the last map then swaps in dataList. Entries
     * come out grouped by device in order of first appearance, each keeping its saved index.
     */
    public static void loadLastPlay(final LiveViewListView rv, final LastPlayInfo info) {
        final List<LiveViewInfo> dataList = new ArrayList<>();
        // fromArray over toArray yields plain Objects, which is why the next steps cast each item
        // to LiveViewInfo.
        Observable.fromArray(info.dataList.toArray())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // A device deleted since the layout was saved is left out.
                        return DaoProvide.getDeviceDao().load((long) ((LiveViewInfo) o).getDevId()) != null;
                    }
                })
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) throws Exception {
                        LiveViewInfo liveViewInfo = (LiveViewInfo) o;
                        long deviceId = liveViewInfo.getDevId();

                        Device device = DaoProvide.getDeviceDao().load(deviceId);
                        return device;
                    }
                })
                .distinct()
                .filter(new Predicate<Device>() {
                    @Override
                    public boolean test(@NonNull Device device) throws Exception {
                        // Types 1, 2 and 5 become one whole-device entry with channel -1, taking
                        // the index and stream type of the first saved window of that device; its
                        // other windows are not kept.
                        boolean isNvr = device.getType() == 1 || device.getType() == 2 || device.getType() == 5;
                        long deviceId = device.getId();
                        if (isNvr) {
                            for (LiveViewInfo liveViewInfo : info.dataList) {
                                if (deviceId == liveViewInfo.getDevId()) {
                                    LiveViewInfo tempLiveViewInfo = new LiveViewInfo((int) deviceId, -1,
                                            device.getDevName(), liveViewInfo.getIndex(), liveViewInfo.getStreamType());
                                    dataList.add(tempLiveViewInfo);
                                    break;
                                }
                            }
                        } else {
                            // Other types are matched window by window against the channels in the
                            // local IpCamera table. A window whose channel is not stored is
                            // dropped, and a kept window is named with the device name, "-", then
                            // the camera name.
                            QueryBuilder<IpCamera> ipCameraQueryBuilder = DaoProvide.getIpCameraDao().queryBuilder();
                            ipCameraQueryBuilder.where(IpCameraDao.Properties.DevId.eq(deviceId));
                            List<IpCamera> ipCameraList = ipCameraQueryBuilder.build().list();
                            for (LiveViewInfo liveViewInfo : info.dataList) {
                                if (deviceId == liveViewInfo.getDevId()) {
                                    final int chanId = liveViewInfo.getChanId();
                                    for (IpCamera ipCamera : ipCameraList) {
                                        if (chanId == ipCamera.getChanId()) {
                                            String tempDevName = device.getDevName() + "-" + ipCamera.getName();
                                            LiveViewInfo tempLiveViewInfo = new LiveViewInfo(liveViewInfo.getDevId(), chanId,
                                                    tempDevName, liveViewInfo.getIndex(), liveViewInfo.getStreamType());
                                            dataList.add(tempLiveViewInfo);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The filter always returns true; its only effect is filling dataList.
                        return true;
                    }
                })
                .toList()
                .map(new Function<List<Device>, List<LiveViewInfo>>() {
                    @Override
                    public List<LiveViewInfo> apply(@NonNull List<Device> devices) throws Exception {
                        return dataList;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LiveViewInfo>>() {
                    @Override
                    public void accept(List<LiveViewInfo> liveViewInfos) throws Exception {
                        rv.showLiveViews(liveViewInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        rv.onError(throwable);
                    }
                });
    }

    /**
     * Reads the alarm output states of one channel. A null list means the request failed and
     * becomes a DeviceConnectException for onError; an empty list is passed to the view as it is.
     */
    public static void loadAlarmOutputs(final AlarmOutputView rv, LiveViewInfo liveViewInfo) {
        Observable.just(liveViewInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<LiveViewInfo, List<AlarmOutputInfo>>() {
                    @Override
                    public List<AlarmOutputInfo> apply(@NonNull LiveViewInfo liveViewInfo) throws Exception {
                        List<AlarmOutputInfo> outputInfoList = MsNdkCtrl.getAlarmOutputStatus(liveViewInfo.getDevId(), liveViewInfo.getChanId());
                        if (outputInfoList == null) {
                            throw new DeviceConnectException(DalverixApplication.getAppContext().getString(R.string.failed_to_send_request));
                        }

                        return outputInfoList;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AlarmOutputInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<AlarmOutputInfo> alarmOutputInfoList) {
                        rv.showAlarmOutputs(alarmOutputInfoList);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        rv.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Registers alarm push again on every device whose stored alarm flag is on, connecting it if
     * needed, with one io chain each. The type 2 entry for the registration id is switched off
     * first, then the app's push type with the push token is switched on. If no push token exists
     * or the switch-on fails, the alarm flag is cleared and saved. The subscriber ignores all
     * results and errors.
     */
    public static void enableAlarmPush(final Context context, List<Device> devices) {
        List<Observable<Device>> cloudObList = new ArrayList<>();
        for (final Device cloudDevice : devices) {
            cloudObList.add(
                    Observable.just(cloudDevice).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .filter(new Predicate<Device>() {
                                @Override
                                public boolean test(@NonNull Device cloudDevice) throws Exception {
                                    int deviceId = (int) (long) cloudDevice.getId();
                                    if (!cloudDevice.getAlarmOn()) {
                                        return false;
                                    }
                                    if (!cloudDevice.getIsConnect()) {
                                        DeviceConnectTask task = DeviceConnectManager.getInstance().findConnection(cloudDevice.getId());
                                        if (task == null) {
                                            List<Device> deviceList = new ArrayList<>();
                                            deviceList.add(cloudDevice);
                                            DeviceConnectManager.getInstance().connectDevices(deviceList, true, false);
                                        }

                                        Future future = DeviceConnectManager.getInstance().getConnectFuture(cloudDevice.getId());
                                        future.get();
                                        if (!cloudDevice.getIsConnect()) {
                                            return false;
                                        }
                                    }
                                    // Only a value of exactly 0 skips the device here; a negative
                                    // answer goes on to registration.
                                    if (MsNdkCtrl.isNewPushDevice(deviceId) == 0) {
                                        return false;
                                    }
                                    String regId = DalverixApplication.getRegistrationId();
                                    if (TextUtils.isEmpty(regId)) {
                                        return false;
                                    }
                                    int ret = 0;
                                    // Empty strings go in for the device and registration ids,
                                    // with the same 0, 1 pair this class passes for switch-off. A
                                    // non-zero result skips the device and leaves its alarm flag
                                    // as it is.
                                    ret = MsNdkCtrl.switchAlarmStatus((int) (long) cloudDevice.getId(), 2, "", "", regId, 0, 1);
                                    if (ret != 0) {
                                        return false;
                                    }
                                    String pushToken = DalverixApplication.getPushToken();
                                    if (TextUtils.isEmpty(pushToken)) {
                                        cloudDevice.setAlarmOn(false);
                                        DaoProvide.getDeviceDao().update(cloudDevice);
                                        return false;
                                    }

                                    // The switch-on uses the 1, 0 pair with the app's push type,
                                    // this app's device id, the registration id and the push
                                    // token.
                                    ret = MsNdkCtrl.switchAlarmStatus((int) (long) cloudDevice.getId(), DalverixApplication.getPushType(), AppUtils.getDeviceId(), regId, pushToken, 1, 0);
                                    if (ret != 0) {
                                        cloudDevice.setAlarmOn(false);
                                        DaoProvide.getDeviceDao().update(cloudDevice);
                                    }

                                    return true;
                                }
                            })
            );
        }

        Observable.merge(cloudObList).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Device>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Device cloudDevice) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Searches recordings for each live view window and returns the Disposable. Each window
     * becomes a PlaybackFileInfo. Windows with no files or a failed query are reported through
     * showPlaybackProgress, which runs on the io thread, and dropped. The rest are collected with
     * toList, so onPlaybackStart and showPlaybackFiles are called once, after every window has
     * been searched.
     */
    public static Disposable searchPlaybackFiles(final PlaybackView rv, List<LiveViewInfo> liveViewList, final int filter, final boolean ramType) {
        return Observable.just(liveViewList)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .flatMap(new Function<List<LiveViewInfo>, ObservableSource<PlaybackFileInfo>>() {
                    @Override
                    public ObservableSource<PlaybackFileInfo> apply(@NonNull List<LiveViewInfo> liveViewInfos) throws Exception {
                        List<PlaybackFileInfo> fileList = new ArrayList<>();
                        for (LiveViewInfo liveViewInfo : liveViewInfos) {
                            int deviceId = liveViewInfo.getDevId();

                            PlaybackFileInfo fileInfo = new PlaybackFileInfo(deviceId, liveViewInfo.getChanId(),
                                    liveViewInfo.getStreamType(), liveViewInfo.getIndex(),
                                    liveViewInfo.getPlaybackStartTime(), liveViewInfo.getPlaybackEndTime(),
                                    liveViewInfo.getIsSplit(), liveViewInfo.getSplitId(),
                                    filter);
                            fileList.add(fileInfo);
                        }
                        return Observable.fromIterable(fileList);
                    }
                })
                .filter(new Predicate<PlaybackFileInfo>() {
                    @Override
                    public boolean test(@NonNull PlaybackFileInfo fileInfo) throws Exception {
                        long startTime = 0, endTime = 0;
                        // With ramType set on a device that isMsfsDevice reports as 1, the search
                        // covers the 60 seconds starting at playbackEndTime; otherwise it spans
                        // playbackStartTime to playbackEndTime. Both are converted from
                        // milliseconds to seconds, for example 120000 ms to 120.
                        if (ramType && MsNdkCtrl.isMsfsDevice(fileInfo.devId) == 1) {
                            startTime = fileInfo.playbackEndTime / 1000;
                            endTime = startTime + 60;
                        } else {
                            startTime = fileInfo.playbackStartTime / 1000;
                            endTime = fileInfo.playbackEndTime / 1000;
                        }

                        // The result is a bit mask of days holding recordings, with bit n standing
                        // for day n counted from the start day's midnight. 0 means no files and a
                        // negative value an error.
                        int ret = MsNdkCtrl.getPlaybackDayInfo(fileInfo.devId, fileInfo.chanId,
                                fileInfo.stream, startTime, endTime,
                                fileInfo.isSplit, fileInfo.splitId);
                        Log.w("TTT", "searchPlaybackFile: " + ret);
                        if (ret <= 0) { // error or no file found
                            // The last argument comes from the sign of ret: 0 for no files, 1 for
                            // an error.
                            rv.showPlaybackProgress(fileInfo.devId, fileInfo.chanId, fileInfo.splitId,
                                    ret >= 0 ? 0 : 1);
                            return false;
                        }

                        // The calendar is set to local midnight of playbackStartTime's day, the
                        // base for day n at midnight plus n × 86400 seconds.
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(fileInfo.playbackStartTime);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // retry is sent as 1 for each day query until one returns files, then as 0
                        // for the rest of this window.
                        boolean retry = true;
                        // Only the lowest 31 bits are checked. For ret = 0b101, days 0 and 2 are
                        // queried and day 1 is skipped.
                        for (int nIndex = 0; nIndex < 31; nIndex++) {
                            // if exist file in nIndex day
                            if (((ret >> nIndex) & 1) > 0) {
                                long dayStart = calendar.getTimeInMillis() / 1000 + 86400L * nIndex;
                                // Each day is cut to the search window: the first day starts no
                                // earlier than startTime and the last ends no later than endTime.
                                // A whole day runs from midnight to midnight plus 86399 s.
                                if (dayStart < startTime) {
                                    dayStart = startTime;
                                }

                                long dayEnd = calendar.getTimeInMillis() / 1000 + 86400L * (nIndex + 1) - 1;
                                if (dayEnd > endTime) {
                                    dayEnd = endTime;
                                }

                                PlaybackFileData[] lFileDataList = MsNdkCtrl.getPlayBackHourInfo(fileInfo.devId, fileInfo.chanId,
                                        fileInfo.stream, dayStart, dayEnd,
                                        retry ? 1 : 0, fileInfo.isSplit, fileInfo.splitId);
                                if (lFileDataList != null && lFileDataList.length != 0) {
                                    // 0xffff takes every file unchanged. Any other filter keeps
                                    // files whose type shares a bit with it and overwrites their
                                    // type with the filter: type 0x6 under filter 0x2 is kept as
                                    // 0x2, and type 0x1 is dropped.
                                    if (filter == 0xffff) {
                                        List<PlaybackFileData> list = Arrays.asList(lFileDataList);
                                        fileInfo.list.addAll(list);
                                    } else {
                                        for (PlaybackFileData fileData : lFileDataList) {
                                            if ((fileData.type & filter) > 0) {
                                                fileData.type = filter;
                                                fileInfo.list.add(fileData);
                                            }
                                        }
                                    }
                                    retry = false;
                                }
                            }
                        }

                        // The day query can report files that the filter then rejects; such
                        // windows report progress 0 and are dropped.
                        if (fileInfo.list.size() == 0) {
                            rv.showPlaybackProgress(fileInfo.devId, fileInfo.chanId, fileInfo.splitId, 0);
                            return false;
                        }
                        return true;
                    }
                })
                .toList()
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PlaybackFileInfo>>() {
                    @Override
                    public void accept(List<PlaybackFileInfo> fileInfoList) throws Exception {
                        // An exception from any window's query ends the whole search in
                        // onPlaybackError, and no window's files are shown.
                        rv.onPlaybackStart();

                        rv.showPlaybackFiles(fileInfoList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        rv.onPlaybackError(throwable);
                    }
                });
    }

    //==============================Router==============================

    public static void getRouterAccessDevices(final RouterStatusView rv) {
        // Reads the router's access device list into a new response; the view is emitted only to
        // start the chain. An exception ends in the empty onError with no view callback.
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterStatusView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterStatusView routerStatusView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerGetAccessDevices(routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterStatus(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the router's cellular settings into a new RouterSimInfo and passes it to showSim
     * whatever the native call left in it.
     */
    public static void getRouterCellularInfo(final RouterSimView rv) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterSimView, RouterSimInfo>() {
                    @Override
                    public RouterSimInfo apply(@NonNull RouterSimView routerSimView) {
                        RouterSimInfo routerSim = new RouterSimInfo();
                        MsNdkCtrl.routerGetCellularInfo(routerSim);
                        return routerSim;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterSimInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterSimInfo routerSim) {
                        rv.showSim(routerSim);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the router's link failover settings into a new response for showRouterInfo. No result
     * code is checked here.
     */
    public static void getRouterFailoverInfo(final RouterInfoView rv) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterInfoView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterInfoView routerInfoView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerGetLinkFailoverInfo(routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterInfo(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the router's WAN settings into a new RouterWanInfo and passes it to showWan unchecked.
     */
    public static void getRouterWanInfo(final RouterWanView rv) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterWanView, RouterWanInfo>() {
                    @Override
                    public RouterWanInfo apply(@NonNull RouterWanView routerWanView) {
                        RouterWanInfo routerWan = new RouterWanInfo();
                        MsNdkCtrl.routerGetWanInfo(routerWan);
                        return routerWan;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterWanInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterWanInfo routerWan) {
                        rv.showWan(routerWan);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads every device the router has discovered into a new response for showRouterAction.
     */
    public static void getRouterDiscoveryDevices(final RouterActionView rv) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterActionView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterActionView routerActionView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerGetAllDiscoveryDevices(routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterAction(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes deletedIds from the router's access list. After the request, the io thread sleeps
     * 2000 ms before the response is emitted. An interrupt during the wait is printed and the
     * response still goes out. reloadRouter then runs in onComplete, after showRouterResponse.
     */
    public static void deleteRouterAccessDevices(final RouterView rv, final String[] deletedIds) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterView routerView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerDelAccessDevice(deletedIds, routerResponse);

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterResponse(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        rv.reloadRouter();
                    }
                });
    }

    /**
     * Sets the router's access list to accessList, then waits 2000 ms on the io thread before
     * emitting, as in deleteRouterAccessDevices. hideRouter runs after showRouterResult.
     */
    public static void setRouterAccessDevices(final RouterControlView rv, final String[] accessList) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterControlView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterControlView routerControlView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerSetAccessDevice(accessList, routerResponse);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterResult(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        rv.hideRouter();
                    }
                });
    }

    /**
     * Sends simInfo to the router and emits that same object, so showSimStatus sees whatever the
     * native call left in it.
     */
    public static void setRouterCellularInfo(final RouterSimStatusView rv, final RouterSimInfo simInfo) {
        Observable.just(simInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterSimInfo, RouterSimInfo>() {
                    @Override
                    public RouterSimInfo apply(@NonNull RouterSimInfo routerSim) {
                        MsNdkCtrl.routerSetCellularInfo(simInfo);
                        return simInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterSimInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterSimInfo routerSim) {
                        rv.showSimStatus(routerSim);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends deviceInfo to the router and emits the same instance to showRouterDevice.
     */
    public static void setRouterDeviceInfo(final RouterDeviceView rv, final RouterDeviceInfo deviceInfo) {
        Observable.just(deviceInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterDeviceInfo, RouterDeviceInfo>() {
                    @Override
                    public RouterDeviceInfo apply(@NonNull RouterDeviceInfo routerDeviceInfo) {
                        MsNdkCtrl.routerSetDeviceInfo(deviceInfo);
                        return deviceInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterDeviceInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterDeviceInfo routerDeviceInfo) {
                        rv.showRouterDevice(routerDeviceInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Toggles one alarm output. The switch's current state is read on the io thread and its
     * opposite is sent, so a checked switch sends 0. On success, outputInfo's isAlarm is flipped.
     * The response carries the success flag, the live view channel id and the switch.
     */
    public static void setAlarmOutput(final ConfigDetailView rv, LiveViewInfo liveViewInfo, final AlarmOutputInfo outputInfo, final SwitchCompat switchView) {
        Observable.just(liveViewInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<LiveViewInfo, ConfigResponse>() {
                    @Override
                    public ConfigResponse apply(@NonNull LiveViewInfo liveViewInfo) throws Exception {
                        int checked = switchView.isChecked() ? 1 : 0;
                        // request the opposite of the current switch state
                        int ret = MsNdkCtrl.setAlarmOutputStatus(liveViewInfo.getDevId(), outputInfo.getChanId(),
                                outputInfo.getDeviceType(), outputInfo.getIndex(), checked ^ 1);
                        if (ret == 0) {
                            outputInfo.setIsAlarm(outputInfo.getIsAlarm() == 0 ? 1 : 0);
                        }
                        return new ConfigResponse(ret == 0, liveViewInfo.getChanId(), switchView);
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConfigResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ConfigResponse configResponse) {
                        rv.showConfigDetail(configResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends routerWanInfo to the router and passes the same object to showWanStatus.
     */
    public static void setRouterWanInfo(final RouterWanStatusView rv, final RouterWanInfo routerWanInfo) {
        Observable.just(routerWanInfo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterWanInfo, RouterWanInfo>() {
                    @Override
                    public RouterWanInfo apply(@NonNull RouterWanInfo info) {
                        MsNdkCtrl.routerSetWanInfo(routerWanInfo);
                        return routerWanInfo;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterWanInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterWanInfo info) {
                        rv.showWanStatus(info);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets link failover to the given value and passes a new response to showRouterSettings.
     */
    public static void setRouterFailoverInfo(final RouterSettingsView rv, final Integer failover) {
        Observable.just(failover)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<Integer, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull Integer failover) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerSetLinkFailoverInfo(failover, routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterSettings(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Logs in to the router. eiv seeds the chain and reaches routerLogin as its second argument,
     * between epri and username.
     */
    public static void routerLogin(final RouterConfigView rv, final String epri, final String eiv, final String username) {
        Observable.just(eiv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull String result) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerLogin(epri, result, username, routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showRouterConfig(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the router to switch a port to WAN and passes the response to showReboot; an exception
     * ends in the empty onError.
     */
    public static void setRouterPortToWan(final RouterRebootView rv) {
        Observable.just(rv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Function<RouterRebootView, RouterResponseInfo>() {
                    @Override
                    public RouterResponseInfo apply(@NonNull RouterRebootView routerRebootView) {
                        RouterResponseInfo routerResponse = new RouterResponseInfo();
                        MsNdkCtrl.routerSetPortInfoToWan(routerResponse);
                        return routerResponse;
                    }
                })
                .compose(rv.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouterResponseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull RouterResponseInfo routerResponse) {
                        rv.showReboot(routerResponse);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
