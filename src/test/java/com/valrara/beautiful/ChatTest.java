/*
 * Robolectric tests that drive the app's screens end to end around the IM client. They cover a
 * customer-service chat, the guest path to log-in, stored system messages, and logout by another
 * device in the foreground and in the background. receive feeds incoming messages, setting target
 * and sender to the service id or "system", then lets the looper run. stored reads the service
 * conversation back from the client. Rows are read by adapter position after a forced layout,
 * skipping the header rows. Tests that need a user call logIn, which waits until both the account
 * and the IM client report one.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ChatActivity;
import com.valrara.beautiful.activity.ChatEmptyActivity;
import com.valrara.beautiful.activity.HistoryRecordActivity;
import com.valrara.beautiful.activity.ImageActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.QuestionDetailActivity;
import com.valrara.beautiful.activity.SplashActivity;
import com.valrara.beautiful.activity.SystemMessageActivity;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.provider.BeautifulContract;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ChatTest extends AppTestCase {

    /**
     * Target and sender id of every customer-service message here; stored reads back this
     * conversation.
     */
    private static final String SERVICE = "YOUR_CUSTOMER_SERVICE_ID";

    /** The notification sound and voice messages play as media of one second. */
    @Before
    public void playableSounds() {
        // MediaInfo(1000, 0) is a duration of 1000 ms with no preparation delay, so playback
        // starts without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void chatWithCustomerService() throws Exception {
        // Logged in, so the service row exists; guestIsSentToLogin shows it GONE for a guest.
        MainNewActivity home = homeMeTab(true);
        home.findViewById(R.id.rl_service).performClick();
        ChatActivity chat = startedActivity(home, ChatActivity.class);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.my_list);

        // the service writes: the message shows with the name from its extra
        receive(Conversation.ConversationType.CUSTOMER_SERVICE, TextMessage.obtain("您好，有什么可以帮您？"),
                "{\"name\":\"客服小美\",\"head\":\"\",\"sex\":2}");
        // One message row; rowCount leaves out the header.
        assertEquals(1, rowCount(list));
        assertEquals("客服小美", text(row(list, 0), R.id.chat_name));

        // text with an emoji face picked from the panel
        TextView edit = (TextView) chat.findViewById(R.id.text_edit);
        edit.setText("我想问一下");
        ((android.widget.EditText) edit).setSelection(edit.length());
        chat.findViewById(R.id.emo_input).performClick();
        idleFor(100);
        // The first page of the emoji pager is a grid of faces whose last item is the delete key.
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.emo_pager)).getChildAt(0);
        // its delete key takes one character where the "[" is too far back to open a face
        edit.setText("我想问一下[好好好好好]");
        ((android.widget.EditText) edit).setSelection(edit.length());
        // The bracket group is seven characters, and only the final "]" is removed, leaving the
        // "[" and the five characters before it.
        faces.performItemClick(null, faces.getCount() - 1, 0);
        assertEquals("我想问一下[好好好好好", edit.getText().toString());
        edit.setText("我想问一下");
        ((android.widget.EditText) edit).setSelection(edit.length());
        // Face 0 goes in at the cursor as [微笑], which the send below stores as 我想问一下[微笑].
        faces.performItemClick(null, 0, 0);
        chat.findViewById(R.id.input_commit).performClick();
        idleFor(500);
        assertEquals(2, rowCount(list));
        // stored lists newest first, so index 0 is the message just sent.
        assertEquals("我想问一下[微笑]", ((TextMessage) stored().get(0).getContent()).getContent());
        assertEquals("我想问一下[微笑]", text(row(list, 1), R.id.chat_text));

        // the voice key swaps the text field for the hold-to-talk button
        chat.findViewById(R.id.voice_input).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_input_button).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.keyboard_input_layout).getVisibility());
        chat.findViewById(R.id.keyboard_input).performClick();

        // a picture from the picker; tapping it opens it full screen
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.image_input).performClick();
        // The picker opens for a result; answering with a one-path select_result list sends that
        // picture.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        idleFor(500);
        assertEquals(3, rowCount(list));
        Message sent = stored().get(0);
        assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
        // The image message carries the local file URI as its remote URI, and tapping its row
        // passes that URI string as url.
        assertEquals(Uri.fromFile(picture), ((ImageMessage) sent.getContent()).getRemoteUri());
        row(list, 2).findViewById(R.id.chat_image).performClick();
        assertEquals(Uri.fromFile(picture).toString(), shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // a voice message plays with a countdown of its length
        receive(Conversation.ConversationType.CUSTOMER_SERVICE, VoiceMessage.obtain(Uri.fromFile(picture), 3), null);
        TextView length = (TextView) row(list, 3).findViewById(R.id.chat_voice_length);
        // A length of 3 shows as 3 followed by the double prime U+2033.
        assertEquals("3\u2033", length.getText().toString());
        row(list, 3).findViewById(R.id.chat_voice).performClick();
        idleFor(1000);
        // One second into playback the countdown reads 2, without the mark.
        assertEquals("2", length.getText().toString());

        // long press on the user's text: copy it, then delete it
        popup(row(list, 1)).getContentView().findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我想问一下[微笑]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        popup(row(list, 1)).getContentView().findViewById(R.id.delete_btn).performClick();
        idleFor(100);
        // Four messages less the deleted text leave three, both in the list and in the client's
        // store.
        assertEquals(3, rowCount(list));
        assertEquals(3, stored().size());

        // "more": pick the service's first message and delete the selection
        popup(row(list, 0)).getContentView().findViewById(R.id.more_btn).performClick();
        idleFor(100);
        // The more button turns on selection mode and shows the edit bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.edit_layout).getVisibility());
        row(list, 0).findViewById(R.id.select_cb).performClick();
        // its row's view, reused for the next message, leaves the tick on the first
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(list, 0));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reused, reused.getAdapterPosition() + 1);
        chat.findViewById(R.id.delete_btn).performClick();
        idleFor(100);
        // Only the ticked service text is gone. The voice and image messages remain newest first,
        // so index 1 is the image.
        assertEquals(2, rowCount(list));
        assertEquals(2, stored().size());
        assertTrue(stored().get(1).getContent() instanceof ImageMessage);
        // After the delete, selection mode ends and the check boxes are hidden again.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.select_cb).getVisibility());

        // a picture the service sent with no remote address yet opens from its local file
        receive(Conversation.ConversationType.CUSTOMER_SERVICE, ImageMessage.obtain(Uri.fromFile(picture), Uri.fromFile(picture)), null);
        row(list, 2).findViewById(R.id.chat_image).performClick();
        // Here url is the plain file path, not the URI string seen for the picture sent above.
        assertEquals(picture.getPath(), shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // back closes an open emoji panel first, then the chat
        chat.findViewById(R.id.emo_input).performClick();
        assertTrue(chat.findViewById(R.id.emo_pager).isShown());
        // The first back press only hides the emoji panel.
        chat.onBackPressed();
        assertFalse(chat.findViewById(R.id.emo_pager).isShown());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void guestIsSentToLogin() {
        MainNewActivity home = homeMeTab(false);
        // A guest sees no service row and the not-logged-in label.
        assertEquals(View.GONE, home.findViewById(R.id.rl_service).getVisibility());
        assertEquals("你还没有登录哦～", ((TextView) home.findViewById(R.id.personal_name)).getText().toString());
        // the service row opens the log-in prompt once the user is no longer logged in
        logIn();
        // homeMeTab(false) does not log in, but the session from logIn above is still active when
        // this screen opens; logout ends it before the click.
        home = homeMeTab(false);
        UserManager.logout(home);
        home.findViewById(R.id.rl_service).performClick();
        ChatEmptyActivity empty = startedActivity(home, ChatEmptyActivity.class);
        empty.findViewById(R.id.login_go_btn).performClick();
        // The log-in button opens LoginActivity and finishes both the empty chat screen and the
        // home screen.
        startedActivity(empty, LoginActivity.class);
        assertTrue(empty.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void systemMessagesAreStoredShownOpenedAndDeleted() {
        MainNewActivity home = homeMeTab(true);
        View dot = home.findViewById(R.id.system_dot_new);
        assertEquals(View.GONE, dot.getVisibility());

        // Each extra's message_type selects what its row opens: 2 with video_id, 3 with topic_id,
        // 1 with feedback_id, as the clicks below check.
        receive(Conversation.ConversationType.SYSTEM, TextMessage.obtain("您的视频通过了审核"),
                "{\"message_type\":2,\"video_id\":3}");
        receive(Conversation.ConversationType.SYSTEM, TextMessage.obtain("您的提问有了回答"),
                "{\"message_type\":3,\"topic_id\":5}");
        receive(Conversation.ConversationType.SYSTEM, TextMessage.obtain("您的反馈有了回复"),
                "{\"message_type\":1,\"feedback_id\":7}");
        // Each received system message adds a notify row marked is_new=1.
        assertEquals(3, notifyCount("is_new=1"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        home.findViewById(R.id.user_system_layout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, opened).setup().get();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.my_list);
        // The list fills after a load, so the test waits for all three rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        idleFor(100);
        View first = row(list, 0);
        // The last message received is listed first and still marked new.
        assertEquals("您的反馈有了回复", text(first, R.id.setting_left_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.system_dot_new).getVisibility());

        // a feedback reply opens the feedback history and counts as read
        first.performClick();
        startedActivity(messages, HistoryRecordActivity.class);
        // Opening one message clears its is_new mark: 3 becomes 2.
        assertEquals(2, notifyCount("is_new=1"));

        // a video message opens that video, an answer its question
        row(list, 1).performClick();
        // Ids arrive as strings in the started intents: video 3, then topic 5.
        assertEquals("3", startedActivity(messages, VideoDetailActivity.class).getIntent().getStringExtra("id"));
        row(list, 2).performClick();
        assertEquals("5", startedActivity(messages, QuestionDetailActivity.class).getIntent().getStringExtra("topic_id"));

        // long press, confirm: the message is deleted
        row(list, 1).performLongClick();
        // Answers the confirm dialog by clicking the view whose text is 确定.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // the list reloads after the loader's 300 ms update throttle
        waitUntil(() -> {
            idleFor(100);
            return list.getAdapter().getItemCount() == 2;
        });
        // With a null where every row is counted, so the delete also removed the stored notify
        // row.
        assertEquals(2, notifyCount(null));

        // back on the "me" tab the red dot is cleared
        shadowOf(home).receiveResult(opened, shadowOf(messages).getResultCode(), null);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void kickedByAnotherDeviceLogsOut() {
        homeMeTab(true);
        // The IM client reports a log-in from another device while the app is in the foreground.
        RongIMClient.getInstance().changeConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        idleFor(100);
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The app goes back to SplashActivity with kick set, after clearing the stored uid to ""
        // and the IM user.
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("kick", false));
        assertEquals("", SharedPrefs.getStringValue(RuntimeEnvironment.getApplication(), "prefs_uid", null));
        assertNull(RongIMClient.getInstance().getCurrentUserId());

        // the splash goes on to the log-in screen, which says why
        SplashActivity started = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // That splash forwards to LoginActivity with show_dialog true, and its dialog is showing.
        LoginActivity login = startedActivity(started, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("show_dialog", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inBackgroundAMessageIsNotifiedAndAKickIgnored() {
        logIn();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // The only process listed is the app's own, marked background, so the app is not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process));
        try {
            receive(Conversation.ConversationType.CUSTOMER_SERVICE, TextMessage.obtain("您的问题已处理"),
                    "{\"name\":\"客服小美\"}");
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // A message in the background becomes a notification that opens ChatActivity.
            Notification notification = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(ChatActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            RongIMClient.getInstance().changeConnectionStatus(
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            idleFor(100);
            // In the background the kick starts no activity and keeps uid 10001 from logIn.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("10001", SharedPrefs.getStringValue(RuntimeEnvironment.getApplication(), "prefs_uid", null));
        } finally {
            // Restored in finally, so a failed assertion still leaves the process in the
            // foreground.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
    }

    private static void logIn() {
        UserManager.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        // Both conditions are waited for because the tests use the account and the IM connection.
        waitUntil(() -> UserManager.getCurrentUser().isLogin() && RongIMClient.getInstance().getCurrentUserId() != null);
    }

    /** Logs in (or not), opens the home screen and its "me" tab. */
    private MainNewActivity homeMeTab(boolean loggedIn) {
        if (loggedIn) {
            logIn();
        }
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        home.findViewById(R.id.indicator_four).performClick();
        // The me tab's views appear after the switch; waiting for the service row keeps the test
        // from reading them too early.
        waitUntil(() -> home.findViewById(R.id.rl_service) != null);
        return home;
    }

    /** A message arrives from the service (or the system), as the IM service would deliver it. */
    private static void receive(Conversation.ConversationType type, MessageContent content, String extra) {
        Message m = new Message();
        m.setConversationType(type);
        // System messages use the target "system"; all others use the service id.
        m.setTargetId(type == Conversation.ConversationType.SYSTEM ? "system" : SERVICE);
        // The sender is the other side of the conversation, not the logged-in user.
        m.setSenderUserId(m.getTargetId());
        content.setExtra(extra);
        m.setContent(content);
        RongIMClient.getInstance().receiveMessage(m);
        // Gives the app 500 ms to store and show the message before the test continues.
        idleFor(500);
    }

    /** The messages the IM client holds for the service conversation, newest first. */
    private static List<Message> stored() {
        final List<Message> result = new ArrayList<Message>();
        // -1 as the oldest message id and a count of 99.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.CUSTOMER_SERVICE, SERVICE, -1, 99,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        result.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // Runs callbacks posted to the main looper so the list is filled before it is returned; on
        // error it stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static int notifyCount(String where) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BeautifulContract.MessageNotifyTable.CONTENT_URI, null, where, null, null);
        try {
            // A null where counts every row; the cursor is closed even if counting throws.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Long-presses the row's content and answers the popup it opens. */
    private static PopupWindow popup(View row) {
        View content = row.findViewById(R.id.chat_text);
        content.performLongClick();
        // The last popup recorded for the application, which the long press just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickText(View root, String text) {
        // Depth-first over the tree; every TextView whose text matches exactly is clicked, not
        // only the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Message rows shown (the chat list's header row not counted). */
    private static int rowCount(RecyclerView list) {
        // Minus one for the header row, e.g. 3 items means 2 messages.
        return list.getAdapter().getItemCount() - 1;
    }

    /** The row of the index-th item, after the list's header rows. */
    private static View row(RecyclerView list, int index) {
        // A fixed 480 by 4000 layout makes the list bind its rows so their view holders can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int headers = ((com.support.libs.widgets.MyRecyclerView) list).getHeaderSize();
        // The header count is added to the index, e.g. index 1 with one header reads adapter
        // position 2.
        return list.findViewHolderForAdapterPosition(index + headers).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
