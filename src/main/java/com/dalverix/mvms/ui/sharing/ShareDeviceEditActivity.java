/*
 * Lets the user edit a single device-sharing record in one of three modes, chosen by the int that
 * launch puts in the intent. initData reads that mode and the parcelled ShareDeviceInfo, fills the
 * spinners, then shows, hides, prefills or locks form rows to suit the mode. The save menu item
 * runs saveShareSettings, which checks the input. It then either looks up the recipient list with
 * RequestTasks.getCloudUsers, which leads through showInfo and submitShare to
 * RequestTasks.shareDevice, or sends the edited record with RequestTasks.updateShareDevice.
 * Results come back through the view callbacks showInfo, showOnline and showShareDevice. The
 * calendar, userLevels and shareToUsers fields carry state from setup and the time picker into
 * these later request steps.
 */
package com.dalverix.mvms.ui.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.CloudInfoView;
import com.dalverix.mvms.view.CloudOnlineView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.view.ShareDeviceView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.angmarch.views.NiceSpinner;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;

public class ShareDeviceEditActivity extends BaseActivity implements CloudInfoView, CloudOnlineView, PageChangeView, ShareDeviceView {

    /**
     * Mode values read by initData and saveShareSettings to decide which rows are shown and which
     * fields are checked and sent; a missing extra falls back to EDIT_TYPE_SHARE_FROM_ME.
     */
    public static final int EDIT_TYPE_SHARE_FROM_ME = 1;
    public static final int EDIT_TYPE_MY_SHARE = 2;
    public static final int EDIT_TYPE_SHARE_TO_ME = 3;
    /**
     * Intent keys shared by launch and initData; the record sits in a nested Bundle under
     * EDIT_DEVICE_KEY_BUNDLE, not directly in the intent extras.
     */
    private static final String EDIT_TYPE_KEY = "EditTypeKey";
    private static final String EDIT_DEVICE_KEY = "EditDeviceKey";
    private static final String EDIT_DEVICE_KEY_BUNDLE = "EditDeviceKeyBundle";
    /**
     * Progress dialogs are built on first use and then reused, so each show/dismiss pair works on
     * the same instance.
     */
    private MaterialDialog saveDialog;
    private MaterialDialog shareDialog;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fl_name)
    FrameLayout mFlName;
    @BindView(R.id.et_device_name)
    CleanEditText mEtDeviceName;
    @BindView(R.id.fl_group)
    FrameLayout mFlGroup;
    @BindView(R.id.sp_group)
    NiceSpinner mSpGroup;
    @BindView(R.id.fl_share_from)
    FrameLayout mFlShareFrom;
    @BindView(R.id.et_share_from)
    CleanEditText mEtShareFrom;
    @BindView(R.id.fl_share_to)
    FrameLayout mFlShareTo;
    @BindView(R.id.et_share_to)
    CleanEditText mEtShareTo;
    @BindView(R.id.btn_tip)
    ImageView mIvTip;
    @BindView(R.id.sp_user_level)
    NiceSpinner mSpUserLevel;
    @BindView(R.id.fl_password)
    FrameLayout mFlPassword;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.tv_expiration_time)
    TextView mTvExpireTime;
    @BindView(R.id.fl_tip)
    FrameLayout mFlTip;
    /**
     * Set once in initData from the launch intent; all later branching compares against the
     * EDIT_TYPE constants.
     */
    private int editType;
    /**
     * Record being edited; in EDIT_TYPE_SHARE_FROM_ME mode it also supplies the device name, owner
     * and registration code for the new share.
     */
    private ShareDeviceInfo shareInfo = null;
    /**
     * Level names shown by mSpUserLevel; spinner positions map one-to-one onto this list, so a
     * selected index is read back with userLevels.get.
     */
    private List<String> userLevels;
    /**
     * Holds the chosen expiry in epoch milliseconds; set in initData, changed by the time picker,
     * and read when saving or sharing.
     */
    private Calendar calendar;
    /**
     * Recipient names split out of the share-to field; showInfo removes names from it and
     * showOnline compares its size with the reply.
     */
    private List<String> shareToUsers;

    /**
     * Builds a new formatter on each call, using the default locale and time zone; for example it
     * yields text like 2024/02/15 00:00:00.
     */
    private String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }

    private void dismissSaveDialog() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    private void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    public static void launch(Context context, @ShareDeviceEditType int type, ShareDeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ShareDeviceEditActivity.class);
        intent.putExtra(EDIT_TYPE_KEY, type);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EDIT_DEVICE_KEY, deviceInfo);
        intent.putExtra(EDIT_DEVICE_KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_device_edit;
    }

    @Override
    protected void initView() {

    }

    /**
     * Non-cancelable, indeterminate progress dialog shown while an update request is pending;
     * showShareDevice dismisses it.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.save);
            builder.progress(true, 0);
            builder.cancelable(false);
            saveDialog = builder.show();
        } else {
            saveDialog.show();
        }
    }

    /**
     * Same as the save dialog but used during the share flow; showInfo, submitShare and showOnline
     * dismiss it.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.share);
            builder.progress(true, 0);
            builder.cancelable(false);
            shareDialog = builder.show();
        } else {
            shareDialog.show();
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Opens a date-time picker seeded from the shared calendar; picking a value writes it back
     * into calendar, so submitShare and the EDIT_TYPE_SHARE_TO_ME save use the picked time.
     */
    private void showTimePicker(View view) {
        TimePickerView.Builder pvTime = new TimePickerView.Builder(ShareDeviceEditActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

//                时间转换毫秒。
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(Calendar.MILLISECOND, 0);

                // The picked date replaces calendar's time and milliseconds are cleared, so the
                // stored expiry is a whole second.
                calendar.setTimeInMillis(date.getTime());
                calendar.set(Calendar.MILLISECOND, 0);

                // The label is written with formatDate's pattern, and saveShareSettings later
                // parses this same text with DateUtils.parseToSeconds.
                mTvExpireTime.setText(formatDate(calendar.getTime()));
            }
        });

        pvTime.setLayoutRes(R.layout.layout_pickview_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
            }
        });

        pvTime.isDialog(true);
        pvTime.setContentSize(18);
        pvTime.setOutSideCancelable(true);
        // Seeds the picker with the current calendar value, so it opens on the expiry set up in
        // initData.
        pvTime.setDate(calendar);
        pvTime.isCyclic(false);
        pvTime.setLabel("", "", "", "", "", "");
        // The first flag (the year wheel) is non-cyclic while the other five wheels wrap around.
        pvTime.setCyclic(false, true, true, true, true, true);
        pvTime.setType(new boolean[]{true, true, true, true, true, true});
        pvTime.isCenterLabel(true);

        pvTime.build().show(view);

    }

    /**
     * Click handler bound to three views; the tip button toggles the help panel and the expiry
     * label opens the picker.
     */
    @OnClick({R.id.btn_tip, R.id.btn_eye_pwd, R.id.tv_expiration_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tip:
                mFlTip.setVisibility(mFlTip.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_eye_pwd:
                // The eye icon's selected state tracks whether the password is shown in plain
                // text.
                mIvEyePwd.setSelected(!mIvEyePwd.isSelected());
                if (mIvEyePwd.isSelected()) {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // current text.
                Editable text = mEtPassword.getText();
                mEtPassword.setSelection(text.length());
                break;
            case R.id.tv_expiration_time:
                showTimePicker(mTvExpireTime);
                break;
        }
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.sharing_information);
        // Reads the mode first; the toolbar is set before the early returns, so it is present even
        // when no record was passed.
        editType = getIntent().getIntExtra(EDIT_TYPE_KEY, EDIT_TYPE_SHARE_FROM_ME);
        Bundle bundle = getIntent().getBundleExtra(EDIT_DEVICE_KEY_BUNDLE);
        // With no bundle or no record the method stops here, leaving the form unfilled and
        // calendar and userLevels unset.
        if (bundle == null) {
            return;
        }
        shareInfo = bundle.getParcelable(EDIT_DEVICE_KEY);
        if (shareInfo == null) {
            return;
        }

        // Must run before the switch below, because the mode branches select spinner indexes in
        // lists that initSpinners attaches.
        initSpinners();

        calendar = new GregorianCalendar();

        switch (editType) {
            case EDIT_TYPE_SHARE_FROM_ME:
                mFlName.setVisibility(View.GONE);
                mFlShareTo.setVisibility(View.VISIBLE);
                mIvTip.setVisibility(View.VISIBLE);
                mFlShareFrom.setVisibility(View.GONE);
                mFlPassword.setVisibility(View.VISIBLE);
                mFlGroup.setVisibility(View.GONE);

                // Expires is stored as a numeric string in milliseconds, and Double.parseDouble
                // also accepts a decimal form before it is cut to long.
                calendar.setTimeInMillis((long) Double.parseDouble(shareInfo.getExpires()));
                // The month is taken from the stored expiry before any shift. For example, an
                // expiry of 15 Jan 10:30 falls in a 31-day month, so 31 days are added to give 15
                // Feb 10:30; a date in April would get 30 days.
                if (calendar.get(Calendar.MONTH) == Calendar.JANUARY ||
                        calendar.get(Calendar.MONTH) == Calendar.MARCH ||
                        calendar.get(Calendar.MONTH) == Calendar.MAY ||
                        calendar.get(Calendar.MONTH) == Calendar.JULY ||
                        calendar.get(Calendar.MONTH) == Calendar.AUGUST ||
                        calendar.get(Calendar.MONTH) == Calendar.OCTOBER ||
                        calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    calendar.setTimeInMillis((long) Double.parseDouble(shareInfo.getExpires()) + 31 * 24 * 60 * 60 * 1000L);
                } else {
                    calendar.setTimeInMillis((long) Double.parseDouble(shareInfo.getExpires()) + 30 * 24 * 60 * 60 * 1000L);
                }
                // The shifted date is cut to local midnight, so the example becomes 15 Feb
                // 00:00:00.000, and that value replaces expires on the in-memory record.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                shareInfo.setExpires(String.valueOf(calendar.getTimeInMillis()));

                mTvExpireTime.setText(DateUtils.formatDateTime((long) Double.parseDouble(shareInfo.getExpires())));
                break;
            case EDIT_TYPE_MY_SHARE:
                mFlName.setVisibility(View.VISIBLE);
                mFlShareTo.setVisibility(View.GONE);
                mFlShareFrom.setVisibility(View.VISIBLE);
                mFlPassword.setVisibility(View.GONE);
                mFlGroup.setVisibility(View.VISIBLE);
                //预先填充要修改的设备名称
                mEtDeviceName.setText(shareInfo.getDeviceName());
                //预先填充设备原始所有者
                mEtShareFrom.setText(shareInfo.getShareFrom());
                //预先填充有效时间
                mTvExpireTime.setText(DateUtils.formatDateTime((long) Double.parseDouble(shareInfo.getExpires())));
                // The calendar is synced with the stored expiry, although in this mode the expiry
                // label is disabled and the value is not edited.
                calendar.setTimeInMillis((long) Double.parseDouble(shareInfo.getExpires()));
                //预先填充要修改的分组
                int selectGroupIndex = -1;
                // The group list is read afresh on every pass and every access; saveShareSettings
                // relies on the same ordering to map the index back.
                for (int index = 0; index < GroupInfoMagDao.getGroupList().size(); index++) {
                    GroupInfo item = GroupInfoMagDao.getGroupList().get(index);
                    if (shareInfo.getSharedGroupId().equals(item.getGroupId())) {
                        selectGroupIndex = index;
                        break;
                    }
                }
                if (selectGroupIndex == -1) {
                    mSpGroup.setSelectedIndex(0);
                } else {
                    mSpGroup.setSelectedIndex(selectGroupIndex + 1);
                }

                // The owner, the user level and the expiry are shown read-only in this mode; only
                // the name and the group can change.
                mEtShareFrom.setEnabled(false);
                mEtShareFrom.setTextColor(Color.LTGRAY);
                mEtShareFrom.setFocusable(false);

                mSpUserLevel.setEnabled(false);
                mSpUserLevel.setTextColor(Color.LTGRAY);
                mSpUserLevel.setFocusable(false);
                // The level spinner shows the stored level as text and not as a selected index,
                // and its arrow is hidden so it looks locked.
                mSpUserLevel.setText(shareInfo.getDeviceUserOps());
                mSpUserLevel.hideArrow();

                mTvExpireTime.setEnabled(false);
                mTvExpireTime.setTextColor(Color.LTGRAY);
                mTvExpireTime.setFocusable(false);

                break;

            case EDIT_TYPE_SHARE_TO_ME:
            default:
                mFlName.setVisibility(View.VISIBLE);
                mFlShareTo.setVisibility(View.VISIBLE);
                mIvTip.setVisibility(View.GONE);
                mFlShareFrom.setVisibility(View.GONE);
                mFlPassword.setVisibility(View.VISIBLE);
                mFlGroup.setVisibility(View.GONE);
                //预先填充要修改的设备名称
                mEtDeviceName.setText(shareInfo.getDeviceName());
                //预先填充分享目标用户（账号）
                mEtShareTo.setText(shareInfo.getTouser());
                //预先填充设置密码
                mEtPassword.setText(shareInfo.getSharePwd());
                //预先填充有效时间
                mTvExpireTime.setText(DateUtils.formatDateTime((long) Double.parseDouble(shareInfo.getExpires())));
                calendar.setTimeInMillis((long) Double.parseDouble(shareInfo.getExpires()));
                //预先填充用户权限
                int selectUserLevelIndex = -1;
                // Finds the stored level in userLevels by exact string match; an unknown level
                // selects the first entry, which saving will then send.
                for (int index = 0; index < userLevels.size(); index++) {
                    String item = userLevels.get(index);
                    if (shareInfo.getDeviceUserOps().equals(item)) {
                        selectUserLevelIndex = index;
                        break;
                    }
                }
                if (selectUserLevelIndex == -1) {
                    mSpUserLevel.setSelectedIndex(0);
                } else {
                    mSpUserLevel.setSelectedIndex(selectUserLevelIndex);
                }

                // In this mode the device name and the recipient are locked, while the password,
                // the level and the expiry stay editable.
                mEtDeviceName.setEnabled(false);
                mEtDeviceName.setTextColor(Color.LTGRAY);
                mEtDeviceName.setFocusable(false);

                mEtShareTo.setEnabled(false);
                mEtShareTo.setTextColor(Color.LTGRAY);
                mEtShareTo.setFocusable(false);
                break;

        }
    }

    /**
     * Checks run in this order, and the first failure shows a toast and stops: name (two modes),
     * recipient (share-from-me), password and future expiry (share-from-me and share-to-me). After
     * that, each mode sends its own request.
     */
    private void saveShareSettings() {
        KeyboardUtils.hideKeyboard(this);

        // The name check also runs in EDIT_TYPE_SHARE_TO_ME, where the field is locked, so there
        // it only catches a record that arrived with an empty name.
        if (editType == EDIT_TYPE_MY_SHARE || editType == EDIT_TYPE_SHARE_TO_ME) {
            if (TextUtils.isEmpty(mEtDeviceName.getText())) {
                ToastUtils.showToastRes(R.string.device_name_cannot_empty);
                return;
            }
        }
        if (editType == EDIT_TYPE_SHARE_FROM_ME) {
            if (TextUtils.isEmpty(mEtShareTo.getText())) {
                ToastUtils.showToastRes(R.string.enter_at_least_one_user);
                return;
            }
        }

        if (editType == EDIT_TYPE_SHARE_FROM_ME || editType == EDIT_TYPE_SHARE_TO_ME) {
            if (TextUtils.isEmpty(mEtPassword.getText())) {
                ToastUtils.showToastRes(R.string.password_can_not_empty);
                return;
            }
            // Reads the expiry back from the label text, turns seconds into milliseconds and
            // rejects any value earlier than now; EDIT_TYPE_MY_SHARE skips this because its expiry
            // cannot be edited.
            if (DateUtils.parseToSeconds(mTvExpireTime.getText().toString()) * 1000L < System.currentTimeMillis()) {
                ToastUtils.showToastRes(R.string.expiration_must_be_later_curent_time);
                return;
            }
        }

        if (editType == EDIT_TYPE_SHARE_FROM_ME) {
            String shareToStr = mEtShareTo.getText().toString();
            // The field is known to be non-empty here, so taking the last character works. One
            // trailing ASCII semicolon is dropped before splitting.
            String subString = shareToStr.substring(shareToStr.length() - 1, shareToStr.length());
            if (subString.equals(";")) {
                shareToStr = shareToStr.substring(0, shareToStr.length() - 1);
            }

            // Full-width semicolons are turned into ASCII ones first. For example "a;b；c;" becomes
            // "a;b;c" and splits into three names.
            shareToStr = shareToStr.replace('；', ';');
            String[] split = shareToStr.split(";");
            shareToUsers = new ArrayList<>(Arrays.asList(split));
            // String.split drops trailing empty strings, so input made only of separators, such as
            // ";;", gives zero names. More than five names are rejected.
            if (shareToUsers.size() == 0) {
                ToastUtils.showToastRes(R.string.enter_at_least_one_user);
                return;
            } else if (shareToUsers.size() > 5) {
                ToastUtils.showToast(getString(R.string.maximum_sharing_number) + 5);
                return;
            }

            showShareDialog();

            // Sends the cleaned string, not the list; the reply arrives in showInfo, which decides
            // whether to share.
            RequestTasks.getCloudUsers(this, shareToStr);
        } else if (editType == EDIT_TYPE_MY_SHARE) {
            showSaveDialog();
            shareInfo.setDeviceName(mEtDeviceName.getText().toString());
            String sharedGroupId = getString(R.string.ms_default);
            // Converts the spinner position back to a group: index 0, or any index past the list,
            // keeps the default string resource; index k picks group k - 1.
            if (mSpGroup.getSelectedIndex() != 0 && mSpGroup.getSelectedIndex() <= GroupInfoMagDao.getGroupList().size()) {
                sharedGroupId = GroupInfoMagDao.getGroupList().get(mSpGroup.getSelectedIndex() - 1).getGroupId();
            }
            shareInfo.setSharedGroupId(sharedGroupId);
            RequestTasks.updateShareDevice(this, shareInfo);
        } else if (editType == EDIT_TYPE_SHARE_TO_ME) {
            showSaveDialog();
            // Copies the picker-backed calendar, the selected level and the password onto the
            // record before sending it as an update.
            shareInfo.setExpires(String.valueOf(calendar.getTimeInMillis()));
            shareInfo.setDeviceUserOps(userLevels.get(mSpUserLevel.getSelectedIndex()));
            shareInfo.setSharePwd(mEtPassword.getText().toString());
            RequestTasks.updateShareDevice(this, shareInfo);
        }
    }

    private void initSpinners() {
        // User levels come from the locally stored device's semicolon-separated list; if the
        // device is missing or its list is empty, a single admin entry is used, so the spinner is
        // never empty.
        Device devicePO = DeviceMagDao.getDevice(shareInfo.getRegistCode());
        if (devicePO != null && !TextUtils.isEmpty(devicePO.getUserList())) {
            userLevels = new ArrayList<>(Arrays.asList(devicePO.getUserList().split(";")));
            // Guards against a list made only of separators, which split would turn into an empty
            // array.
            if (userLevels.size() == 0) {
                userLevels.add(getString(R.string.ms_admin));
            }
        } else {
            userLevels = new ArrayList<>();
            userLevels.add(getString(R.string.ms_admin));
        }

        mSpUserLevel.attachDataSource(userLevels);

        // The group spinner is filled only for the mode that shows it, with the default entry
        // first so positions line up with the group list shifted by one.
        if (editType == EDIT_TYPE_MY_SHARE) {
            List<String> groupNames = new ArrayList<>();
            groupNames.add(getString(R.string.ms_default));

            for (GroupInfo item : GroupInfoMagDao.getGroupList()) {
                groupNames.add(item.getGroupName());
            }
            mSpGroup.attachDataSource(groupNames);
        }

    }

    @Override
    public void onPageChanged(int curIndex, int oldIndex) {
    }

    /**
     * Handles the getCloudUsers reply. A non-zero ret only closes the progress dialog. An empty
     * getLastDataArr goes straight to submitShare, and a non-empty one is treated as names that
     * could not be used.
     */
    @Override
    public void showInfo(final CloudResponseInfo info) {
        if (info.getRet() == 0) {
            if (info.getLastDataArr().size() > 0) {
                dismissShareDialog();
                // If every requested name is listed, sharing is dropped, with a singular or plural
                // toast depending on whether one or more names were requested.
                if (shareToUsers.size() == info.getLastDataArr().size()) {
                    if (shareToUsers.size() == 1) {
                        ToastUtils.showToastRes(R.string.user_does_not_exist);
                    } else {
                        ToastUtils.showToastRes(R.string.all_user_not_exist);
                    }
                    return;
                }
                // Builds a quoted list of the listed names. For example, ["b", "c"] gives "b; c"
                // with the quotes around the whole list, and a single name gets both quotes.
                StringBuilder errorUser = new StringBuilder();
                for (int i = 0; i < info.getLastDataArr().size(); i++) {
                    String userStr = info.getLastDataArr().get(i);
                    if (i == 0) {
                        errorUser = new StringBuilder("\"" + userStr);
                    } else {
                        errorUser.append("; ").append(userStr);
                    }
                    if (i == info.getLastDataArr().size() - 1) {
                        errorUser.append("\"");
                    }
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getString(R.string.warning));
                builder.content(getString(R.string.the_user) + errorUser + getString(R.string.not_exist_and_ignore));
                builder.cancelable(false);
                builder.positiveText(R.string.yes);
                builder.negativeText(R.string.no);
                // Choosing yes removes the listed names from shareToUsers and restarts the
                // progress dialog before sharing; choosing no just closes the warning and leaves
                // the form open.
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (String user : info.getLastDataArr()) {
                            shareToUsers.remove(user);
                        }
                        showShareDialog();
                        // The reply's getLastMessage value, not the local recipient list, is what
                        // gets passed on as the share-to string.
                        submitShare(info.getLastMessage());
                    }
                });
                builder.show();
            } else {
                submitShare(info.getLastMessage());
            }
            return;
        }

        dismissShareDialog();
    }

    /**
     * Gathers the expiry from calendar, the selected level, the password field and the record's
     * device fields, then sends one share request.
     */
    public void submitShare(String shareToStr) {
        // An empty recipient list closes the progress dialog and shows a toast here.
        if (shareToUsers.size() == 0) {
            dismissShareDialog();
            ToastUtils.showToastRes(R.string.all_user_not_exist);
        }

        String expires = String.valueOf(calendar.getTimeInMillis());
        String deviceName = shareInfo.getDeviceName();
        // Reads the level by spinner position, relying on userLevels being the list attached to
        // mSpUserLevel in initSpinners.
        String deviceUserOps = userLevels.get(mSpUserLevel.getSelectedIndex());
        String deviceOwner = shareInfo.getOwner();
        String registCodeStr = shareInfo.getRegistCode();
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        // Falls back to an empty nickname when no local user info is stored.
        String userNickname = "";
        if (userInfo != null) {
            userNickname = userInfo.getNickname();
        }
        String sharePwd = mEtPassword.getText().toString();
        // New shares are always sent with this fixed group id, not with a group picked on screen.
        String sharedGroupId = "Default";
        RequestTasks.shareDevice(this, new ShareDeviceInfo(expires, registCodeStr,
                deviceName, "", deviceUserOps, sharePwd, "", sharedGroupId, deviceOwner, userNickname,
                "", shareToStr, "", "", 0));
    }

    /**
     * Update reply: the save dialog is closed first; on ret 0 with a stored user, cloud data is
     * synced and a confirmation is shown whose OK button closes the screen.
     */
    @Override
    public void showShareDevice(ShareDeviceInfo shareDeviceInfo) {
        dismissSaveDialog();

        if (shareDeviceInfo.getRet() == 0) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            if (userInfo != null) {
                RequestTasks.syncCloudData(this, userInfo.getUsername(), 0);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getString(R.string.warning));
                builder.content(R.string.save_success);
                builder.cancelable(false);
                builder.positiveText(R.string.ok);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Share reply: on ret 0 with a stored user, cloud data is synced and a result dialog is shown
     * whose OK button finishes the activity; other outcomes only close the progress dialog.
     */
    @Override
    public void showOnline(final CloudResponseInfo info) {
        dismissShareDialog();

        if (info.getRet() == 0) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            if (userInfo != null) {
                RequestTasks.syncCloudData(this, userInfo.getUsername(), 0);

                String tip = "";
                // The tip depends on the returned count against shareToUsers. Zero entries means
                // failure; fewer, for example 1 of 3, means success followed by the comma-joined
                // names; otherwise a plain success message.
                if (info.getLastDataArr().size() == 0) {
                    tip = getString(R.string.failed_to_share_device);
                } else if (info.getLastDataArr().size() < shareToUsers.size()) {
                    StringBuilder errorUser = new StringBuilder();
                    for (int i = 0; i < info.getLastDataArr().size(); i++) {
                        String userStr = info.getLastDataArr().get(i);
                        if (i == 0) {
                            errorUser = new StringBuilder(userStr);
                        } else {
                            errorUser.append(", ").append(userStr);
                        }
                    }
                    tip = getString(R.string.share_successfully_colon) + errorUser.toString();
                } else {
                    tip = getString(R.string.share_successfully);
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(getString(R.string.warning));
                builder.content(tip);
                builder.cancelable(false);
                builder.positiveText(R.string.ok);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
                builder.show();
            }
        }

    }

    /**
     * Closes any open drop-down of either spinner when the configuration changes; popupWindow is
     * null-checked before isShowing is called.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSpUserLevel.popupWindow != null && mSpUserLevel.popupWindow.isShowing()) {
            mSpUserLevel.dismissDropDown();
        }
        if (mSpGroup.popupWindow != null && mSpGroup.popupWindow.isShowing()) {
            mSpGroup.dismissDropDown();
        }
    }

    /* ///////////////////////// ToolBar /////////////////////////////// */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item, such as the toolbar's up button,
        // goes to the superclass.
        if (item.getItemId() == R.id.menu_save) {
            AppUtils.logInfo(this, "menu save");
            saveShareSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Source-retained marker placed on launch's type parameter; it has no members and is discarded
     * when compiled.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ShareDeviceEditType {
    }
}
