/*
 * Shows a paged list of topics for one list tag, stored in a content provider rather than shown
 * straight from the network response. onRequestStart picks the request from listTag and keyword.
 * handleResponse turns each returned topic into a ProblemTable row stamped with listTag as its
 * type. createLoader reads back exactly the rows with that type, so the adapter only sees what was
 * written to the provider. pageNo, pageSize, listTag, hostActivity and requestCallback come from
 * BaseCursorListFragment, while keyword and isHome are read from the arguments in initContentView.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.QuestionDetailActivity;
import com.valrara.beautiful.adapter.QuestionListAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import android.support.v4.content.CursorLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *话题、问题列表
 */
public class QuestionsListFragment extends BaseCursorListFragment {
    /**
     * Search text, set from the key_word argument in initContentView and replaced by
     * searchKeyword; it is null for instances built without that argument, and then tags 13 and 14
     * fall through to the general topic request.
     */
    private String keyword;
    /**
     * True only for an instance built by newHomeInstance with isHome set, because
     * Bundle.getBoolean returns false when the key is absent.
     */
    private boolean isHome;
    /**
     * May stay null; onPrepareLoad checks it before calling.
     */
    private HomeActionListener homeListener;

    /**
     * Uses the base factory, so neither is_home nor key_word is stored: the list is not a home
     * list and has no keyword until searchKeyword is called.
     */
    public static BaseCursorListFragment newInstance(int tagId) {
        return newInstance(tagId, String.valueOf(tagId), R.layout.base_fragment_item_layout1, new QuestionsListFragment());
    }

    /**
     * Fills the argument keys tagId, load_id and layoutResId by hand, plus is_home; the tag is
     * stored both as text and as the int loader id.
     */
    public static BaseCursorListFragment newHomeInstance(int tagId ,boolean isHome) {
        QuestionsListFragment fragment = new QuestionsListFragment();
        Bundle args = new Bundle(4);
        args.putString("tagId", String.valueOf(tagId));
        args.putInt("load_id", tagId);
        args.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        args.putBoolean("is_home",isHome);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same argument layout as newHomeInstance but carries key_word instead of is_home, so
     * initContentView has the keyword before the first request is built.
     */
    public static BaseCursorListFragment newSearchInstance(int tagId, String keyword) {
        QuestionsListFragment fragment = new QuestionsListFragment();
        Bundle args = new Bundle(4);
        args.putString("tagId", String.valueOf(tagId));
        args.putInt("load_id", tagId);
        args.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        args.putString("key_word",keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        isHome = getArguments().getBoolean("is_home");
        setAutoRefresh(true);
        ((ImageView)topView).setImageResource(R.drawable.list_top_new_icon);
        keyword = getArguments().getString("key_word");
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onRequestStart() {
        // Every branch sends page and size, and the branch is chosen by comparing listTag with the
        // text form of the tag. Example: tag 14 with keyword "a" sends page, size, keyword=a and
        // type=3, while tag 14 with an empty keyword falls through to the last branch and requests
        // the general topic list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        if (TextUtils.equals(String.valueOf(12), listTag)) {
            // Only this branch adds the user token to the request.
            params.put("token", UserManager.getToken());
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/topic/list_liked_topic", params, requestCallback, false);
        } else if(TextUtils.equals(String.valueOf(13), listTag)&& !TextUtils.isEmpty(keyword)){
            // Tag 13 sends the keyword under the label parameter, not under keyword.
            params.put("type", "3");
            params.put("label", keyword);
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/search/search_by_label", params, requestCallback, false);
        }else if(TextUtils.equals(String.valueOf(14), listTag)&& !TextUtils.isEmpty(keyword)){
            params.put("keyword", keyword);
            params.put("type", "3");
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/search/search_all", params, requestCallback, false);
        } else{
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/topic/list_topic", params, requestCallback, false);
        }
    }

    @Override
    protected boolean shouldRequest(boolean cached, boolean expired, long lastUpdate) {
        // A tag 13 list always goes to the network whatever the cache state; every other tag
        // leaves the decision to the base class using cached, expired and lastUpdate.
        if(TextUtils.equals(String.valueOf(13), listTag)){
            return true;
        }
        return super.shouldRequest(cached, expired, lastUpdate);
    }

    /**
     * Stores the keyword even when it is empty but only sends a request when it is non-empty.
     * Resetting pageNo to 1 makes handleResponse flag the first row with first_page and, on an
     * empty result, clear this tag's rows. The request matches the tag 14 branch of onRequestStart
     * but is sent whatever listTag is.
     */
    public synchronized void searchKeyword(String keyword){
        this.keyword = keyword;
        if(!TextUtils.isEmpty(this.keyword)){
            pageNo = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", String.valueOf(pageNo));
            params.put("keyword", this.keyword);
            params.put("type", "3");
            params.put("size",String.valueOf(pageSize));
            ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/search/search_all", params, requestCallback, false);
        }

    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        // Rows are written only when result.code is 0; a missing code throws a JSONException,
        // which the outer catch takes, and then nothing is written.
        JSONObject ret = json.optJSONObject("result");
        try {
            int code = ret.getInt("code");
            if (code == 0) {
                JSONObject data = json.optJSONObject("data");
                JSONArray rows = data.optJSONArray("topics");
                // A non-empty topics array is inserted; an empty one on page 1 clears this tag's
                // rows and shows the empty view; an empty one on a later page changes nothing.
                int length = rows.length();
                if (length > 0) {
                    ContentResolver resolver = hostActivity.getContentResolver();
                    ContentValues[] values = new ContentValues[length];
                    JSONObject item;
                    for (int i = 0; i < length; i++) {
                        item = rows.optJSONObject(i);
                        ContentValues value = new ContentValues();
                        // Each item has its own try: if parsing throws part-way, the remaining
                        // puts for that item are skipped, yet its ContentValues with whatever was
                        // put so far is still placed in the array and inserted.
                        try {
                            String content = item.optString("content");
                            // The content field holds JSON as text and is parsed again here; the
                            // first element of its images array is itself text and is parsed once
                            // more to reach its url.
                            JSONObject obj = new JSONObject(content);
                            obj.optString("text");
                            if(obj != null){
                                JSONArray array = obj.optJSONArray("images");
                                if(array != null && array.length() > 0){
                                    JSONObject temp = null;
                                    temp = new JSONObject(array.getString(0));//取第一张图
                                    String path = temp.optString("url");
                                    value.put("url", path);
                                }
                            }
                            // The server id is stored as problem_id, which onCursorItemClick reads
                            // back.
                            value.put("problem_id", item.optString("id"));
                            // type gets listTag, and user_id gets the same value that createLoader
                            // and the delete below filter on, so rows written here are exactly the
                            // rows this tag's loader shows.
                            value.put("type", listTag);
                            value.put("user_id", "");
                            JSONArray labels = item.optJSONArray("labels");
                            if(labels != null && labels.length() > 0 ){
                                value.put("label", labels.toString());
                            }
                            value.put("created_at", item.optString("created_at"));
                            value.put("title", item.optString("title"));
                            value.put("view_number",  item.optString("view_num"));
                            value.put("like_number",  item.optString("like_num"));
                            // Only the first row of page 1 gets the first_page flag.
                            if(i==0&&pageNo==1){
                                value.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        values[i] = value;
                    }
                    if (resolver != null) {
                        // The whole page goes in with one bulkInsert; the list itself is filled
                        // through createLoader's query on this URI, not by this method.
                        int newQuestionNum = resolver.bulkInsert(BeautifulContract.ProblemTable.CONTENT_URI, values);
                        if (newQuestionNum > 0) {

                        }
                    }
                } else if (pageNo == 1) {
                    ContentResolver resolver = hostActivity.getContentResolver();
                    // Deletes only rows whose type is this tag before showing the empty view, so
                    // rows of other tags in the shared table are kept.
                    resolver.delete(BeautifulContract.ProblemTable.CONTENT_URI, "user_id =? AND type =? " , new String[]{""+"", listTag});
                    onNoCacheData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns false on every path, including after a caught parse error.
        return false;
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle args) {
        // Same selection as the delete in handleResponse; no sort order is given, so rows come
        // back in the provider's default order.
        return new CursorLoader(hostActivity, BeautifulContract.ProblemTable.CONTENT_URI, null, "user_id =? AND type =? " , new String[]{""+"", listTag}, null);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new QuestionListAdapter(hostActivity, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if(cursor != null){
            // problem_id is passed on as the topic_id extra; request code 100 is the one
            // onActivityResult checks.
            String problemId = cursor.getString(cursor.getColumnIndex("problem_id"));
            startActivityForResult(new Intent(hostActivity, QuestionDetailActivity.class).putExtra("topic_id", problemId), 100);
        }
    }

    @Override
    protected void onNoCacheData() {
        // Tag 12 gets its own no-data message, and every other tag shares one.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(String.valueOf(12), listTag)) {
                emptyView.setState(EmptyView.State.NO_DATA, "你还未赞过哦", R.drawable.empty_view_no_result);
            } else {
                emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a detail screen that returns result code 4 to a tag 12 list triggers a full
        // refresh; any other result is ignored.
        if (requestCode == 100) {
            if (resultCode == 4) {
                if (TextUtils.equals(String.valueOf(12), listTag)) {
                    refresh();
                }
            }
        }
    }

    @Override
    protected void onPrepareLoad() {
        // Notifies the listener before each load, and only for a home list that has a listener
        // set.
        if(isHome&&homeListener!=null){
            homeListener.onHomeAction();
        }

    }

    /**
     * Implemented by a host that wants a callback from onPrepareLoad on home lists.
     */
    public interface  HomeActionListener{
        public void onHomeAction();
    }

    public void setHomeListener(HomeActionListener homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * true re-enables pull refresh and jumps to the top without animation; false only disables
     * refresh and leaves the scroll position as it is.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            setRefreshEnabled(true);
            setIndicatorVisible(false);
        } else {
            setRefreshEnabled(false);
        }
    }


    /**
     * Scrolls to the first item, smoothly when enable is true and instantly otherwise; does
     * nothing while recyclerView is null.
     */
    public void setIndicatorVisible(boolean enable) {
        if (recyclerView != null) {
            if (enable) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

}
