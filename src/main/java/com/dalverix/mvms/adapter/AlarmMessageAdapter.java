/*
 * Binds an expandable list of stored alarm messages. Type 0 rows are HeaderItem groups with an
 * expand arrow and a delete icon; other rows are AlarmItems that show either a four-part split of
 * the message or the raw text. Tapping a message's swipe delete area opens a yes/no dialog, and
 * confirming removes the matching AlarmInfo row from the database by id. It then asks the hosting
 * AlarmMessageActivity to rebuild the list. Each row's swipe listener records its position and
 * open state, which closeSwipeMenu later uses to close that menu.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseMultiItemQuickAdapter;
import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.AlarmItem;
import com.dalverix.mvms.adapter.item.HeaderItem;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.AlarmInfoDao;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.widget.SwipeMenuLayout;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @Description: alarm message adapter
 */
public class AlarmMessageAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Used to build the dialog and cast to AlarmMessageActivity after a delete, so it must be that
     * activity.
     */
    private Context context;
    /**
     * Written by each row's swipe listener; swipedPosition stays -1 until some row reports a
     * change.
     */
    private boolean swipeOpen = false;
    private int swipedPosition = -1;

    public AlarmMessageAdapter(Context context) {
        this.context = context;
    }

    
    @Override
    protected void registerItemTypes() {
        // Both types share one layout; bindHeader and bindMessage toggle views to shape it.
        registerItemType(0, R.layout.adapter_alarm_message_node);
        registerItemType(1, R.layout.adapter_alarm_message_node);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {

        if (holder.getItemViewType() == 0) {
            bindHeader(holder, item);
        } else {
            bindMessage(holder, item);
        }

    }

    /**
     * bind alarm message
     * @param holder view holder
     * @param item alarm item
     */
    private void bindMessage(BaseViewHolder holder, MultiItemEntity item) {

        // The cast throws if a non-header row is not an AlarmItem.
        final AlarmItem alarmItem = (AlarmItem) item;
        String allMessage = alarmItem.getAlarm().getShowMsg();
        String[] allStrings = null;

        // Only messages with the new flag set to 1 are split on CRLF; others keep allStrings null
        // and show the whole text in the old-message view.
        if (alarmItem.getAlarm().getIsNewMsg() == 1) {
            allStrings = allMessage.split("\r\n");
        }

        holder.setVisibility(R.id.alarm_message_tv_node_device, false);
        holder.setVisibility(R.id.alarm_message_iv_expand_arrow, false);
        holder.setVisibility(R.id.alarm_message_iv_node_delete, false);
        holder.setVisibility(R.id.fl_delete, true);
        holder.setVisibility(R.id.alarm_message_tv_node_old_message, alarmItem.getAlarm().getIsNewMsg() != 1);
        holder.setVisibility(R.id.alarm_message_tv_node_name, alarmItem.getAlarm().getIsNewMsg() == 1);
        holder.setVisibility(R.id.alarm_message_tv_node_event, alarmItem.getAlarm().getIsNewMsg() == 1);
        holder.setVisibility(R.id.alarm_message_tv_node_time, alarmItem.getAlarm().getIsNewMsg() == 1);
        // The channel line appears only for new-format messages whose app type is not 1.
        holder.setVisibility(R.id.alarm_message_tv_node_channel, ((alarmItem.getAlarm().getIsNewMsg() == 1 && alarmItem.getAlarm().getAppType() != 1)));
        holder.setText(R.id.alarm_message_tv_node_old_message, allMessage);
        // Missing parts become empty strings. Example: "A\r\nB" splits into two parts, so the name
        // is A, the event is B, and the time and channel are empty.
        holder.setText(R.id.alarm_message_tv_node_name, allStrings != null ? (allStrings.length > 0 ? allStrings[0] : "") : "");
        holder.setText(R.id.alarm_message_tv_node_event, allStrings != null ? (allStrings.length > 1 ? allStrings[1] : "") : "");
        holder.setText(R.id.alarm_message_tv_node_time, allStrings != null ? (allStrings.length > 2 ? allStrings[2] : "") : "");
        holder.setText(R.id.alarm_message_tv_node_channel, allStrings != null ? (allStrings.length > 3 ? allStrings[3] : ""): "");


        // Title clicks are passed to the adapter's child click listener.
        holder.addOnClickListener(R.id.alarm_message_fl_node_title);
        SwipeMenuLayout swipeMenuLayout =holder.getView(R.id.swipe_menu);
        swipeMenuLayout.setEnable(true);
        swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean isOpen) {
                // The position is captured when the swipe changes, so closeSwipeMenu can find this
                // row later.
                swipedPosition = holder.getAdapterPosition();
                swipeOpen = isOpen;
            }
        });

        holder.setOnClickListener(R.id.fl_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value passed is one less than holder.getAdapterPosition(); deleteMessage casts getItem of it to
                // AlarmItem, so it must land on an alarm row.
                confirmDelete(holder.getAdapterPosition() - 1);
            }
        });

        // Message rows are fixed at 90 dp, converted to pixels for the current density.
        holder.itemView.getLayoutParams().height = (int) DensityUtil.dpToPx(holder.itemView.getContext(), 90);
    }

    /**
     * bind the alarm message header
     * @param holder view holder
     * @param item alarm item
     */
    private void bindHeader(final BaseViewHolder holder, MultiItemEntity item) {

        final HeaderItem headerItem = (HeaderItem) item;

        holder.setVisibility(R.id.alarm_message_iv_expand_arrow, true);
        // The arrow image follows the header's expanded state on each bind.
        holder.setImageResource(R.id.alarm_message_iv_expand_arrow, headerItem.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
        holder.setVisibility(R.id.alarm_message_iv_node_delete, true);
        // Headers hide the swipe delete frame and show the delete icon instead.
        holder.setVisibility(R.id.fl_delete, false);

        holder.setOnClickListener(R.id.alarm_message_fl_item_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerItem.isExpanded()) {
                    collapse(holder.getAdapterPosition());
                } else {
                    expand(holder.getAdapterPosition());
                }

                holder.setImageResource(R.id.alarm_message_iv_expand_arrow, headerItem.isExpanded() ? R.drawable.ic_node_expand : R.drawable.ic_node_collapse);
            }
        });

        // The delete icon is fully opaque when isExpanded() is true and half transparent otherwise.
        holder.setAlpha(R.id.alarm_message_iv_node_delete, headerItem.isExpanded() ? 1f : 0.5f);
        // Clicks on the delete icon and the arrow go to the adapter's child click listener, in
        // addition to the row click handled above.
        holder.addOnClickListener(R.id.alarm_message_iv_node_delete);
        holder.addOnClickListener(R.id.alarm_message_iv_expand_arrow);

    }

    /**
     * show a confirmation dialog and delete the alarm message when confirmed
     * @param position the index in alarm message list
     */
    private void confirmDelete(final int position) {

        MaterialDialog.Builder normalDialog = new MaterialDialog.Builder(context);
        normalDialog.title(R.string.warning);
        normalDialog.content(R.string.delete_warning);
        normalDialog.positiveText(R.string.yes);
        normalDialog.negativeText(R.string.no);
        // Deletion runs only on the positive button; the negative button just closes the dialog.
        normalDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteMessage(position);
            }
        });
        normalDialog.show();

    }

    /** 
     * delete alarm message 
     * @param position the index in alarm message list
     */
    private void deleteMessage(int position) {

        // The item is looked up by position when the user confirms, not when they tap, so the list
        // must not shift while the dialog is open.
        AlarmItem alarmItem = (AlarmItem) getItem(position);
        QueryBuilder<AlarmInfo> qb = DaoProvide.getAlarmInfoDao().queryBuilder();
        qb.where(AlarmInfoDao.Properties.Id.eq(alarmItem.getAlarm().getId()));
        // A greenDAO bulk delete by id that leaves cached entities attached; the list is then
        // rebuilt by the activity rather than having the row removed here.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        ((AlarmMessageActivity) context).rebuildAlarmList();

    }

    /**
     * Clears the flag first, then closes the recorded row's menu only if getViewByPosition finds a
     * view for it.
     */
    public void closeSwipeMenu(){
        if(swipeOpen){
            swipeOpen = false;
            SwipeMenuLayout swipeMenuLayout = getViewByPosition(swipedPosition, R.id.swipe_menu);
            if(swipeMenuLayout != null){
                swipeMenuLayout.close();
            }
        }
    }

}
