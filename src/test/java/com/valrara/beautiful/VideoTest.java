/*
 * Drives the app's video screens end to end under Robolectric against the inherited local server.
 * A phone is registered over real HTTP before the screens are built. Each test then clicks through
 * activities and checks both what the views and toasts show and what the server's state recorded.
 * Media is faked with shadows: every MediaPlayer is captured as it is created, device videos are
 * written as files and listed through the DeviceMedia provider, and frames are registered on
 * ShadowMediaMetadataRetriever. waitFor runs the clock forward 50 ms before each poll, so screens
 * that load after a delay get to run.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import com.valrara.beautiful.activity.LabelAndLikeActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MyUploadVideoActivity;
import com.valrara.beautiful.activity.VideoRecordActivity;
import com.valrara.beautiful.activity.PersonLikeActivity;
import com.valrara.beautiful.activity.VideoPickActivity;
import com.valrara.beautiful.activity.VideoUploadActivity;
import com.valrara.beautiful.activity.VideoUploadDetailActivity;
import com.valrara.beautiful.activity.WebViewActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.valrara.beautiful.widget.JCFullScreenActivity;
import com.valrara.beautiful.widget.JCVideoPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each test builds its own activities. The only state shared between steps is the server's state,
 * the Robolectric shadows, and the players list of the current instance.
 */
public class VideoTest extends AppTestCase {

    /**
     * Filled in creation order by the create listener set in setUp, so the last element is the
     * player the app made most recently; currentPlayer depends on that order.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception {
        // Empties the request-time preferences so nothing left by an earlier test is seen; commit
        // writes them synchronously before any screen is built.
        PrefsStore.getRequestTimePrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // the device plays any address as a one-minute video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Without this listener, players stays empty and currentPlayer throws
        // IndexOutOfBoundsException.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Seeds the server's release record before any screen asks for it.
        server.state.release.put("version", "2.1.2");
    }

    /**
     * Covers the feed, the video page with playback and full screen, liking, commenting, and the
     * host's page.
     */
    @Test
    public void feedVideoLikeCommentAndHost() throws Exception {
        login("13800000011", "secret1");
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_three).performClick();
        VideoListNewFragment feed = (VideoListNewFragment) visibleFragment(main);
        // the hosts' header comes with a request of its own
        waitFor(() -> feed.recyclerView.getAdapter().getItemCount() == 5 && feed.recyclerView.findViewHolderForAdapterPosition(0) != null
                && text(feed.recyclerView.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name1).length() > 0);
        // Position 0 holds the hosts' header and videos start at position 1, as the assertions
        // below read them.
        RecyclerView list = feed.recyclerView;
        assertEquals("小鹿护肤", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name1));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("防晒到底要涂多少", text(first, R.id.tv_title));
        first.performClick();
        VideoDetailActivity detail = startedActivity(main, VideoDetailActivity.class);
        RecyclerView replies = detail.findViewById(R.id.my_list);
        waitFor(() -> text(replies.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title).equals("防晒到底要涂多少"));
        // Read straight from the server's record of video 4, which is the feed item just opened;
        // its file is video-4.mp4 below.
        assertEquals(431, video(4).getInt("view_size"));

        // the player plays the video's address on the device's media player
        JCVideoPlayer player = detail.findViewById(R.id.video_controller);
        // Starting playback first raises the mobile-data prompt, whose positive button is pressed
        // next.
        player.findViewById(R.id.start).performClick();
        // on mobile data it asks first, then tells where the setting is
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the second dialog time to appear before its text is searched for.
        idleFor(100);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        // Both parts are needed: the source must be set, and the player must reach STARTED.
        // Preparing works because setUp answers every source with a 60000 ms length.
        waitFor(() -> currentSource() != null && shadowOf(currentPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        // DataSource equality covers the context and the full URI, so a different path or host
        // fails here.
        assertEquals(DataSource.toDataSource(detail, Uri.parse(server.baseUrl() + "/files/video-4.mp4")), currentSource());
        // full screen takes the picture over and hands it back, the video playing on
        player.findViewById(R.id.fullscreen).performClick();
        // Full screen is launched from the detail page, so the started intent is taken from
        // detail.
        JCFullScreenActivity full = startedActivity(detail, JCFullScreenActivity.class);
        assertEquals(View.VISIBLE, full.findViewById(R.id.jcvideoplayer).findViewById(R.id.start).getVisibility());
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // Leaving full screen must not stop or reset the shared player; it is still the last one
        // created.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(currentPlayer()).getState());

        // like, then comment
        detail.findViewById(R.id.toolbar_right_text).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        // The like count is checked on the server after the success toast, not on screen.
        assertEquals(13, video(4).getInt("like_size"));
        ((EditText) detail.findViewById(R.id.text_edit)).setText("学到了");
        // The reply text was set just before, so this click sends it instead of raising the
        // empty-input toast.
        detail.findViewById(R.id.input_commit).performClick();
        // The new reply is the third row, read at position 2 below.
        waitFor(() -> replies.getAdapter().getItemCount() == 3);
        // The server stores the reply content as a JSON string holding a text field, not as the
        // bare text.
        assertEquals("{\"text\":\"学到了\"}", server.state.videoReplies.get(0).getString("content"));
        assertEquals("学到了", text(replies.findViewHolderForAdapterPosition(2).itemView, R.id.tv_content));

        // the first host on the feed opens the host's page with the host's videos
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_header1).performClick();
        // The header sits in the feed inside main, so the host page is started from main.
        VideoModeratorActivity host = startedActivity(main, VideoModeratorActivity.class);
        RecyclerView hostList = host.findViewById(R.id.my_list);
        // Row 0 is the host's description and the host's videos follow, starting at position 1.
        waitFor(() -> hostList.getAdapter().getItemCount() == 3);
        assertEquals("每天分享一个护肤小习惯。", text(hostList.findViewHolderForAdapterPosition(0).itemView, R.id.tv_desc));
        assertEquals("防晒到底要涂多少", text(hostList.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title));
    }

    /**
     * Runs without login, covering a missing video and what a guest may and may not do.
     */
    @Test
    public void videoPageAsGuestAndDeletedVideo() throws Exception {
        // No video with id 99 exists on the server, so the page shows the deleted toast and
        // finishes itself.
        VideoDetailActivity gone = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("id", "99")).setup().get();
        waitFor(() -> "视频已删除".equals(lastToast()));
        assertTrue(gone.isFinishing());

        // a guest likes once (remembered on the phone), must write something, and logs in to comment
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("id", "2")).setup().get();
        RecyclerView replies = detail.findViewById(R.id.my_list);
        // Waiting for the replies to load makes sure the page has its data before the like button
        // is pressed.
        waitFor(() -> replies.getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.toolbar_right_text).performClick();
        waitFor(() -> "点赞成功".equals(lastToast()));
        detail.findViewById(R.id.toolbar_right_text).performClick();
        // The second press gets time to reach the server if it were sent; the count staying at 22
        // proves it was not.
        idleFor(500);
        assertEquals(22, video(2).getInt("like_size"));
        // Pressing send with the field still empty only raises a toast; no reply is stored.
        detail.findViewById(R.id.input_commit).performClick();
        waitFor(() -> "请输入点什么吧".equals(lastToast()));
        ((EditText) detail.findViewById(R.id.text_edit)).setText("想问问");
        detail.findViewById(R.id.input_commit).performClick();
        // With text present, a guest is sent to log in, and the empty reply list below shows
        // nothing was posted.
        startedActivity(detail, LoginActivity.class);
        assertTrue(server.state.videoReplies.isEmpty());
    }

    @Test
    public void pickVideoAndUpload() throws Exception {
        login("13800000012", "secret1");
        // Puts one 60-second, 3000-byte video on the device.
        String path = deviceVideo("beach.mp4", 60000);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_three).performClick();
        VideoListNewFragment feed = (VideoListNewFragment) visibleFragment(main);
        feed.getView().findViewById(R.id.tv_right_button).performClick();
        // In the feed's upload dialog, btn1 picks from the device; the recording test uses btn2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        VideoPickActivity pick = startedActivity(main, VideoPickActivity.class);

        GridView grid = pick.findViewById(R.id.gv_video_pick);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Lets the grid lay out its children, so getChildAt(0) is not null.
        idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pick.findViewById(R.id.btn_next).performClick();
        // The next screen is started only after the cover has been uploaded, so the test polls for
        // the intent.
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        Intent toDetail = shadowOf(pick).getNextStartedActivity();
        assertEquals(path, toDetail.getStringExtra("path"));
        assertEquals(60000L, toDetail.getLongExtra("time", 0));
        // The greedy pattern removes everything up to the last "/files/". The remaining name must
        // be a file the server holds, which shows the cover reached the server before the next
        // screen opened.
        assertTrue(server.state.files.containsKey(toDetail.getStringExtra("url").replaceAll(".*/files/", "")));

        // title, a label and the agreement, then on to the upload
        VideoUploadDetailActivity detail = Robolectric.buildActivity(VideoUploadDetailActivity.class, toDetail).setup().get();
        // 60000 ms is shown as one minute and zero seconds, "01:00".
        assertEquals("01:00", text(detail.getWindow().getDecorView(), R.id.video_time));
        RecyclerView labels = detail.findViewById(R.id.my_label_list);
        // Waits until every label the server offers is listed.
        waitFor(() -> labels.getAdapter().getItemCount() == server.state.labels.size());
        idleFor(100);
        clickText(labels, "保湿");
        ((EditText) detail.findViewById(R.id.et_title)).setText("海边防晒实测");
        Button next = detail.findViewById(R.id.btn_next);
        // Next stays disabled until the agreement box is checked, even with a title and a label
        // set.
        assertFalse(next.isEnabled());
        ((CheckBox) detail.findViewById(R.id.cb_protocol)).setChecked(true);
        assertTrue(next.isEnabled());
        detail.findViewById(R.id.tv_protocol).performClick();
        WebViewActivity agreement = startedActivity(detail, WebViewActivity.class);
        // Loads the address the web view was last given and checks the page body for the
        // agreement's title.
        assertTrue(ProductTestCase.fetch(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview))
                .getLastLoadedUrl()).contains("视频上传协议"));
        next.performClick();
        VideoUploadActivity upload = startedActivity(detail, VideoUploadActivity.class);

        // on mobile data it asks first; going on sends the file, then creates the video in review
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "上传完成".equals(text(upload.getWindow().getDecorView(), R.id.tv_state)));
        // The video just created is the last record on the server.
        JSONObject created = server.state.videos.get(server.state.videos.size() - 1);
        assertEquals("海边防晒实测", created.getString("title"));
        assertEquals("[\"保湿\"]", created.getJSONArray("labels").toString());
        // Status 0 is the in-review state a new upload gets.
        assertEquals(0, created.getInt("status"));
        // The 60000 ms length from the intent is sent in seconds.
        assertEquals(60, created.getInt("video_length"));
        assertEquals(toDetail.getStringExtra("url"), created.getString("icon_url"));
        String stored = created.getString("url").replaceAll(".*/files/", "");
        // 3000 bytes is exactly what deviceVideo wrote, so the whole file was stored.
        assertEquals(3000, server.state.files.get(stored).length);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(upload.isFinishing());
    }

    /**
     * Covers the list of the user's own videos: opening an approved one, refusing one in review,
     * and deleting in edit mode.
     */
    @Test
    public void myVideosOpenAndDelete() throws Exception {
        login("13800000013", "secret1");
        String token = UserManager.getToken();
        get("video/create_video?token=" + token + "&video_url=u1&labels=[1]&title=" + enc("第一条") + "&video_length=50&icon=");
        get("video/create_video?token=" + token + "&video_url=u2&labels=[2]&title=" + enc("第二条") + "&video_length=70&icon=");
        // The two videos just created are the last two records, so size minus 2 is the first one.
        JSONObject first = server.state.videos.get(server.state.videos.size() - 2);
        // The record is approved by editing the server's state directly.
        first.put("status", 1);

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_four).performClick();
        idleFor(100);
        main.findViewById(R.id.personal_my_video).performClick();
        MyUploadVideoActivity mine = startedActivity(main, MyUploadVideoActivity.class);
        RecyclerView list = mine.findViewById(R.id.my_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idleFor(100);
        // The newest video is listed first, so 第二条, still in review, is at position 0.
        assertEquals("第二条", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));

        // a video in review does not open; an approved one does
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A video in review starts nothing.
        assertNull(shadowOf(mine).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The approved video opens with its server id as the extra.
        assertEquals(first.getString("id"), shadowOf(mine).getNextStartedActivity().getStringExtra("id"));

        // edit, pick the one in review, delete it
        mine.findViewById(R.id.tv_right_button).performClick();
        idleFor(100);
        // In edit mode a row click toggles its checkbox instead of opening the video.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(100);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox)).isChecked());
        mine.findViewById(R.id.btn_next).performClick();
        // The server went from six records to five. With 第一条 now last, the removed record is 第二条,
        // the one that was checked.
        waitFor(() -> server.state.videos.size() == 5);
        assertEquals("第一条", server.state.videos.get(4).getString("title"));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * Covers a tap on a label on the video page, which opens a search by that label with articles
     * and videos.
     */
    @Test
    public void labelOnVideoSearchesByLabel() throws Exception {
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        RecyclerView labels = detail.findViewById(R.id.beauty_topic_label);
        // Both conditions are needed: the adapter can report two items before the label's row is
        // bound.
        waitFor(() -> labels.getAdapter().getItemCount() == 2 && findText(labels, "换季") != null);
        clickText(labels, "换季");
        LabelAndLikeActivity search = startedActivity(detail, LabelAndLikeActivity.class);
        // The search screen's toolbar shows the label it searches by.
        assertEquals("换季", text(search.getWindow().getDecorView(), R.id.toolbar_title));

        // articles first, then videos, with that label
        View screen = search.getWindow().getDecorView();
        // The articles tab loads first, so an article title appears without switching tabs.
        waitFor(() -> findText(screen, "换季护肤三件事") != null);
        // the article's row shows its counts under the divider
        ProductTestCase.layout(search);
        // getGlobalVisibleRect returns false for a view that has no visible area, so the like
        // count must actually show on screen.
        assertTrue(((View) findText(screen, "换季护肤三件事").getParent()).findViewById(R.id.tv_like_num).getGlobalVisibleRect(new Rect()));
        // radio_two switches the search to videos.
        search.findViewById(R.id.radio_two).performClick();
        waitFor(() -> findText(screen, "换季保湿三步走") != null);
        assertTrue(((RadioButton) search.findViewById(R.id.radio_two)).isChecked());
        // the video's card holds its title
        assertEquals(R.id.ll_press, ((View) findText(screen, "换季保湿三步走").getParent()).getId());
    }

    /**
     * Covers the user's likes list. The likes are made over the API first, so the screen only has
     * to list them.
     */
    @Test
    public void myLikesShowArticlesAndVideos() throws Exception {
        login("13800000014", "secret1");
        String token = UserManager.getToken();
        get("article/like_article?token=" + token + "&state=1&article_id=2");
        get("video/like_video?token=" + token + "&state=1&video_id=3");

        // The screen is built after the likes exist, so its first load already includes them.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_four).performClick();
        idleFor(100);
        main.findViewById(R.id.personal_my_like).performClick();
        PersonLikeActivity likes = startedActivity(main, PersonLikeActivity.class);
        View screen = likes.getWindow().getDecorView();
        waitFor(() -> findText(screen, "油皮夏天怎么选洁面") != null);
        // An article that was not liked must not be listed.
        assertNull(findText(screen, "换季护肤三件事"));
        likes.findViewById(R.id.radio_right).performClick();
        // radio_right switches the likes list to videos.
        waitFor(() -> findText(screen, "五分钟通勤妆") != null);
        assertNull(findText(screen, "换季保湿三步走"));
    }

    /**
     * Covers the refusals on upload (guest, too large, no cover) and recording, both too short and
     * long enough.
     */
    @Test
    public void uploadRefusalsAndRecording() throws Exception {
        // a guest who picks a video is sent to log in first
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.indicator_three).performClick();
        View feed = visibleFragment(main).getView();
        feed.findViewById(R.id.tv_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // The guest is sent to log in before the picker opens.
        startedActivity(main, LoginActivity.class);

        // a video over 80 MB is refused, and so is one whose cover cannot be made, which keeps its place
        login("13800000015", "secret1");
        // This row's path has no file behind it and no registered frame, so making its cover
        // fails. It is added first, so it is row 0.
        DeviceMedia.rows.add(new Object[]{"/sdcard/DCIM/broken.mp4", 3000L, 60000L});
        deviceVideo("big.mp4", 60000);
        // Row 1, from deviceVideo, is made 90 × 1024 × 1024 = 94,371,840 bytes, which is over the
        // 80 MB limit.
        DeviceMedia.rows.get(1)[1] = 90L * 1024 * 1024;
        // The picker is built after both rows exist, because deviceVideo created the provider
        // again with all rows.
        VideoPickActivity pick = Robolectric.buildActivity(VideoPickActivity.class).setup().get();
        GridView grid = pick.findViewById(R.id.gv_video_pick);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        idleFor(100);
        // next with nothing picked stays on the grid
        pick.findViewById(R.id.btn_next).performClick();
        // Next with nothing picked starts nothing.
        assertNull(shadowOf(pick).getNextStartedActivity());
        // Grid position 1 is the oversized video, which draws the size toast.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        pick.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "请选择小于80M的视频".equals(lastToast()));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pick.findViewById(R.id.btn_next).performClick();
        // No frame was registered for the broken path, so the picker gets no thumbnail and stays
        // put.
        waitFor(() -> "获取图片失败!".equals(lastToast()));
        assertNull(shadowOf(pick).getNextStartedActivity());

        // recording: held under 45 s is too short; a 60 s take plays back, then goes on with its cover
        feed.findViewById(R.id.tv_right_button).performClick();
        // In the upload dialog, btn2 opens the recorder.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        VideoRecordActivity record = startedActivity(main, VideoRecordActivity.class);
        SurfaceView surface = record.findViewById(R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calls surfaceCreated on each callback the screen registered, as a real surface would
        // when it appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View button = record.findViewById(R.id.record_controller);
        press(button, MotionEvent.ACTION_DOWN);
        assertEquals("拍摄中", text(button, R.id.tv_start));
        // Twenty seconds is under the 45-second minimum, so releasing the button brings the
        // too-short toast.
        idleFor(20000);
        press(button, MotionEvent.ACTION_UP);
        waitFor(() -> "拍摄时间过短，视频长度45秒到90秒".equals(lastToast()));
        // After a refused take, the button label is back to its idle text.
        assertEquals("按住拍", text(button, R.id.tv_start));

        press(button, MotionEvent.ACTION_DOWN);
        // the screen times the take by the wall clock, which the test cannot run fast: a minute is taken off its start
        idleFor(60000);
        // Moving recordStartTime back by 60000 ms makes the elapsed time at release at least a
        // minute. For example, a start at t becomes t − 60000, and release at about t + 5 ms
        // measures 60005 ms.
        Field started = VideoRecordActivity.class.getDeclaredField("recordStartTime");
        started.setAccessible(true);
        started.setLong(record, started.getLong(record) - 60000);
        // Writes 2000 bytes where the camera would write, so a file exists there when the take
        // ends.
        String path = recordedPath(record);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2000]);
        }
        // Registering a frame and a 60000 ms length for the take lets its cover and time come out
        // as for a picked video.
        deviceFrame(path, 60000);
        press(button, MotionEvent.ACTION_UP);
        // The confirm button appears once the take is played back.
        waitFor(() -> record.findViewById(R.id.img_confirm).getVisibility() == View.VISIBLE);
        // The playback source is the local file itself, not a URL.
        assertEquals(DataSource.toDataSource(path), currentSource());
        record.findViewById(R.id.img_confirm).performClick();
        waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        Intent toDetail = shadowOf(record).getNextStartedActivity();
        // A take goes to the same detail screen as a picked video, with the same extras.
        assertEquals(VideoUploadDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(path, toDetail.getStringExtra("path"));
        assertEquals(60000L, toDetail.getLongExtra("time", 0));
        assertTrue(server.state.files.containsKey(toDetail.getStringExtra("url").replaceAll(".*/files/", "")));
        VideoUploadDetailActivity detail = Robolectric.buildActivity(VideoUploadDetailActivity.class, toDetail).setup().get();
        assertEquals("01:00", text(detail.getWindow().getDecorView(), R.id.video_time));
    }

    /**
     * Sends a single touch at (10, 10), with down and event time 0. Recycling returns the event to
     * its pool once it has been dispatched.
     */
    private static void press(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where the recording screen has the camera write its video. */
    private static String recordedPath(VideoRecordActivity record) throws Exception {
        // Reads the private field by reflection and throws NoSuchFieldException if it is renamed.
        Field field = VideoRecordActivity.class.getDeclaredField("videoPath");
        field.setAccessible(true);
        return (String) field.get(record);
    }

    /** Like waitUntil, letting the clock run too (list loaders wait a little before they load). */
    private static void waitFor(Callable<Boolean> condition) {
        // Each poll first runs the clock 50 ms, so screens waiting on a delay move forward between
        // checks.
        waitUntil(() -> {
            idleFor(50);
            return condition.call();
        });
    }

    /** Puts a video file where the device keeps it and lists it in the device's media store. */
    private String deviceVideo(String name, long durationMs) throws Exception {
        // Writes 3000 zero bytes into the app's external files directory; tests compare against
        // that size.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
        // Each row is {path, size in bytes, duration in ms}, the same shape added by hand in
        // uploadRefusalsAndRecording.
        DeviceMedia.rows.add(new Object[]{file.getPath(), file.length(), durationMs});
        // Creates the provider again under the MediaStore authority, so queries after this see all
        // rows, including earlier ones.
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
        // Without a frame, the picker would refuse this video as it does the broken one.
        deviceFrame(file.getPath(), durationMs);
        return file.getPath();
    }

    /** Lets the device's media retriever give a frame of the video at the path. */
    private static void deviceFrame(String path, long durationMs) {
        // Registers the width, height and duration the picker can read back for the path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // the thumbnail is taken from the middle of the video
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, frame);
    }

    /**
     * Linear search of the server's records by id; optInt gives 0 when a record has no id. If no
     * record matches, it throws AssertionError and the test fails with the id in the message.
     */
    private JSONObject video(int id) {
        for (JSONObject v : server.state.videos) {
            if (v.optInt("id") == id) {
                return v;
            }
        }
        throw new AssertionError("no video " + id);
    }

    /**
     * Returns the first VideoListNewFragment the manager holds, whether or not it is shown.
     */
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
        // Throws IndexOutOfBoundsException if the app has not created a player yet.
        return players.get(players.size() - 1);
    }

    private DataSource currentSource() {
        // Null until the app has set a data source on the latest player.
        return shadowOf(currentPlayer()).getDataSource();
    }

    /** Clicks the view under root that shows the text. */
    private static void clickText(View root, String text) {
        // The assertion message names the text, so a missing view fails clearly instead of with a
        // NullPointerException.
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Searches depth-first, checking the root before its children in child order. It needs the
     * whole text to match exactly, returns the first match, and returns null when none is found.
     */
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
        // Null before any toast has been shown. The text is read through the ToastText id of the
        // support library's toast layout.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.support.libs.R.id.ToastText)).getText().toString();
    }

    private static String text(View root, int id) {
        // Returns the whole text of the TextView with that id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers the phone on the stand-in and keeps its session as the app does after login. */
    private void login(String phone, String password) throws Exception {
        get("verification_code/send?phone=" + phone + "&type=1");
        // Reads the code the server generated for this phone when the send request above was
        // handled.
        String code = server.smsCode(phone);
        // The password is sent as its MD5 hash; the same plain password is then saved with the
        // session.
        JSONObject session = new JSONObject(get("user/register?phone=" + phone + "&code=" + code
                + "&password=" + CommonUtils.md5(password)));
        // Saving the session here lets screens built afterwards act as the logged-in user.
        UserManager.saveLoginResult(session, phone, password);
        // A registration without a token fails here rather than in a later step.
        assertNotNull(UserManager.getToken());
    }

    private static String enc(String text) throws Exception {
        // Titles in the query string are Chinese, so they are percent-encoded as UTF-8 bytes.
        return java.net.URLEncoder.encode(text, "UTF-8");
    }

    private String get(String path) throws Exception {
        // Every path is relative to the server's /beauty/api/v1/ root.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/beauty/api/v1/" + path).openConnection();
        // With the "\\A" delimiter, next() returns the whole body as one token; an empty body
        // makes it throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
