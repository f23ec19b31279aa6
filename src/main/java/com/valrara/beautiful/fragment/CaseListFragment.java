/*
 * Lists case articles cached in the topic table for one list tag, fetching pages from the server
 * and showing them through a cursor loader. onRequestStart picks the endpoint from the tag: tag 19
 * searches by label, tag 20 searches all, tag 18 lists the user's liked articles, and any other
 * tag lists recommended articles. handleResponse writes each returned row with topic_type "2" and
 * the current tag, and createLoader reads back exactly those rows. The list therefore updates from
 * the database rather than straight from the response. Item clicks open the article detail screen
 * with request code 100, and a result of 4 refreshes the liked list.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.adapter.CaseAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseListFragment extends BaseCursorListFragment {
    /**
     * Called from onPrepareLoad, and only for home instances.
     */
    private OnVisibleListener visibleListener;
    private boolean isHome;
    private String keyWord;

    public interface OnVisibleListener {
        void onVisible();
    }

    /**
     * Hands the category id to the base newInstance both as a number and as its string form, with
     * the shared item layout.
     */
    public static BaseCursorListFragment newInstance(int cateId) {
        CaseListFragment fragment = new CaseListFragment();
        return newInstance(cateId, String.valueOf(cateId), R.layout.base_fragment_item_layout1, fragment);
    }

    /**
     * Stores the category id as the tagId string and as load_id, plus is_home, which
     * initContentView reads to enable the visibility callback.
     */
    public static BaseCursorListFragment newHomeInstance(int cateId, boolean isHome) {
        CaseListFragment fragment = new CaseListFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString("tagId", String.valueOf(cateId));
        bundle.putInt("load_id", cateId);
        bundle.putBoolean("is_home", isHome);
        bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same arguments as newHomeInstance, but with key_word in place of is_home. isHome therefore
     * reads as false, and keyWord becomes the first search term.
     */
    public static BaseCursorListFragment newSearchInstance(int cateId, String keyWord) {
        CaseListFragment fragment = new CaseListFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString("tagId", String.valueOf(cateId));
        bundle.putInt("load_id", cateId);
        bundle.putString("key_word", keyWord);
        bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        // getBoolean gives false when is_home is absent, as it is for regular and search
        // instances.
        isHome = getArguments().getBoolean("is_home");
        setAutoRefresh(true);
        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        keyWord = getArguments().getString("key_word");
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        // With tag 19 and a keyword, the request searches by label. With tag 20 and an empty
        // keyword nothing is requested, so the list shows only what is cached.
        if (TextUtils.equals(String.valueOf(19), listTag) && !TextUtils.isEmpty(keyWord)) {
            params.put("type", "2");
            params.put("label", keyWord);
            ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/search/search_by_label", params, requestCallback, false);
        } else if (TextUtils.equals(String.valueOf(20), listTag)) {
            if (!TextUtils.isEmpty(keyWord)) {
                params.put("keyword", keyWord);
                params.put("type", "2");
                ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/search/search_all", params, requestCallback, false);
            }
        } else {
            // category_id 2 is sent to both article list endpoints, and the liked list also sends
            // the user's token.
            params.put("category_id", "2");
            if (TextUtils.equals(String.valueOf(18), listTag)) {
                params.put("token", UserManager.getToken());
                ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/article/list_liked_article", params, requestCallback, false);
            } else {
                ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/article/list_recommended_article", params, requestCallback, false);
            }
        }
    }

    @Override
    protected boolean shouldRequest(boolean forceRefresh, boolean isEmpty, long hours) {
        // Tag 19 always requests, bypassing the base class's rules on force, emptiness and cache
        // age.
        if (TextUtils.equals(String.valueOf(19), listTag)) {
            return true;
        }
        return super.shouldRequest(forceRefresh, isEmpty, hours);
    }

    /**
     * Resets to page 1 and sends a search_all request with the new keyword, whatever the list tag.
     * An empty keyword is stored but requests nothing. The response goes to the same
     * requestCallback as normal loads.
     */
    public synchronized void search(String keyWord) {
        this.keyWord = keyWord;
        if (!TextUtils.isEmpty(this.keyWord)) {
            pageNo = 1;
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(pageNo));
            params.put("keyword", this.keyWord);
            params.put("type", "2");
            params.put("size", String.valueOf(pageSize));
            ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/search/search_all", params, requestCallback, false);
        }
    }


    @Override
    protected boolean handleResponse(JSONObject json) {
        // Returns true only when the response succeeds and the bulk insert adds at least one row.
        // A failed check, an empty list or a missing resolver gives false.
        boolean result = false;
        if (ResponseChecker.isSuccess(json)) {
            JSONObject data = json.optJSONObject("data");
            JSONArray listArray = data.optJSONArray("rows");
            int length = listArray == null ? 0 : listArray.length();
            //保存数据
            if (listArray != null) {
                ContentResolver mResolver = hostActivity.getContentResolver();
                ContentValues[] contentValues = new ContentValues[length];

                // An empty first page clears this tag's cached rows and shows the empty view,
                // while an empty later page changes nothing.
                if (length <= 0) {
                    if (pageNo == 1) {
                        hostActivity.getContentResolver().delete(BeautifulContract.TopicTable.CONTENT_URI, "topic_type =? AND type =? ", new String[]{"2", listTag});
                        onNoCacheData();
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        JSONObject infoObject = listArray.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        String content = null;
                        // A parsing error in one row is printed, and the partly filled values are
                        // still inserted, so one bad image entry does not drop the page.
                        try {
                            values.put("topic_id", infoObject.optString("id"));
                            values.put("type", listTag);
                            values.put("topic_type", "2");
                            JSONArray labelArray = infoObject.optJSONArray("labels");
                            if (labelArray != null && labelArray.length() > 0) {
                                values.put("label", labelArray.toString());
                            }
                            values.put("title", infoObject.optString("title"));
                            values.put("web_url", infoObject.optString("url"));
                            values.put("view_number", infoObject.optString("view_size"));
                            values.put("url", infoObject.optString("icon"));
                            values.put("like_number", infoObject.optString("like_size"));
                            values.put("created_at", infoObject.optString("created_at"));
                            values.put("category_id", infoObject.optString("category_id"));
                            values.put("vote_num", infoObject.optString("vote_num"));

                            content = infoObject.optString("content_text");
                            // content_image holds a JSON string that is parsed again, and each
                            // image entry is itself a JSON string. The first image goes to
                            // image_url_1 and the second to image_url_2. Every later one
                            // overwrites image_url_3, so with four images the fourth's URL is
                            // kept.
                            if (!TextUtils.isEmpty(infoObject.optString("content_image"))) {
                                JSONObject contentImageObject = new JSONObject(infoObject.optString("content_image"));
                                if (contentImageObject != null) {
                                    JSONArray imageArray = contentImageObject.optJSONArray("images");
                                    int imageArrayLength = imageArray.length();
                                    for (int j = 0; j < imageArrayLength; j++) {
                                        JSONObject obj = new JSONObject(imageArray.getString(j));
                                        if (j == 0) {
                                            values.put("image_url_1", obj.optString("url"));
                                        } else if (j == 1) {
                                            values.put("image_url_2", obj.optString("url"));
                                        } else {
                                            values.put("image_url_3", obj.optString("url"));
                                        }
                                    }
                                }
                            }

                            values.put("content", content);
                            //缓存首页数据
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contentValues[i] = values;
                    }

                    if (mResolver != null) {
                        int count = mResolver.bulkInsert(BeautifulContract.TopicTable.CONTENT_URI, contentValues);
                        if (count > 0) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Selects rows with topic_type 2 and this list's tag, the same values handleResponse
        // writes and uses in its delete for an empty first page.
        return new CursorLoader(hostActivity, BeautifulContract.TopicTable.CONTENT_URI, null, "topic_type=? AND type=? ", new String[]{"2", listTag}, null);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        return new CaseAdapter(hostActivity, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {
        if (cursor != null) {

            String articleId = cursor.getString(cursor.getColumnIndex("topic_id"));
            String url = cursor.getString(cursor.getColumnIndex("web_url"));
            String shareUrl = cursor.getString(cursor.getColumnIndex("web_url"));
            String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
            int favoriteNumber = cursor.getInt(cursor.getColumnIndex("like_number"));
            String image = cursor.getString(cursor.getColumnIndex("url"));
            int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // Rows with category id 0 open the static article page instead of their own web_url.
            // For article id 42 the opened URL carries article_id=42 and the user's token, while
            // the share URL carries the literal token value share. With an empty id, the bare page
            // URL is opened and share_url stays the row's web_url.
            if (categoryId == 0) {
                url = "https://beauty.api.example/beauty/static/article_activity/article.html";
                if (!TextUtils.isEmpty(articleId)) {
                    shareUrl = url + "?article_id=" + articleId + "&token=" + "share";
                    url = url + "?article_id=" + articleId + "&token=" + UserManager.getToken();
                }
            }

            // Started from the host activity with request code 100, the code onActivityResult
            // below checks.
            hostActivity.startActivityForResult(new Intent(hostActivity, ArticleDetailActivity.class)
                    .putExtra("article_id", articleId)
                    .putExtra("article_title", title)
                    .putExtra("url", url)
                    .putExtra("share_url", shareUrl)
                    .putExtra("view_number", viewNumber)
                    .putExtra("like_number", favoriteNumber)
                    .putExtra("image", image), 100);
        }
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // Tag 18 shows a message that nothing has been liked yet, and other tags show a
            // generic no-content message.
            emptyView.setState(EmptyView.State.NO_DATA, TextUtils.equals(String.valueOf(18), listTag) ? "你还未赞过哦" : "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result of 4 from the detail screen refreshes only the liked list (tag 18), and other
        // lists keep their cache.
        if (requestCode == 100 && resultCode == 4) {
            if (TextUtils.equals(String.valueOf(18), listTag)) {
                //刷新赞过的列表
                refresh();
            }
        }
    }

    @Override
    protected void onPrepareLoad() {
        // Only home instances notify, and only when a listener was set before loading starts.
        if (isHome && visibleListener != null) {
            visibleListener.onVisible();
        }
    }

    public void setVisibleListener(OnVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    /**
     * Starting to load enables refresh and jumps the list to the top. Stopping only disables
     * refresh, without scrolling.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            setRefreshEnabled(true);
            setContentVisible(false);

        } else {
            setRefreshEnabled(false);
        }
    }

    /**
     * Neither branch changes visibility: true scrolls smoothly to the first item, and false jumps
     * there at once.
     */
    public void setContentVisible(boolean visible) {
        if (recyclerView != null) {
            if (visible) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }
}
