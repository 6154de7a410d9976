/*
 * Shows smart search results as a paged list. initView takes the full result list held by the
 * application object and copies its first page into a separate display list that backs the
 * adapter. Each load-more gesture appends the next page after a delay. Tapping a row writes the
 * full list back to the application and opens the detail screen for that index, passing on the
 * playback-time extra given to start. The caller always receives RESULT_OK when the screen closes.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.SearchResultAdapter;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.utils.LogUtils;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;

public class SmartSearchResultActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_smart_search_result)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_footer)
    ClassicsFooter mRefreshFooter;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    private SearchResultAdapter adapter;
    /**
     * Full result list shared through the application object; row positions index into it, so it
     * must keep the same order as displayedResults.
     */
    private ArrayList<MSSmartSearchItemInfoModel> searchResults;
    //显示用
    private ArrayList<MSSmartSearchItemInfoModel> displayedResults;
    /**
     * Results per page, which also caps the first page: 45 results show 20 at first.
     */
    private int pageSize = 20;
    /**
     * Zero-based index of the last page shown; loadMore raises it before computing the next slice.
     */
    private int pageIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_smart_search_result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        searchResults = ((DalverixApplication) getApplication()).getSmartSearchResults();
        setupToolbarWithTitleRes(mToolbar, true, R.string.search_result);
        // The first page is copied into a new list, so appending later pages never changes
        // searchResults.
        if (!searchResults.isEmpty()) {
            displayedResults = new ArrayList<>(
                    searchResults.subList(0, Math.min(searchResults.size(),
                            pageSize)));
        }
        // Pull-to-refresh is off, so the layout is used only for its load-more footer.
        mRefreshLayout.setEnableRefresh(false);
        adapter = new SearchResultAdapter(R.layout.adapter_smart_search_result_node, displayedResults);
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, true, adapter);
        adapter.bindToRecyclerView(mRecyclerView);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Rejects a position beyond the full list before it is used as the detail index.
            if (position < searchResults.size()) {
                ((DalverixApplication) getApplication()).setSmartSearchResults(
                        searchResults);
                // The detail screen gets the position and the playback-time extra, which defaults
                // to 10 when the launching intent lacks it.
                SmartSearchResultDetailActivity.start(
                        this, position, getIntent().getIntExtra("ResultAfterPlaybackTimeKey", 10)
                );
            }
        });
    }

    @Override
    protected void initListener() {
    }

    private void loadMore() {
        LogUtils.log("[SmartSearchResultActivity] [CPT] handle load more start");
        // A Handler built with no looper argument posts to the current thread's looper, and the
        // append runs 2000 ms after the gesture.
        new Handler().postDelayed(() -> {
            // The footer is closed before the bounds check, so loading also ends once the list is
            // exhausted.
            mRefreshLayout.finishLoadMore(true);
            pageIndex++;
            // With 45 results the first call (pageIndex 1) adds items 20 to 39, the second adds 40
            // to 44, and the third finds 60 not below 45 and adds nothing, though pageIndex still
            // grows.
            if (pageIndex * pageSize < searchResults.size()) {
                int endIndex = Math.min((pageIndex + 1) * pageSize, searchResults.size());
                displayedResults.addAll(searchResults.subList(pageIndex * pageSize, endIndex));
                // setNewData receives the same list that was just extended, so the adapter redraws
                // every page loaded so far.
                adapter.setNewData(displayedResults);
            }
        }, 2000);
    }

    /**
     * Stores the playback time under the key that the click handler reads back, and starts for a
     * result with the caller's request code.
     */
    public static void start(Activity activity, int requestCode, int afterPlaybackTime) {
        Intent intent = new Intent(activity, SmartSearchResultActivity.class);
        intent.putExtra("ResultAfterPlaybackTimeKey", afterPlaybackTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // The caller always receives RESULT_OK with no data, however the screen is left.
        setResult(RESULT_OK);
        super.finish();
    }
}
