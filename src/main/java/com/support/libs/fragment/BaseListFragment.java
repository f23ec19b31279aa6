/*
 * Runs a paged XListView fed by the cursor loader of BaseCursorFragment. onCreateView wires the
 * list, optional top view and empty view, onActivityCreated creates the adapter and starts the
 * loader, and each onResume calls loadData. loadData asks needsRequest whether to call
 * requestData, keeping currentPage in step with refresh and load-more, and showEmptyState moves
 * the empty view between loading, no-data and network-error states.
 */
package com.support.libs.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.support.libs.R;
import com.support.libs.storage.AppPaths;
import com.support.libs.storage.PrefsStore;
import com.support.libs.utils.NetworkUtils;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.XListView;

public abstract class BaseListFragment extends BaseCursorFragment
{

    public BaseListFragment()
    {
        // Pages count from 1, and the top view starts disabled.
        currentPage = 1;
        firstPage = 1;
        topViewEnabled = false;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        loaderId2 = getArguments().getInt("loaderId");
        layoutResId = getArguments().getInt("layoutResId", layoutResId);
        tag = getArguments().getString("tagId");
        // Repeats the read in BaseCursorFragment.onCreate, so loaderId and loaderId2 hold the same
        // "loaderId" argument.
        loaderId = loaderId2;
    }

    protected abstract void onCursorLoadedWithId(int i, Cursor cursor);

    protected abstract void initViews(LayoutInflater layoutinflater, View view);

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (view == null) {
            view = null;
        } else {
            // The layout must contain my_list and empty_view; top_view is optional.
            listView = (XListView) view.findViewById(R.id.my_list);
            topView = view.findViewById(R.id.top_view);
            if (topView != null) {
                topView.setOnClickListener(new TopViewClickListener(this));
            }
            emptyView = (EmptyView) view.findViewById(R.id.empty_view);
            emptyView.setOnClickListener(new EmptyViewClickListener(this));
            // setEmptyView makes the list show emptyView while its adapter has no rows.
            listView.setEmptyView(emptyView);
            listView.setOnScrollListener(new ScrollListener());
            listView.setOnItemClickListener(new ItemClickListener(this));
            listView.setXListViewListener(new ListEventListener(this));
            initViews(layoutinflater, view);
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(listView != null)
            listView.setAdapter(null);
        if(adapter != null)
            adapter.b(null);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setupAdapter();
    }

    protected void setupAdapter()
    {
        // The adapter is created once; later calls only re-run initLoader.
        if(adapter == null)
        {
            adapter = createAdapter(loaderId);
            listView.setAdapter(adapter);
        }
        initLoader();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A plain load on each resume; needsRequest skips the request while the last one is still
        // fresh.
        loadData(false, false);
    }

    protected abstract android.support.v4.widget.e createAdapter(int i);

    protected void showEmptyState(EmptyView.State state, boolean result)
    {
        // A missing empty view is retried 2000 ms later through LoadingRunnable only when result
        // is true, and calls in this class pass false. Otherwise a state is applied only while the
        // empty view is on screen, and NO_DATA without a network connection is shown as
        // NETWORK_ERROR.
        if(emptyView == null && result)
        {
            new Handler().postDelayed(new LoadingRunnable(this, state), 2000L);
        } else
        if(emptyView != null && emptyView.isShown())
            if(EmptyView.State.NO_DATA == state && !NetworkUtils.isNetworkConnected(getActivity()))
                (emptyView).setState(EmptyView.State.NETWORK_ERROR, null);
            else
                (emptyView).setState(state, null);
    }

    protected void refresh()
    {
        loadData(true, false);
    }

    protected void loadMore()
    {
        loadData(false, true);
    }

    protected void loadData(boolean forceRequest, boolean forceLoadMore)
    {
        boolean result = false;
        // Example: currentPage 3 becomes 1 on a refresh and 4 on a load-more.
        if(forceRequest)
            currentPage = 1;
        if(forceLoadMore)
            currentPage = 1 + currentPage;
        if(AppPaths.debugMode)
            Log.d("Lib.Fragment", (new StringBuilder()).append("refresh:").append(forceRequest).append(",loadMore:").append(forceLoadMore).append("mLoaderId:").append(loaderId).toString());
        // needsRequest returns true whenever either flag is set, so refresh and load-more always
        // request; only plain loads can skip.
        if(needsRequest(forceRequest, forceLoadMore, 0L))
        {
            result = true;
            loading = true;
            requestData();
        }
        initialized = true;
        if(!result)
        {
            // Reached only by plain loads that skipped the request; the page is restored from
            // request_time prefs, so loaderId 5 reads "prefs_topic_list_current_page_5" with
            // default 1.
            currentPage = PrefsStore.getRequestTimePrefs(hostActivity).getInt((new StringBuilder()).append("prefs_topic_list_current_page_").append(loaderId).toString(), 1);
            if(forceRequest)
                currentPage = 1;
            // A null cursor does not count as empty data.
            if(cursor != null && cursor.getCount() == 0)
                onEmptyData();
        } else
        {
            showEmptyState(EmptyView.State.LOADING, false);
        }
    }

    protected boolean moveCursorToItem(Cursor cursor, int position, int headerSize)
    {
        int ps = Math.max(0, position - headerSize);
        return cursor != null && cursor.moveToPosition(ps);
    }

    protected abstract void requestData();

    protected boolean needsRequest(boolean forceRefresh, boolean forceLoadMore, long expireDuration)
    {
        boolean result = true;
        if(!forceRefresh && !forceLoadMore)
        {
            long lastRequestTime = PrefsStore.getLong2(hostActivity, (new StringBuilder()).append("prefs_topic_list_last_request_").append(loaderId).toString(), 0L);
            // A zero expiry picks one hour on Wi-Fi and twelve hours otherwise.
            if(expireDuration == 0L)
                if(NetworkUtils.isWifi(hostActivity))
                    expireDuration = DateUtils.HOUR_IN_MILLIS;
                else
                    expireDuration = DateUtils.HOUR_IN_MILLIS * 12L;
            // A stored 0 means never requested. Example: a request two hours ago is stale on Wi-Fi
            // (2 h > 1 h) but fresh off it (2 h < 12 h); abs treats a stored time in the future
            // like one in the past.
            if(lastRequestTime == 0L || Math.abs(System.currentTimeMillis() - lastRequestTime) > expireDuration)
                result = true;
            else
                result = false;
        }
        return result;
    }

    protected abstract void onEmptyData();

    protected int loaderId2;
    protected android.support.v4.widget.e adapter;
    protected String tag;
    protected boolean loading;
    protected boolean initialized;
    protected XListView listView;
    protected int currentPage;
    protected int firstPage;
    protected View topView;
    protected boolean topViewEnabled;
    protected EmptyView emptyView;

    /**
     * OnScrollListener, 控制topView显示/隐藏
     */
    public class ScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (topViewEnabled && topView != null) {
                // The top view shows once the first visible item index passes 1, and only if
                // topViewEnabled was set, which the constructor leaves false.
                if (firstVisibleItem > 1 && totalItemCount > 0) {
                    topView.setVisibility(View.VISIBLE);
                } else {
                    topView.setVisibility(View.GONE);
                }
            }
        }
    }
}
