/*
 * Shows one video's detail screen: the player, a header with title, view count and labels, and a
 * paged list of replies. Each request to the query endpoint returns the video metadata together
 * with one page of replies. handleResponse uses the metadata to update the header, player, like
 * icon and share data in place. It bulk-inserts the replies into ReplyTable, which the
 * CursorLoader in createLoader reads filtered by type "0" and this video's id (listTag). Liking,
 * sharing and commenting start from the toolbar and the child InputFragment. Results come back
 * through response listeners, and share outcomes arrive as platform callbacks that are posted to
 * shareHandler.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.adapter.LabelRecyclerAdapter;
import com.valrara.beautiful.adapter.VideoReplyAdapter;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.model.ShareContent;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.JCVideoPlayer;
import com.valrara.beautiful.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends BaseCursorListFragment implements PlatformActionListener, InputFragment.InputCommitListener {

    private JCVideoPlayer videoPlayer;
    private View headerView;
    private View headerSecondView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Evaluated once, when the class loads. It decides whether the toolbar is padded down by the
     * status bar height.
     */
    private static final boolean SDK_AT_LEAST_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private VideoReplyAdapter adapter10;
    private InputFragment inputFragment;
    View inputContainer;
    private LinearLayout labelLayout;
    private MyRecyclerView labelRecycler;
    private List<String> labels;
    private LabelRecyclerAdapter labelAdapter;
    private TextView viewNumView;
    private TextView titleView;
    String videoId;
    private String iconUrl;
    private String title;
    /**
     * Stays true until the first page-1 response has set up the player with the real URL. Until
     * then, the view count is also refreshed on each response.
     */
    private boolean firstLoad = true;
    private String videoUrl;
    private ImageView rightImage2;
    ImageView rightImage;
    /**
     * Zero means not liked. Any other value means liked. It drives both the next like request's
     * state and the toolbar icon.
     */
    int likeState = 0;
    private ShareDialog shareDialog;
    RelativeLayout tagLayout;
    boolean loaded;
    /**
     * Receives message codes 2, 3 and 4 from the share platform callbacks at the end of this
     * class.
     */
    private Handler shareHandler = new VideoDetailShareHandler(this);

    public static BaseCursorListFragment newInstance(String id) {
        // The id becomes listTag. It is used as video_id in every request and in the reply cursor
        // selection.
        return newInstance(7, id, R.layout.fragment_video_detail_layout, new VideoDetailFragment());
    }

    @Override
    protected Loader<Cursor> createLoader(int i, Bundle bundle) {
        // Only replies with type "0" and a video_id equal to this fragment's id are shown. This
        // matches the values handleResponse writes.
        return new CursorLoader(hostActivity, BeautifulContract.ReplyTable.CONTENT_URI, null, "type=? AND video_id=? ", new String[]{"0", listTag}, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {

    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (null != toolbar) {
            setHasOptionsMenu(true);
            // Pads the toolbar down by the status bar height, so its content starts below the
            // status bar.
            if (SDK_AT_LEAST_KITKAT) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
            toolbar.inflateMenu(R.menu.menu_main);
            // Assumes menu_main has at least two items. Both are hidden, so only the custom
            // toolbar views act as controls.
            MenuItem item0 = toolbar.getMenu().getItem(1);
            MenuItem item1 = toolbar.getMenu().getItem(0);
            item0.setVisible(false);
            item1.setVisible(false);
        }
        View leftView = view.findViewById(R.id.toolbar_left_img);
        leftView.setOnClickListener(new VideoDetailBackListener(this));
        // The right image also shows the like state, which handleResponse swaps between the like
        // and unlike icons.
        rightImage = (ImageView) view.findViewById(R.id.toolbar_right_text);
        rightImage.setOnClickListener(new VideoDetailRefreshListener(this));
        rightImage2 = (ImageView) view.findViewById(R.id.toolbar_right2);
        rightImage2.setOnClickListener(new VideoDetailShareListener(this));
    }

    /*点赞视频*/
    public ResponseListener likeCallback = new VideoDetailLikeResponseListener(this);
    /*回复视频*/
    public ResponseListener commentCallback = new VideoDetailReplyListener(this);

    /*点赞视频*/
    final void likeVideo() {
        Map<String, String> params = new HashMap<String, String>();
        // Logged-in users toggle: likeState 0 sends state "1", and anything else sends "0".
        // Anonymous users can only send "1". They send nothing at all once the stored flag
        // "likeArticle" plus this video id is set.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
            params.put("state", likeState == 0 ? "1" : "0");
        } else {
            if (SharedPrefs.getBooleanValue(hostActivity, "likeArticle" + listTag, false)){
                return;
            }
            params.put("state", "1");
        }
        params.put("video_id", listTag);
        ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/video/like_video", params, likeCallback, false);
    }

    /*分享视频*/
    final void share() {
        // Both values are filled only by a successful handleResponse, so sharing does nothing
        // before the first response arrives.
        if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(videoId)) {
            shareDialog = new ShareDialog(hostActivity, new VideoDetailSeekListener(this));
            // Registers this fragment as the platform listener, so onComplete, onError and
            // onCancel below receive the share outcome.
            shareDialog.setListener(VideoDetailFragment.this);
            ShareContent content = new ShareContent();
            content.setImageUrl(iconUrl);
            content.setText(title);
            content.setTitle("美肤有心计");
            // The link embeds the id from the server response, not listTag.
            content.setUrl("http://app.example/beauty/static/share_video/share_video.html?video_id=" + videoId);
            shareDialog.setShareContent(content);
            shareDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != videoPlayer) {
            // Releases this player and every other player instance. Any exception thrown by the
            // release is swallowed, so the destroy completes.
            try {
                videoPlayer.release();
                JCVideoPlayer.releaseAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean isInputShowing() {
        // Returns whatever hideEmoPanel reports, and false when the input fragment has not been
        // created.
        return null != inputFragment ? inputFragment.hideEmoPanel() : false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        initToolbar(view);
        // Inflated without a parent and later added as list headers in order: the video header
        // first, then headerSecondView.
        headerView = inflater.inflate(R.layout.header_video_layout, null);
        labelLayout = (LinearLayout) headerView.findViewById(R.id.beauty_topic_label_layout);
        labelRecycler = (MyRecyclerView) headerView.findViewById(R.id.beauty_topic_label);
        labelRecycler.setBackgroundColor(getResources().getColor(R.color.white));
        /**
         * 数据以及adapter
         */
        labelRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        labels = new ArrayList<>();
        labelAdapter = new LabelRecyclerAdapter(hostActivity, labels, false);
        labelAdapter.setOnLabelClickListener(new VideoDetailLabelClickCallback(this));
        labelRecycler.setAdapter(labelAdapter);
        // The label row stays hidden until a response brings at least one label.
        labelLayout.setVisibility(View.GONE);
        headerSecondView = inflater.inflate(R.layout.header_video_second_layout, null);
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.default_list_bg));
        recyclerView.addHeaderView(headerView);
        recyclerView.addHeaderView(headerSecondView);
        videoPlayer = (JCVideoPlayer) view.findViewById(R.id.video_controller);
        tagLayout = (RelativeLayout) view.findViewById(R.id.rl_tag);
        tagLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        // Empty placeholders. The real URL is set only once, on the first page-1 response in
        // handleResponse.
        videoPlayer.setUp("", "");
        videoPlayer.setOnStartClickListener(new VideoDetailPlayerListener(this));
        viewNumView = (TextView) headerView.findViewById(R.id.tv_view_num);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        inputContainer = view.findViewById(R.id.input_container);
        // The input fragment is added to the child fragment manager. Its commit listener is set on
        // the instance directly, so onCommit works even though the transaction runs later.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        inputFragment = InputFragment.newInstance();
        ft.add(R.id.input_container, inputFragment);
        ft.show(inputFragment);
        ft.commit();
        inputFragment.setCommitListener(this);
        recyclerView.addOnScrollListener(new VideoDetailScrollListener(this));
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter10 = new VideoReplyAdapter(hostActivity, null);
        return adapter10;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        // A response without "result" throws here. No catch in this method covers it.
        int code = response.optJSONObject("result").optInt("code");
        if (code == 0) {
            JSONObject jData = response.optJSONObject("data");
            JSONObject jReply = jData.optJSONObject("reply");
            JSONArray rows = jReply.optJSONArray("rows");
            JSONObject video = jData.optJSONObject("video");
            JSONArray labelArray = video.optJSONArray("labels");
            // The label list is replaced only when the response has labels. An empty array leaves
            // the previously shown labels in place.
            if (labelArray.length() > 0) {
                try {
                    if (null != labelRecycler && null != labels) {
                        labels.clear();
                        int len = labelArray.length();
                        for (int i = 0; i < len; i++) {
                            // Adding at index i after clear() keeps the server's order, and the
                            // shared list is what labelAdapter displays.
                            labels.add(i, labelArray.get(i).toString());
                        }
                        labelLayout.setVisibility(View.VISIBLE);
                        labelRecycler.getAdapter().notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (null != video) {
                videoId = video.optString("id");
                title = video.optString("title");
                videoUrl = video.optString("url");
                String viewSize = video.optString("view_size");
                String likeSize = video.optString("like_size");
                iconUrl = video.optString("icon_url");
                String createdAt = video.optString("created_at");
                //是否已点赞
                if (!TextUtils.isEmpty(UserManager.getToken())) {
                    // Logged in, the server's is_like is used. Otherwise the locally stored flag
                    // is used, so anonymous likes survive across visits.
                    likeState = video.optInt("is_like");
                } else {
                    likeState = SharedPrefs.getBooleanValue(hostActivity, "likeArticle" + listTag, false) ? 1 : 0;
                }
                if (null != viewNumView) {
                    if (firstLoad) {
                        // Counts of 10000 or more are capped in the label. "12345" shows as
                        // "10k+", while "980" shows unchanged.
                        if (CommonUtils.parseInt(viewSize) >= 10000)
                            viewNumView.setText("10k+");
                        else viewNumView.setText(viewSize);
                    }
                }
                // All three conditions must hold. Later pages and reloads therefore keep the
                // player on the URL it already has.
                if (null != videoPlayer && pageNo == 1 && firstLoad) {
                    firstLoad = false;
                    videoPlayer.setUp(videoUrl, "");
                }
                if (null != rightImage) {
                    rightImage.setImageResource(likeState == 0 ? R.drawable.icon_video_unlike : R.drawable.icon_video_like);
                }
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            int rowSize = rows.length();
            JSONObject jItem;
            if (rows != null) {
                ContentResolver resolver = hostActivity.getContentResolver();
                ContentValues[] contentValues = new ContentValues[rowSize];
                // An empty page inserts nothing and, unlike the theme list, leaves previously
                // cached replies untouched.
                if (rowSize > 0) {
                    for (int i = 0; i < rowSize; i++) {
                        jItem = rows.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        try {
                            values.put("reply_id", jItem.optString("id"));
                            JSONObject jUser = jItem.optJSONObject("user");
                            if (null != jUser) {
                                values.put("user_id", jUser.optString("id"));
                                values.put("user_name", jUser.optString("nickname"));
                                values.put("header_url", jUser.optString("head_image"));
                            }
                            values.put("video_id", jItem.optString("video_id"));
                            values.put("floor", jItem.optString("floor"));
                            values.put("created_at", jItem.optString("created_at"));
                            String content = jItem.optString("content");
                            // Content containing "text" is read as JSON. For example {"text":"hi"}
                            // stores "hi", which matches the format onCommit sends. Other content
                            // is stored as it is. If the content contains "text" but is not JSON,
                            // the catch leaves reply_content unset for that row.
                            if (content.contains(("text"))) {
                                JSONObject jContent = new JSONObject(content);
                                values.put("reply_content", jContent.optString("text"));
                            } else {
                                values.put("reply_content", jItem.optString("content"));
                            }
                            values.put("type", "0");
                            // Flags the first reply of page 1 as the start of a fresh first page
                            // in the table.
                            if (i == 0 && pageNo == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        contentValues[i] = values;
                    }
                    if (resolver != null && resolver.bulkInsert(BeautifulContract.ReplyTable.CONTENT_URI, contentValues) > 0) {
                    }
                }
            }
        } else if (code == 9) {
            ToastUtils.showText(hostActivity, "视频已删除");
            getActivity().finish();
        }
        return false;
    }

    @Override
    protected boolean shouldRequest(boolean hasMoreLocalData, boolean nocache, long expire) {
        // Always requests, because the video metadata comes only from the network response.
        return true;
    }

    @Override
    protected void onRequestStart() {

        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        params.put("video_id", listTag);
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(pageSize));
        ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/video/query_video", params, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
        }
        // Hides the player too, so only the empty state remains visible.
        if (null != videoPlayer) {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCommit(String text, String imagePath, String info) {
        // Only the text is used. imagePath and info are ignored.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showText(hostActivity, "请输入点什么吧");
        } else if (!TextUtils.isEmpty(UserManager.getToken())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", UserManager.getToken());
            params.put("video_id", listTag);
            // Wraps the text as {"text": ...}, the shape handleResponse unwraps when it reads
            // replies.
            JSONObject jContent = new JSONObject();
            try {
                jContent.put("text", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("content", jContent.toString());
            ResponseChecker.getRequest(hostActivity, "https://app.example/beauty/api/v1/video/comment_video", params, commentCallback, false);
        } else {
            // Without a token the comment is dropped, and the login screen opens instead with the
            // is_from_inside extra.
            startActivity(new Intent(hostActivity, LoginActivity.class).putExtra("is_from_inside", true));
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = Message.obtain();
        // Code 4 means completed. onError uses 3 and onCancel uses 2, all handled by shareHandler.
        msg.what = 4;
        shareHandler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        shareHandler.sendEmptyMessage(3);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        shareHandler.sendEmptyMessage(2);
    }
}
