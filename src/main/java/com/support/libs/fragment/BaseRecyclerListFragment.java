/*
 * Base for paged list screens. It finds the RecyclerView, SwipeRefreshLayout, empty view and
 * optional top view in the layout that BaseFragment inflates, attaches listener objects to them,
 * and leaves the adapter, the request and the parsing to subclasses. The required order is:
 * onCreate reads the arguments, onCreateView wires the views, onActivityCreated attaches the
 * adapter, and the first onResume calls requestData. requestData asks shouldRequest, which
 * throttles plain loads using a last-request time kept in preferences under a key ending in
 * loaderId; a subclass then starts the real request in onRequestStart. Success arrives in
 * onJsonLoaded, where handleResponse decides whether the time and page are saved; failure arrives
 * through showToast, which rolls back a failed load-more page.
 */
package com.support.libs.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.support.libs.R;
import com.support.libs.adapter.BaseRecyclerAdapter;
import com.support.libs.storage.AppPaths;
import com.support.libs.storage.PrefsStore;
import com.support.libs.utils.NetworkUtils;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MyImageSwitcher;
import com.support.libs.widgets.MyRecyclerView;

import org.json.JSONObject;

/**
 * <p/>
 * 通用列表Fragment的基类, 负责列表展示、下拉刷新、空视图以及分页数据请求的流程;
 */
public abstract class BaseRecyclerListFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {
    public MyRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView.Adapter adapter;

    /**
     * Static and public, so assigning it changes the page size for every list fragment.
     * updateFooter relies on it to detect a partial last page.
     */
    public static int pageSize = 20;
    protected EmptyView emptyView;
    /**
     * Current page, counted from 1. requestData moves it and onJsonLoaded persists it per
     * loaderId.
     */
    protected int pageNo = 1;
    protected int initialPage = 1;
    int retryCount = 0;
    boolean loadingFlag;
    /**
     * Read from the "load_id" argument, or 0 when absent, and appended to the preference keys. Two
     * lists with the same loaderId therefore share one throttle timer and one saved page.
     */
    protected int loaderId;
    /**
     * 是否自动刷新
     */
    protected boolean autoRefresh = false;
    /**
     * 数据已请求的标识, 首次加载时使用
     */
    protected boolean hasRequested;
    /**
     * 页面内容是否正在加载中的标识
     */
    protected boolean requesting;
    /**
     * Recomputed by updateFooter from the item count.
     */
    protected boolean canLoadMore = true;
    /**
     * Remembers whether the request in flight was a load-more, so showToast knows whether to step
     * pageNo back.
     */
    private boolean loadMoreRequest;

    protected MyImageSwitcher imageSwitcher;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. When "layoutResId" is missing, the layout id
        // already set is kept.
        layoutResId = getArguments().getInt("layoutResId", layoutResId);
        loaderId = getArguments().getInt("load_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) return null;

        recyclerView = (MyRecyclerView) root.findViewById(R.id.my_list);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.my_refresh_layout);

        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        topView = root.findViewById(R.id.top_view);
        if (topView != null) {
            topView.setOnClickListener(new RecyclerScrollToTopClickListener(this));
        }
        emptyView = (EmptyView) root.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setOnClickListener(new RecyclerRetryClickListener(this));
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

        recyclerView.setOnItemClickListener(this);

        initContentView(inflater, root);
        return root;
    }

    protected abstract void initContentView(LayoutInflater inflater, View root);

    protected View topView;

    protected void onPrepareLoad() {
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null)
            refreshLayout.setEnabled(enabled);
    }

    protected LinearLayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        // 1: 垂直方向
        layoutManager.setOrientation(1);
        return layoutManager;
    }

    protected LinearLayoutManager layoutManager;


    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    protected abstract RecyclerView.Adapter createAdapter();


    /**
     * @param autoRefresh 是否自动刷新
     */
    protected void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the adapter so the RecyclerView no longer references it once the fragment is
        // destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupAdapter();

    }

    /**
     * The adapter is created once and kept in the field, so when the view is recreated the same
     * adapter, with its items, is attached to the new RecyclerView.
     */
    protected void setupAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
    }

    protected void updateFooter() {
        // Paging stops on an empty list, when the count is not a whole multiple of pageSize, or
        // when hasMoreData returns false. With pageSize 20, 40 items allow another page, while 45
        // items mean the last page was partial.
        if (adapter.getItemCount() == 0 || (adapter.getItemCount() % pageSize != 0) || !hasMoreData()) {
            canLoadMore = false;
        } else {
            canLoadMore = true;
        }
        if (AppPaths.debugMode)
            Log.i("Lib.Fragment", "Footer visible: , mPageNo:" + pageNo + ", size:" + recyclerView.getAdapter().getItemCount() + ",mCanLoadMore:" + hasMoreData());
    }

    protected abstract boolean hasCachedData();

    protected abstract void onRequestStart();

    protected abstract void onNoCacheData();

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume requests. As a plain load it may be served from cache when
        // shouldRequest finds the last request recent.
        if (!hasRequested) requestData(false, false);

        if (imageSwitcher != null)
            imageSwitcher.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (imageSwitcher != null)
            imageSwitcher.stopAutoPlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (imageSwitcher != null) {
            if (hidden)
                imageSwitcher.stopAutoPlay();
            else
                imageSwitcher.startAutoPlay();
        }
    }

    protected void showEmptyState(EmptyView.State state, boolean autoRemoveChildren) {
        // 空视图尚未就绪时, 延时后再设置状态
        if (emptyView == null && autoRemoveChildren) {
            new Handler().postDelayed(new RecyclerStateRunnable(this, state), 2000L);
        } else if (emptyView != null) {
            try {
                // Existing items take priority over any state, so a failed refresh or load-more
                // leaves the list on screen. A missing adapter throws here; the
                // NullPointerException is swallowed and the state is still applied.
                if (recyclerView.getAdapter().getItemCount() > 0) return;
            } catch (NullPointerException ignore) {

            }
            // A NO_DATA request made while no network is available is shown as NETWORK_ERROR, with
            // emptyTipResId as the tip.
            if (EmptyView.State.NO_DATA == state && !NetworkUtils.isNetworkAvailable(getActivity())) {
                emptyView.setState(EmptyView.State.NETWORK_ERROR, emptyTipResId);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(state, null);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hook for subclasses. Returning false makes updateFooter stop paging whatever the item count.
     */
    protected boolean hasMoreData() {
        return true;
    }

    private int emptyTipResId;


    protected void loadMore() {
        requestData(false, true);
    }

    protected void refresh() {
        requestData(true, false);
    }

    /**
     * Refresh jumps to page 1 and load-more advances one page before shouldRequest runs. Both
     * always pass shouldRequest, so the cached path only applies to a plain load. Example: on page
     * 2 a load-more makes pageNo 3, and if it fails showToast sets it back to 2.
     */
    public void requestData(boolean refresh, boolean loadMore) {
        if (refresh) pageNo = 1;
        if (loadMore) pageNo++;

        if (AppPaths.debugMode)
            Log.d("Lib.Fragment", "refresh:" + refresh + ",loadMore:" + loadMore + "mLoaderId:" + loaderId);

        boolean shouldRequest = shouldRequest(refresh, loadMore, 0);

        // Set before the branch so onResume does not request again, even when the cached path was
        // taken.
        hasRequested = true;
        if (!shouldRequest) {
            // On the cached path, the page saved by the last successful response is restored. A
            // later load-more then continues after the cached pages instead of starting from page
            // 1.
            pageNo = PrefsStore.getRequestTimePrefs(hostActivity).getInt("prefs_topic_list_current_page_" + loaderId, 1);
            if (refresh) pageNo = 1;

            // Throttled with nothing cached: no request will be made, so the subclass is told
            // here.
            if (!hasCachedData()) {
                onNoCacheData();
            }
        } else {
            // The loading state appears only on an empty list, because showEmptyState returns
            // early when the adapter has items.
            showEmptyState(EmptyView.State.LOADING, false);
        }

        if (shouldRequest) {
            requesting = true;
            loadMoreRequest = loadMore;
            onRequestStart();
        }
    }

    @Override
    protected void onJsonLoaded(JSONObject json) {
        // The refresh indicator and the requesting flag are cleared before the hostActivity check,
        // so they are reset even when the fragment has lost its activity.
        hideRefreshing();
        requesting = false;

        if (hostActivity == null)
            return;

        //数据处理成功后记录请求时间和页码
        if (handleResponse(json)) {
            // Only a response the subclass accepts updates the stored time, so a rejected response
            // does not start a new throttle window.
            SharedPreferences.Editor pref = PrefsStore.getRequestTimePrefs(hostActivity).edit();
            pref.putLong("prefs_topic_list_last_request_" + loaderId, System.currentTimeMillis());
            pref.putInt("prefs_topic_list_current_page_" + loaderId, pageNo);
            // commit() writes synchronously on the calling thread.
            pref.commit();
        }
    }

    protected abstract boolean handleResponse(JSONObject response);

    @Override
    public void showToast(String message) {
        super.showToast(message);

        // Only a failed load-more steps the page back; a failed refresh stays on page 1.
        if (requesting && loadMoreRequest) pageNo--;
        requesting = false;
        hideRefreshing();
        showEmptyState(EmptyView.State.NETWORK_ERROR, false);
    }

    protected void hideRefreshing() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }


    /**
     * 请求是否有效;
     *
     * @param refreshing   是否为刷新方式
     * @param loadMore     是否加载更多
     * @param refreshDelay 请求刷新的间隔, 为0时根据网络状况使用一小时或十二小时
     */
    protected boolean shouldRequest(final boolean refreshing, final boolean loadMore, long refreshDelay) {
        boolean shouldRequest = true;

        if (refreshing || loadMore) {
            shouldRequest = true;
        } else {
            long lastRequest = PrefsStore.getLong2(hostActivity, "prefs_topic_list_last_request_" + loaderId, 0);
            if (refreshDelay == 0) {
                long delay;

                if (NetworkUtils.isWifiConnected(hostActivity)) {
                    delay = 1000 * 60 * 60;
                } else {
                    delay = 1000 * 60 * 60 * 12;
                }
                refreshDelay = delay;
            }

            // A stored time of 0 means no request was recorded, so the fetch goes ahead.
            // Otherwise, a request 30 minutes ago on Wi-Fi gives 1,800,000 ms ≤ 3,600,000 ms and
            // the fetch is skipped. Math.abs also treats a stored time ahead of the clock as
            // recent.
            if (lastRequest != 0 && Math.abs(System.currentTimeMillis() - lastRequest) <= refreshDelay) {
                shouldRequest = false;
            }
        }

        return shouldRequest;
    }

    /**
     * 显示“没有数据”的空视图和提示文字
     */
    protected void showEmptyMessage(String message) {
        // Unlike showEmptyState, this leaves the RecyclerView visible and does not check the item
        // count.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, message);
        }
    }
}
