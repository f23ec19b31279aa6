/*
 * Runs a customer-service chat screen on top of RongIMClient, with the peer ID read from shared
 * preferences in initContentView. initData must run after that, because it loads up to 99 history
 * messages for that ID. Text and image sends carry a JSON extra describing the current user.
 * Deletes, sends and history results come back through callback classes that receive this
 * fragment. Incoming messages whose target matches the peer ID, and any passed to scheduleMessage,
 * are posted to the fragment's handler with code 11 after 100 ms. The adapter's edit mode drives
 * single delete, batch delete and select-all over the shared items list.
 */
package com.valrara.beautiful.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.support.libs.fragment.BaseDataListFragment;
import com.support.libs.fragment.ChatInputFragment;
import com.support.libs.utils.NetworkUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.ChatAdapter;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.model.ChatItem;
import com.valrara.beautiful.push.MessageReceiver;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Acts as the listener for the child input fragment, for the adapter's per-message actions and for
 * the push receiver's message filter.
 */
public class ChatFragment extends BaseDataListFragment<ChatItem> implements ChatInputFragment.OnInputActionListener, ChatInputFragment.OnInputCommitListener, ChatAdapter.ChatActionListener, MessageReceiver.MessageFilter {

    /**
     * Every history, send and delete request in this class uses this conversation type.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.CUSTOMER_SERVICE;

    RelativeLayout chatFrame;
    ChatAdapter chatAdapter;

    private ChatInputFragment inputFragment;

    /**
     * Receives the code-11 messages posted by accept and scheduleMessage, each carrying a Rong
     * Message in obj.
     */
    Handler handler = new ChatFragmentHandler(this);

    int threshold = 5;

    float touchSlop;

    float downX;
    float downY;

    boolean isDragging;

    View headerView;

    /**
     * Null until initContentView runs, so earlier calls to accept or initData use a null peer ID.
     */
    private String customerServiceId;

    /**
     * Keys are pc_emo entries and values are the phone_emo entries at the same index;
     * LinkedHashMap keeps the resource order.
     */
    private static final LinkedHashMap<String, String> EMOJI_MAP = new LinkedHashMap<String, String>();

    static {
        // Runs when the class is first loaded and reads resources through BeautifulApp.instance,
        // so that instance must already be set by then.
        Resources res = BeautifulApp.instance.getResources();
        String[] pc_emoji_a = res.getStringArray(R.array.pc_emo);
        String[] phone_emoji_a = res.getStringArray(R.array.phone_emo);
        int i = 0;
        int j = 0;
        for(String emoji : pc_emoji_a) {
            // Both counters advance together, so entry k of the first array maps to entry k of the
            // second; a repeated key keeps the later value.
            EMOJI_MAP.put(pc_emoji_a[i++], phone_emoji_a[j++]);
        }
    }

    /**
     * Passes the layout resource under the "layoutResId" argument key instead of inflating it
     * here.
     */
    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("layoutResId", R.layout.fragment_chat_layout);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, View rootView) {
        // The third argument is used when no "customer_service_id" preference has been stored.
        customerServiceId = SharedPrefs.getStringValue(hostActivity, "customer_service_id", "YOUR_CUSTOMER_SERVICE_ID");
        headerView = inflater.inflate(R.layout.fragment_chat_header_layout, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(headerView);
        chatFrame = (RelativeLayout) rootView.findViewById(R.id.chat_frame_layout);
        // Adds the input panel as a child fragment in input_container; the listeners below go
        // straight onto the instance, so they are set even though commit runs asynchronously.
        FragmentTransaction fragmentTransactionV4 = getChildFragmentManager().beginTransaction();
        inputFragment = ChatInputFragment.newInstance();
        fragmentTransactionV4.add(R.id.input_container, inputFragment);
        fragmentTransactionV4.show(inputFragment);
        fragmentTransactionV4.commit();
        inputFragment.setCommitListener(this);
        inputFragment.setActionListener(this);
        inputFragment.setSelectAllButton(rootView.findViewById(R.id.content_layout));
        setRefreshEnabled(false);
        // The scaled touch slop is read once here; the touch listener is given this fragment.
        touchSlop = ViewConfiguration.get(hostActivity).getScaledTouchSlop();
        recyclerView.setOnTouchListener(new ChatFragmentTouchListener(this));
    }

    @Override
    protected void onDataItemClicked(int position, ChatItem item) {

    }

    @Override
    protected void initData() {
        try {
            // Requests 99 messages with -1 as the oldest-message argument; any exception thrown
            // here is caught and ignored.
            RongIMClient.getInstance().getHistoryMessages(conversationType, customerServiceId, -1, 99, new ChatFragmentHistoryCallback(this));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRequestStart() {

    }

    /**
     * Returns the input fragment's record-permission check, not a visibility flag.
     */
    public boolean isInputShown() {
        return inputFragment.checkRecordPermission();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        chatAdapter = new ChatAdapter(hostActivity, items);
        chatAdapter.setListener(this);
        return chatAdapter;
    }

    @Override
    protected void onNoCacheData() {

    }

    @Override
    public boolean accept(Message message, int left) {
        boolean r = false;
        // TextUtils.equals also returns true when both values are null, so a null target matches
        // before the peer ID is loaded.
        if(handler != null && TextUtils.equals(message.getTargetId(), customerServiceId)) {
            android.os.Message msg = new android.os.Message();
            msg.obj = message;
            msg.what = 11;
            handler.sendMessageDelayed(msg, 100);
            r = true;
        }
        return r;
    }

    @Override
    public void onDelete(String messageId) {
        // A null or empty ID does nothing; otherwise the parsed ID becomes a one-element array,
        // and the callback gets the original string.
        if(!TextUtils.isEmpty(messageId)) {
            int[] ids = new int[] { CommonUtils.parseInt(messageId) };
            RongIMClient.getInstance().deleteMessages(ids, new ChatFragmentRecallCallback(this, messageId));
        }
    }

    @Override
    public void onCancel() {
        chatAdapter.setEditMode(false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDelete() {
        // Does nothing on an empty list; with items present but none checked, deleteMessages still
        // gets a zero-length array.
        if(items == null || items.size() <= 0) {
            return;
        }
        CopyOnWriteArrayList<ChatItem> deleteItems = new CopyOnWriteArrayList<ChatItem>();
        for(ChatItem item : items) {
            if(item.checked) deleteItems.add(item);
        }
        int[] ids = new int[deleteItems.size()];
        int i = 0;
        for(ChatItem item : deleteItems) {
            // IDs are written in the same order as deleteItems, which the callback receives for
            // updating the list.
            ids[i++] = item.message.getMessageId();
        }
        RongIMClient.getInstance().deleteMessages(ids, new ChatFragmentBatchDeleteCallback(this, deleteItems));
    }

    @Override
    public void onSelectAll(boolean selected) {
        if(this.items == null || this.items.size() <= 0) {
            return;
        }
        // Sets the checked flag on every item, then redraws the whole list so all checkboxes
        // match.
        for(ChatItem item : this.items) {
            item.checked = selected;
        }
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onImagesSelected(ArrayList<String> paths) {
        // Sends once per path, each with its own ImageMessage built from that file.
        for(String path : paths) {
            sendImage(buildImageMessage(path));
        }
    }

    public void sendImage(ImageMessage imageMessage) {
        RongIMClient.getInstance().sendImageMessage(conversationType, customerServiceId, imageMessage, null, null, new ChatFragmentSendImageCallback(this));
    }

    private ImageMessage buildImageMessage(String filePath){
        Uri uri = Uri.fromFile(new File(filePath));
        // The same file URI is passed for both URI arguments of obtain.
        ImageMessage imageMessage = ImageMessage.obtain(uri, uri);
        imageMessage.setExtra(buildUserExtra());
        return imageMessage;
    }

    /**
     * Builds a JSON object with head, name and sex from the current user; if anything throws, it
     * returns null and the message goes out without that extra.
     */
    private String buildUserExtra() {
        String extra = null;
        try {
            JSONObject object = new JSONObject();
            object.put("head", UserManager.getCurrentUser().headImage);
            object.put("name", UserManager.getCurrentUser().nickname);
            object.put("sex", UserManager.getCurrentUser().sex);
            extra = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }

    @Override
    public void onResend(Message message, int position) {
        // With no network only a toast is shown; otherwise the same Message is sent again,
        // provided the adapter exists.
        if(!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showResource(hostActivity, R.string.error_no_network);
        } else if(chatAdapter != null) {
            sendMessage2(message);
        }
    }

    @Override
    public void onMore() {
        if(inputFragment != null) {
            // Switches the input panel to editing, then redraws the list so the rows reflect the
            // change.
            inputFragment.showEditing();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onVoiceRecorded(String path, float duration) {

    }

    @Override
    public void onTextCommit(String text) {
        if(!TextUtils.isEmpty(text)) {
            sendMessage2(buildTextMessage(text));
        }
    }

    /**
     * Assembles a local Message addressed to the peer, with the current user as sender and the
     * current wall-clock time as sent time.
     */
    private Message buildTextMessage(String content) {
        Message m = new Message();
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setExtra(buildUserExtra());
        m.setContent(textMessage);
        m.setMessageId(CommonUtils.parseInt(UUID.randomUUID().toString()));
        m.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        m.setTargetId(customerServiceId);
        m.setSentTime(System.currentTimeMillis());
        m.setConversationType(conversationType);
        return m;
    }

    /**
     * 发送消息
     */
    public void sendMessage2(Message message) {
        // The callback is given the original message so it can act on that message when the send
        // result arrives.
        RongIMClient.getInstance().sendMessage(message, null, null, new ChatFragmentSendMessageCallback(this, message), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(inputFragment != null) {
            // Forwards every activity result to the input fragment, which started the pickers.
            inputFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加本地消息
     */
    void addLocalMessage(Message message) {
        if(chatAdapter != null) {
            // Passes false with the message to the adapter; the list is redrawn even when the
            // adapter is null.
            chatAdapter.addMessage(false, message);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Uses the same code-11, 100 ms path as accept, but without checking the target ID.
     */
    void scheduleMessage(Message m) {
        if(handler != null) {
            android.os.Message msg = new android.os.Message();
            msg.obj = m;
            msg.what = 11;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager lm = this.recyclerView.getLayoutManager();
        if(lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int first = llm.findFirstCompletelyVisibleItemPosition();
            // Position 0 is the header view added in initContentView; once it is fully visible,
            // the chat frame is hidden and the header shown, and nothing in this method reverses
            // that.
            if(first == 0) {
                chatFrame.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    void slideIn(View chatFrame) {
        if(chatFrame != null) {
            chatFrame.setVisibility(View.VISIBLE);
        }
        // Animates y from the frame's current position to 0 over 300 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(chatFrame, "y", chatFrame.getY(), 0);
        oa.setDuration(300);
        oa.start();
    }

    void slideOut(View chatFrame) {
        // Moves the frame from y 0 to minus its height over 300 ms, placing it just above its
        // parent's top edge; its visibility is left unchanged.
        ObjectAnimator oa = ObjectAnimator.ofFloat(chatFrame, "y", 0, -chatFrame.getHeight());
        oa.setDuration(300);
        oa.start();
    }
}
