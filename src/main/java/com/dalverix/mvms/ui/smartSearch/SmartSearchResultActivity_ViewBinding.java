/*
 * Connects the four view fields of SmartSearchResultActivity to views under a given root and
 * releases them again. The constructor looks up each view by id and casts it to the field's type.
 * unbind clears the same fields and may run only once per binding.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class SmartSearchResultActivity_ViewBinding implements Unbinder {
    private SmartSearchResultActivity target;

    @UiThread
    public SmartSearchResultActivity_ViewBinding(SmartSearchResultActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the message
        // names the field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_smart_search_result, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshFooter = Utils.findRequiredViewAsType(source, R.id.refresh_footer, "field 'mRefreshFooter'", ClassicsFooter.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_Layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SmartSearchResultActivity target = this.target;
        // A second unbind fails here because target is cleared before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mRefreshFooter = null;
        target.mRefreshLayout = null;
    }
}
