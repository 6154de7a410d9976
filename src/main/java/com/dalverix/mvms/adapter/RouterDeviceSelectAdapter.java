/*
 * Drives a device picker in RouterDeviceSelectActivity. It has one search row with a select-all
 * box (type 0, a PlaceholderItem) and one row per device (type 1, a RouterItem). Every text change
 * calls the activity's filterDevices. The select-all box sets the select flag of every RouterItem
 * in the data and rebinds; a device box sets its own flag and asks the activity to update the
 * select-all state. mContext is cast to that activity, so the adapter only works inside it.
 */
package com.dalverix.mvms.adapter;

import android.view.View;
import android.widget.SearchView;

import com.dl7.recycler.BaseViewHolder;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.PlaceholderItem;
import com.dalverix.mvms.adapter.item.RouterItem;
import com.dalverix.mvms.ui.router.RouterDeviceSelectActivity;
import com.dalverix.mvms.widget.MultiCheckBox;

public class RouterDeviceSelectAdapter extends CheckableAdapter<MultiItemEntity> {

    /**
     * The search view from the last bound search row. clearSearch needs it, so the search row must
     * be bound at least once first.
     */
    private SearchView searchView;

    @Override
    protected void registerItemTypes() {
        registerItemType(0, R.layout.adapter_router_device_select_search_node);
        registerItemType(1, R.layout.adapter_router_device_select_device_node);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MultiItemEntity node) {
        // Any type other than 0 is cast to RouterItem, so the data may hold only the two
        // registered item kinds.
        if (holder.getItemViewType() == 0) {
            bindSearchNode(holder, node);
        } else {
            bindDeviceNode(holder, node);
        }
    }

    private void bindSearchNode(BaseViewHolder holder, MultiItemEntity node) {
        final PlaceholderItem placeholderItem = (PlaceholderItem) node;

        holder.addOnClickListener(R.id.ll_content);

        searchView = (SearchView) holder.getView(R.id.sv_searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView apply its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((RouterDeviceSelectActivity) mContext).filterDevices(newText);
                return false;
            }
        });

        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.cb_all_select);
        multiCheckBox.setChecked(placeholderItem.selected);
        multiCheckBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                placeholderItem.selected = checked;
                // Flags are stored as 1 or 0, the same encoding that device rows read back with
                // isSelect() == 1.
                for (MultiItemEntity node : getData()) {
                    if (node instanceof RouterItem) {
                        ((RouterItem) node).router.setSelect(checked ? 1 : 0);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    private void bindDeviceNode(BaseViewHolder holder, final MultiItemEntity node) {
        holder.addOnClickListener(R.id.ll_content);

        final RouterItem routerItem = (RouterItem) node;
        holder.setText(R.id.tv_name, routerItem.router.getDevicename());
        holder.setText(R.id.tv_ip, routerItem.router.getIpaddress());
        MultiCheckBox multiCheckBox = (MultiCheckBox) holder.getView(R.id.cb_select);
        multiCheckBox.setChecked(routerItem.router.isSelect() == 1);
        multiCheckBox.setAutoCheckListener(new MultiCheckBox.AutoCheckListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                routerItem.router.setSelect(checked ? 1 : 0);
                ((RouterDeviceSelectActivity) mContext).updateSelectAllState();
            }
        });
    }

    public void clearSearch() {
        // setQuery changes the text, which still reaches onQueryTextChange, so the activity's
        // filter runs again with an empty string. The false argument only skips submitting.
        searchView.setQuery("", false);
        searchView.clearFocus();
    }
}
