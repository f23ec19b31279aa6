package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import com.valrara.beautiful.activity.VideoPickActivity;
import com.valrara.beautiful.activity.VideoUploadActivity;
import com.valrara.beautiful.activity.VideoUploadDetailActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.storage.PrefsStore;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.activity.VideoModeratorActivity;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.fragment.VideoListNewFragment;
import com.valrara.beautiful.widget.JCVideoPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends AppTestCase {

    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        DeviceMedia.videos.clear();
        PrefsStore.getRequestTimePrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // the device plays any address as a one-minute video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        server.state.release.put("version", "2.1.2");
    }

    @Test
    public void feedVideoLikeCommentAndHost() throws Exception {
        login("13800000011", "secret1");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_three).performClick();
        VideoListNewFragment feed = (VideoListNewFragment) visibleFragment(main);
        waitUntil(() -> feed.recyclerView.getAdapter().getItemCount() == 5);
        RecyclerView list = feed.recyclerView;
        assertEquals("小鹿护肤", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name1));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("防晒到底要涂多少", text(first, R.id.tv_title));
        first.performClick();
        VideoDetailActivity detail = startedActivity(main, VideoDetailActivity.class);
        RecyclerView replies = detail.findViewById(R.id.my_list);
        waitUntil(() -> text(replies.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title).equals("防晒到底要涂多少"));
        assertEquals(431, video(4).getInt("view_size"));

        // the player plays the video's address on the device's media player
        JCVideoPlayer player = detail.findViewById(R.id.video_controller);
        player.findViewById(R.id.start).performClick();
        // on mobile data it asks first, then tells where the setting is
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        waitUntil(() -> currentSource() != null && shadowOf(currentPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(detail, Uri.parse(server.baseUrl() + "/files/video-4.mp4")), currentSource());

        // like, then comment
        detail.findViewById(R.id.toolbar_right_text).performClick();
        waitUntil(() -> "点赞成功".equals(lastToast()));
        assertEquals(13, video(4).getInt("like_size"));
        ((EditText) detail.findViewById(R.id.text_edit)).setText("学到了");
        detail.findViewById(R.id.input_commit).performClick();
        waitUntil(() -> replies.getAdapter().getItemCount() == 3);
        assertEquals("{\"text\":\"学到了\"}", server.state.videoReplies.get(0).getString("content"));
        assertEquals("学到了", text(replies.findViewHolderForAdapterPosition(2).itemView, R.id.tv_content));

        // the first host on the feed opens the host's page with the host's videos
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_header1).performClick();
        VideoModeratorActivity host = startedActivity(main, VideoModeratorActivity.class);
        RecyclerView hostList = host.findViewById(R.id.my_list);
        waitUntil(() -> hostList.getAdapter().getItemCount() == 3);
        assertEquals("每天分享一个护肤小习惯。", text(hostList.findViewHolderForAdapterPosition(0).itemView, R.id.tv_desc));
        assertEquals("防晒到底要涂多少", text(hostList.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title));
    }

    @Test
    public void pickVideoAndUpload() throws Exception {
        login("13800000012", "secret1");
        String path = deviceVideo("beach.mp4", 60000);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_three).performClick();
        VideoListNewFragment feed = (VideoListNewFragment) visibleFragment(main);
        feed.getView().findViewById(R.id.tv_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        VideoPickActivity pick = startedActivity(main, VideoPickActivity.class);

        GridView grid = pick.findViewById(R.id.gv_video_pick);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pick.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(pick).peekNextStartedActivity() != null);
        Intent toDetail = shadowOf(pick).getNextStartedActivity();
        assertEquals(path, toDetail.getStringExtra("path"));
        assertEquals(60000L, toDetail.getLongExtra("time", 0));
        assertTrue(server.state.files.containsKey(toDetail.getStringExtra("url").replaceAll(".*/files/", "")));

        // title, a label and the agreement, then on to the upload
        VideoUploadDetailActivity detail = Robolectric.buildActivity(VideoUploadDetailActivity.class, toDetail).setup().get();
        assertEquals("01:00", text(detail.getWindow().getDecorView(), R.id.video_time));
        RecyclerView labels = detail.findViewById(R.id.my_label_list);
        waitUntil(() -> labels.getAdapter().getItemCount() == server.state.labels.size());
        idleFor(100);
        clickText(labels, "保湿");
        ((EditText) detail.findViewById(R.id.et_title)).setText("海边防晒实测");
        Button next = detail.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        ((CheckBox) detail.findViewById(R.id.cb_protocol)).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
        VideoUploadActivity upload = startedActivity(detail, VideoUploadActivity.class);

        // on mobile data it asks first; going on sends the file, then creates the video in review
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "上传完成".equals(text(upload.getWindow().getDecorView(), R.id.tv_state)));
        JSONObject created = server.state.videos.get(server.state.videos.size() - 1);
        assertEquals("海边防晒实测", created.getString("title"));
        assertEquals("[\"保湿\"]", created.getJSONArray("labels").toString());
        assertEquals(0, created.getInt("status"));
        assertEquals(60, created.getInt("video_length"));
        assertEquals(toDetail.getStringExtra("url"), created.getString("icon_url"));
        String stored = created.getString("url").replaceAll(".*/files/", "");
        assertEquals(3000, server.state.files.get(stored).length);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(upload.isFinishing());
    }

    /** Puts a video file where the device keeps it and lists it in the device's media store. */
    private String deviceVideo(String name, long durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        DeviceMedia.videos.add(new Object[]{file.getPath(), file.length(), durationMs});
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
        deviceFrame(file.getPath(), durationMs);
        return file.getPath();
    }

    /** The device's media store: answers every query with the videos put there. */
    public static class DeviceMedia extends ContentProvider {
        static final List<Object[]> videos = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] video : videos) {
                cursor.addRow(video);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets the device's media retriever give a frame of the video at the path. */
    private static void deviceFrame(String path, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // the thumbnail is taken from the middle of the video
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, frame);
    }

    private JSONObject video(int id) {
        for (JSONObject v : server.state.videos) {
            if (v.optInt("id") == id) {
                return v;
            }
        }
        throw new AssertionError("no video " + id);
    }

    private static Fragment visibleFragment(MainNewActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListNewFragment) {
                return f;
            }
        }
        throw new AssertionError("no video feed");
    }

    /** The media player the app created last. */
    private MediaPlayer currentPlayer() {
        return players.get(players.size() - 1);
    }

    private DataSource currentSource() {
        return shadowOf(currentPlayer()).getDataSource();
    }

    /** Clicks the view under root that shows the text. */
    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.support.libs.R.id.ToastText)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers the phone on the stand-in and keeps its session as the app does after login. */
    private void login(String phone, String password) throws Exception {
        get("verification_code/send?phone=" + phone + "&type=1");
        String code = server.smsCode(phone);
        JSONObject session = new JSONObject(get("user/register?phone=" + phone + "&code=" + code
                + "&password=" + CommonUtils.md5(password)));
        UserManager.saveLoginResult(session, phone, password);
        assertNotNull(UserManager.getToken());
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/beauty/api/v1/" + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
