/*
 * Turns Rong IM messages into ChatItem rows and shows them in a RecyclerView. View type 0 uses the
 * receive layout, and every other type uses the send layout. addMessage wraps each Message and
 * reads the sender's name, head and sex from the content's JSON extra. It also keeps messageMap,
 * keyed by message id, in step with the items list so duplicates are dropped. bindItem fills a
 * MessageViewHolder for each content type and stores the row position in view tags, which the
 * holder's click and check handlers read back. Long-pressing a text row opens a copy/delete/more
 * popup, and voice playback state is shared with VoicePlayHandler, which counts down the seconds.
 */
package com.valrara.beautiful.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.ListRecyclerAdapter;
import com.support.libs.storage.AppPaths;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.ImageActivity;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.common.FaceExpressionManager;
import com.valrara.beautiful.common.audio.VoicePlayer;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.model.ChatItem;
import com.valrara.beautiful.widget.ProcessImageView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChatAdapter extends ListRecyclerAdapter<ChatItem, RecyclerView.ViewHolder> {

    /**
     * Maps message id to its ChatItem. addMessage, removeMessage and clearMessages keep it
     * matching items, and addMessage and containsMessage use it to spot duplicates.
     */
    private HashMap<Integer, ChatItem> messageMap = new HashMap<Integer, ChatItem>();
    /**
     * The last popup shown by showPopupMenu; the holder's button clicks dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * When true, bindItem shows each row's select checkbox. The more button turns it on, and rows
     * pick it up when they are next bound.
     */
    private boolean editMode;
    /**
     * Callbacks for the resend link, the delete button (which passes the message id as a string)
     * and the more button.
     */
    public static interface ChatActionListener {
        void onResend(Message message, int position);
        void onDelete(String messageId);
        void onMore();
    }
    ChatActionListener listener;

    /**
     * Created lazily by playVoice and replaced when a playing clip is stopped. VoicePlayHandler
     * sets it to null when the countdown ends.
     */
    VoicePlayer voicePlayer;
    /**
     * Position of the clip now playing, or -1 for none. bindItem skips resetting that row's voice
     * icon so its animation survives rebinding.
     */
    int playingPosition = -1;
    /**
     * Length text and icon of the row last started; playVoice restores them before another row
     * starts.
     */
    private TextView playingText;
    private ImageView playingIcon;
    private int playingIconRes;
    private int playingDuration;
    /**
     * Posts the one-second countdown messages; playVoice cancels them with removeMessages(0).
     */
    Handler playHandler = new VoicePlayHandler(this);

    public ChatAdapter(Context context, CopyOnWriteArrayList items) {
        super(context, items);
    }


    public void setEditMode(boolean b) {
        editMode = b;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    /**
     * Type 0 inflates the receive layout. Any other type, including the out-of-range type 2,
     * inflates the send layout.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        View view = inflate.inflate(viewType == 0 ? R.layout.chat_receive_item_edit_layout : R.layout.chat_send_item_edit_layout, parent, false);
        return new MessageViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        if (items != null && position > -1 && position < items.size()) {
            ChatItem item = items.get(position);
            return item.isReceive() ? 0 : 1;//判断是否是自己发出的消息，如果是，则返回1，否则返回0。
        }
        // Positions outside the list get type 2, which createMessageViewHolder treats like a sent
        // message.
        return 2;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        bindItem(messageHolder, position);
    }

    /**
     * 将消息加入列表（front为true时加到最前面），已存在的消息不重复添加
     */
    public void addMessage(boolean front, Message item) {
        // Messages without a target or sender id are dropped.
        if (TextUtils.isEmpty(item.getTargetId())
                || TextUtils.isEmpty(item.getSenderUserId())) {
            return;
        }
        // A message whose id is already in messageMap is ignored, so the same message arriving
        // twice yields one row.
        if (messageMap.get(item.getMessageId()) != null) {
            return;
        }
        ChatItem chatItem = new ChatItem();
        MessageContent content = item.getContent();
        // SYSTEM messages skip this block, so their ChatItem keeps the default nickname, head and
        // contentText. In bindItem, a content type outside text, image and voice then shows the
        // chat_end_session string.
        if (item.getConversationType() != Conversation.ConversationType.SYSTEM) {
            // Despite its name, this holds the row's preview text: the text itself, or a fixed
            // label for voice and image.
            String senderUserId = "";
            String extra = null;
            if (content instanceof TextMessage) {
                senderUserId = ((TextMessage)content).getContent();
                extra = ((TextMessage)content).getExtra();
            } else if (content instanceof VoiceMessage) {
                extra = ((VoiceMessage) content).getExtra();
                senderUserId = "[语音]";
            } else if (content instanceof ImageMessage) {
                extra = ((ImageMessage) content).getExtra();
                senderUserId = "[图片]";
            }
            // These defaults survive only if parsing throws. When the JSON parses, optString gives
            // "" and optInt gives 0 for missing keys, so {"name":""} yields head "", sex 0 and the
            // sender id as name. If parsing throws, name stays null.
            int sex = 2;
            String name = null;
            String head = null;
            try {
                JSONObject obj = new JSONObject(extra);
                head = obj.optString("head");
                name = obj.optString("name");
                sex = obj.optInt("sex");
                if (TextUtils.isEmpty(name)) {
                    name = item.getSenderUserId();
                }
            } catch (Exception e) {
            }
            chatItem.sex = sex;
            chatItem.headUrl = head;
            chatItem.nickname = name;
            chatItem.contentText = senderUserId;
        }
        // The adapter is not notified here; the caller must refresh the list after adding.
        chatItem.message = item;
        messageMap.put(item.getMessageId(), chatItem);
        // When front is true the row goes to index 0; otherwise it is appended.
        if (front) {
            items.add(0, chatItem);
        } else {
            items.add(chatItem);
        }
    }

    public boolean containsMessage(Message item) {
        return messageMap != null && messageMap.get(item.getMessageId()) != null;
    }

    /**
     * Scans items for the first row with this message id, then removes it from both items and
     * messageMap. An unknown id changes nothing, and no notify is sent.
     */
    public void removeMessage(int id) {
        ChatItem target = null;
        for (ChatItem item : items) {
            if (item.message.getMessageId() == id) {
                target = item;
                break;
            }
        }
        if (target != null) {
            items.remove(target);
            messageMap.remove(id);
        }
    }

    /**
     * 设置item视图数据
     */
    public void bindItem(MessageViewHolder holder, int position) {
        if (position > items.size() - 1 || position < 0 || holder == null) {//位置越界或holder为空时不处理
            return;
        }
        ChatItem item = items.get(position);
        Message message = items.get(position).message;
        // Rows without a message are left as the recycled view had them.
        if (message == null) return;
        long currentTime = message.getSentTime();//取出当前消息的时间

        //分段显示消息的时间，当前和前一条的时间相差小于3分钟时，时间不显示，大于3分钟则显示。
        if (position != 0 && currentTime - 180000 <= items.get(position - 1).message.getSentTime()) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            String date = CommonUtils.formatDate(currentTime, "yyyy-MM-dd HH:mm");
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(date);
        }

        if (TextUtils.equals(message.getSenderUserId(), UserManager.getUserId())) {  //判断id是否和自己的id相同，相同则说明是自己，不同则说明是别人。
            // Own rows take the head image and name from the signed-in user. A head URL equal to
            // the literal string "null" is treated as empty.
            String userpic = UserManager.getCurrentUser().headImage;
            String sex = String.valueOf(UserManager.getCurrentUser().sex);
            if (!TextUtils.isEmpty(sex) && TextUtils.equals("1", sex)) {
            }
            if (!TextUtils.isEmpty(userpic) && !userpic.equals("null")) //判断头像是否为空
                Glide.with(context).load(userpic).dontAnimate().placeholder(R.drawable.default_header).into(holder.headImage);
            else
                holder.headImage.setImageResource(R.drawable.default_header);
            String name = UserManager.getCurrentUser().nickname;  //显示昵称
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            }
        } else {   //当只有对方发送的消息时，获取对方的头像和昵称并显示
            // Other senders use the nickname parsed in addMessage, and the name view is left
            // unchanged when it is empty. Only received rows get the service head image.
            if (!TextUtils.isEmpty(item.nickname)) {
                holder.nameText.setText(item.nickname);
            }
            if (item.isReceive()) {
                holder.headImage.setImageResource(R.drawable.default_service_head);
            }
        }


        holder.headImage.setTag(R.id.chat_index, position);//给头像设置一个位置值给tag。

        // The checkbox is shown only in edit mode, but its checked state is restored from the item
        // either way.
        if (editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        // Setting the checked state fires onCheckedChanged, so the tag must hold this position
        // first.
        holder.selectBox.setTag(R.id.chat_index, position);
        holder.selectBox.setChecked(item.checked);
        MessageContent content = message.getContent();
        // Each branch below sets this to the view that takes the long-press listener at the end.
        View longPressView = null;
        if (content instanceof TextMessage) { //判断是文字聊天
            holder.webLayout.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textContent.setVisibility(View.VISIBLE);
            holder.voiceLength.setVisibility(View.GONE);
            // Emoticon codes in the text are replaced with images sized to the text size.
            SpannableString text = FaceExpressionManager.getInstance().replaceExpressions(context, item.contentText, (int) holder.textContent.getTextSize());
            holder.textContent.setText(text);
            longPressView = holder.textContent;
        } else if (content instanceof ImageMessage) { //判断是图片聊天
            holder.webLayout.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.voiceLength.setVisibility(View.GONE);
            holder.textContent.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.VISIBLE);
            holder.contentImage.setTag(R.id.chat_index, position);
            String pictureUrl = null;
            String remoteUrl = null;
            // If getRemoteUri() is null, the first try fails after the local path is read, so the
            // inner try keeps just the local path. If the local URI is missing, both stay null.
            try {
                pictureUrl = ((ImageMessage) message.getContent()).getLocalUri().getPath();
                remoteUrl = ((ImageMessage) message.getContent()).getRemoteUri().toString();
            } catch (Exception e) {
                try {
                    pictureUrl = ((ImageMessage) message.getContent()).getLocalUri().getPath();
                } catch (Exception innerE) {

                }
            }


            // Upload progress is shown only on sent images that have a local path, and only in
            // layouts that have a progress view.
            if (!item.isReceive() && holder.progressView != null) {  //判断是发送的图片聊天或不是接受的
                if (!TextUtils.isEmpty(pictureUrl)) {
                    // The message extra carries the progress as an integer string. Empty or "100"
                    // hides the bar, and "45" shows it at 45.
                    String extra = message.getExtra(); //获取消息扩展值
                    if (TextUtils.isEmpty(extra)) {
                        if (holder.progressView != null) {
                            holder.progressView.setVisibility(View.GONE);
                        }
                    } else {
                        int progress = CommonUtils.parseInt(extra);
                        if (holder.progressView != null) {
                            if (progress != 100) {
                                holder.progressView.setVisibility(View.VISIBLE);
                                holder.progressView.setProgress(CommonUtils.parseInt(message.getExtra()));
                            } else {
                                holder.progressView.setVisibility(View.GONE);
                            }

                        }
                    }
                }
            }
            // The remote URL is preferred, skipping the literal "null"; otherwise the local path
            // is loaded.
            if (!TextUtils.isEmpty(remoteUrl) && !remoteUrl.equals("null"))
                Glide.with(context).load(remoteUrl).placeholder(R.drawable.default_loading).into(holder.contentImage);  //即时通讯SDK的图片接口获取图片
            else if (!TextUtils.isEmpty(pictureUrl))
                Glide.with(context).load(pictureUrl).placeholder(R.drawable.default_loading).into(holder.contentImage);
            longPressView = holder.contentImage;
        } else if (content instanceof VoiceMessage) { //判断是语音聊天并且显示
            holder.webLayout.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.voiceLength.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            // The duration is in seconds and is followed by a double-prime sign.
            holder.voiceLength.setText(String.valueOf(((VoiceMessage) message.getContent()).getDuration()) + "\u2033");
            // These tags let the holder's click handler find this row's length text and position.
            holder.voiceButton.setTag(R.id.chat_voice_text, holder.voiceLength);
            holder.voiceButton.setTag(R.id.chat_index, position);
            // Resetting the icon is skipped on the row now playing so its running animation is
            // kept.
            if (voicePlayer == null || !voicePlayer.isPlaying() || playingPosition != position) {
                holder.voiceButton.setImageResource(item.isReceive() ? R.drawable.icon_play_receive : R.drawable.icon_play_send); //判断是接受方还是发送方
            }
            longPressView = holder.voiceButton;
        } else {
            holder.webLayout.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.textContent.setVisibility(View.VISIBLE);
            holder.voiceLength.setVisibility(View.GONE);
            // An empty contentText, as with SYSTEM messages, falls back to the chat_end_session
            // string.
            if (!TextUtils.isEmpty(item.contentText)) {
                SpannableString text = FaceExpressionManager.getInstance().replaceExpressions(context, item.contentText, (int) holder.textContent.getTextSize());
                holder.textContent.setText(text);
            } else {
                holder.textContent.setText(R.string.chat_end_session);
            }
            longPressView = holder.textContent;
        }
        // The send-status views exist only in the send layout, which is why errorText is checked
        // for null.
        if (message != null && !item.isReceive() && holder.errorText != null) { //判断是否是发送的信息
            if (message.getSentStatus() == Message.SentStatus.RECEIVED || message.getSentStatus() == Message.SentStatus.SENT) {     //判断是否已收到或已发送的信息
                holder.sendingView.setVisibility(View.INVISIBLE);   //显示的效果为加载动画不显示
                holder.sendFailedView.setVisibility(View.INVISIBLE);//显示重发的图片不显示
                holder.errorText.setVisibility(View.GONE);          //消息失败时点击重发的文字设置为不显示
            } else if (message.getSentStatus() == Message.SentStatus.SENDING) {   //判断信息处于正在发送的状态
                holder.sendingView.setVisibility(View.VISIBLE);    //显示加载动画
                holder.sendFailedView.setVisibility(View.INVISIBLE); //不显示重发的图片
                holder.errorText.setVisibility(View.GONE);           //消息失败时点击重发的文字设置为不显示
            } else if (message.getSentStatus() == Message.SentStatus.FAILED) {    //判断信息是否处于发送失败状态
                holder.sendingView.setVisibility(View.INVISIBLE);     //不显示加载动画
                holder.sendFailedView.setVisibility(View.VISIBLE);    //显示发送失败的图片
                holder.errorText.setVisibility(View.VISIBLE);         //显示发送失败时点击重新发送的文字
                // The failed message and its position are tagged on errorText, where
                // ResendSpan.onClick reads them.
                holder.errorText.setTag(R.id.chat_index, message);
                holder.errorText.setTag(R.id.chat_position, position);

            }
        }
        // A new listener is set on every bind so the recycled view points at the current item.
        longPressView.setOnLongClickListener(new LongPressListener(holder, item));  //设置长按的消息事件

    }





    /**
     * Holds the holder and item of the row it was set on, so the popup acts on that row.
     */
    public class LongPressListener implements View.OnLongClickListener { //长按消息监听

        public MessageViewHolder holder;
        public ChatItem item;
        public LongPressListener(MessageViewHolder holder, ChatItem item) {
            this.holder = holder;
            this.item = item;
        }
        @Override
        public boolean onLongClick(View v) {
            if (item.message.getContent() instanceof TextMessage) { //当对应的消息类型是文字聊天的的时候才显示弹窗
                showPopupMenu(holder, v, item);
            }
            // Returns true for every content type, so the long press counts as handled even when
            // no menu opens.
            return true;
        }
    }



    /**
     * 长按菜单
     */
    private void showPopupMenu(MessageViewHolder holder, View view, ChatItem item) {
        if (view != null || context != null) {
            Resources resources = context.getResources();
            int[] location = new int[2];
            // Received rows place the popup at the head offset from the left; sent rows mirror it
            // from the right. For example, a screen width of 1080, popup width of 400 and offset
            // of 60 gives x = 620.
            int width = resources.getDimensionPixelOffset(R.dimen.popupwindow_horizontal_width);   //获取弹窗的宽度和高度以及水平偏移
            int height = resources.getDimensionPixelOffset(R.dimen.popupwindow_horizontal_height);
            int offset = resources.getDimensionPixelOffset(R.dimen.popupwindow_horizontal_head);
            if (!item.isReceive()) {
                offset = AppPaths.screenWidth - offset - width;
            }
            View popupWindowView = LayoutInflater.from(context).inflate(item.isReceive()?R.layout.popupwindow_chat_horizontal_left:R.layout.popupwindow_chat_horizontal_right, null); //加载弹窗布局
            // The popup's y is the view's top on screen minus the popup height, so the popup sits
            // above the message.
            view.getLocationOnScreen(location);
            View btnView = popupWindowView.findViewById(R.id.copy_btn);
            if (item.message.getContent() instanceof TextMessage) {
                // All popup buttons route to the holder's onClick. Copy reads that holder's
                // textContent.
                btnView.setOnClickListener(holder);
            }
            else {
                btnView.setVisibility(View.GONE);
                popupWindowView.findViewById(R.id.copy_btn_line).setVisibility(View.GONE);
            }
            btnView = popupWindowView.findViewById(R.id.delete_btn);
            btnView.setOnClickListener(holder);
            // The message id is tagged on the delete button for the holder's delete case.
            btnView.setTag(R.id.chat_long_index, item.message.getMessageId());
            popupWindowView.findViewById(R.id.more_btn).setOnClickListener(holder);
            // Stored in the field so the holder can dismiss it after a button click.
            popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, offset, location[1] - height);
        }
    }
    /**
     * Holds the views of one row and handles its clicks and checkbox. Views absent from a layout,
     * such as errorText in the receive layout, are null.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


        ImageView headImage;
        TextView nameText;

        ImageView contentImage;
        TextView textContent;
        View voiceLayout;
        ImageButton voiceButton;
        TextView voiceLength;
        ProcessImageView progressView;

        View webLayout;
        TextView webTitle;
        TextView webContent;
        ImageView webImage;

        TextView timeText;
        View sendingView;
        View sendFailedView;
        TextView errorText;

        AppCompatCheckBox selectBox;
        public MessageViewHolder(View itemView) {
            super(itemView);
            selectBox = (AppCompatCheckBox) itemView.findViewById(R.id.select_cb);
            // Check changes are written back to the item at the tagged position.
            selectBox.setOnCheckedChangeListener(this);
            headImage = (ImageView) itemView.findViewById(R.id.chat_head);
            nameText = (TextView) itemView.findViewById(R.id.chat_name);
            contentImage = (ImageView) itemView.findViewById(R.id.chat_image);
            voiceLayout = itemView.findViewById(R.id.chat_voice_layout);
            voiceButton = (ImageButton) itemView.findViewById(R.id.chat_voice);
            voiceLength = (TextView) itemView.findViewById(R.id.chat_voice_length);
            textContent = (TextView) itemView.findViewById(R.id.chat_text);
            timeText = (TextView) itemView.findViewById(R.id.chat_time);

            webLayout = itemView.findViewById(R.id.chat_web);
            webContent = (TextView) itemView.findViewById(R.id.chat_web_content);
            webImage = (ImageView) itemView.findViewById(R.id.chat_web_image);
            webTitle = (TextView) itemView.findViewById(R.id.chat_web_title);

            progressView = (ProcessImageView) itemView.findViewById(R.id.process_image);
            // The holder also handles the popup button clicks that showPopupMenu routes to it.
            contentImage.setOnClickListener(this);
            webLayout.setOnClickListener(this);
            voiceButton.setOnClickListener(this);

            errorText = (TextView) itemView.findViewById(R.id.chat_error);
            if (errorText != null) {
                sendingView = itemView.findViewById(R.id.chat_sending);
                sendFailedView = itemView.findViewById(R.id.chat_send_failed);

                // The resend text is appended as a clickable span. LinkMovementMethod is needed
                // for the span to receive taps.
                SpannableString resend = new SpannableString("重发");
                resend.setSpan(new ResendSpan(this, ChatAdapter.this), 0, resend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                errorText.append(resend);
                errorText.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }



        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writing the state into the ChatItem keeps it across recycling. A missing or
            // out-of-range tag is ignored.
            Object obj = buttonView.getTag(R.id.chat_index);
            if (obj != null) {
                int position = (int) obj;
                if (position < items.size() && position >= 0) {
                    ChatItem item = items.get(position);
                    item.checked = isChecked;
                }
            }
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.chat_image:
                        // Prefers the remote URI string, then the local path. If reading throws,
                        // the local path read so far is used, which may be null.
                        int index = (int) v.getTag(R.id.chat_index);
                        ChatItem chatItem = items.get(index);
                        Message message = chatItem.message;
                        String pictureUrl = null;
                        String url2 = null;
                        String pUrl = null;
                        try {
                            pictureUrl = ((ImageMessage) message.getContent()).getLocalUri().getPath();
                            url2 = ((ImageMessage) message.getContent()).getRemoteUri().toString();
                            if (!TextUtils.isEmpty(pictureUrl)) {
                                pUrl = pictureUrl;
                            }
                            if (TextUtils.isEmpty(url2)) {
                                url2 = pUrl;
                            }
                        } catch (Exception e) {
                            url2 = pictureUrl;
                        }
                        ImageActivity.start(context, url2);
                        break;
                    case R.id.chat_voice:
                        // The position and length view come from the tags set in bindItem.
                        int position = (Integer) v.getTag(R.id.chat_index);
                        TextView lengthText = (TextView) v.getTag(R.id.chat_voice_text);
                        playVoice((ImageView) v, lengthText, position);
                        break;
                    case R.id.delete_btn:
                        Object idTag = v.getTag(R.id.chat_long_index);
                        // The tag holds the message's int id, which is passed on as a string.
                        String id = idTag != null ? idTag.toString() : null;
                        if (!TextUtils.isEmpty(id) && listener != null) {
                            listener.onDelete(id);
                        }
                        popupWindow.dismiss();
                        break;
                    // Copies the text of the message row this popup was opened on.
                    case R.id.copy_btn:
                        if (v instanceof TextView) {
                            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                            ClipData clipItem = ClipData.newPlainText("com.valrara.beautiful", textContent.getText().toString().trim());
                            clip.setPrimaryClip(clipItem);
                        }
                        popupWindow.dismiss();
                        break;
                    case R.id.more_btn:
                        if (listener != null) {
                            listener.onMore();
                        }
                        // Only the flag changes here; rows show checkboxes once they are rebound.
                        editMode = true;
                        popupWindow.dismiss();
                        break;
                }
            } catch (Exception e) {
                // Any failure in a click, such as a missing tag, is logged and dropped.
                Log.e("eeeeeeee", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the clip at position, or stops it if that row is already playing. Before either path,
     * a playing clip is stopped, its player is replaced, and pending countdown messages are
     * removed.
     */
    protected void playVoice(ImageView view, TextView text, int position) {
        ChatItem item = items.get(position);
        Message message = item.message;
        if (message != null && message.getContent() instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage)message.getContent();
            // Clips with no duration are ignored.
            if (voice.getDuration() <= 0) {
                return;
            }
            if (voicePlayer == null) {
                voicePlayer = new VoicePlayer(context);
            }
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
                voicePlayer = new VoicePlayer(context);
            }
            playHandler.removeMessages(0);
            playingIconRes = item.isReceive() ? R.drawable.icon_play_receive : R.drawable.icon_play_send;
            if (this.playingPosition != position) {
                // Restores the previous row's text and icon. On the first play those fields are
                // null, and the exception is swallowed.
                try {
                    playingText.setText(String.valueOf(playingDuration) + "\u201d");
                    playingIcon.setImageResource(item.isReceive() ? R.drawable.icon_play_receive : R.drawable.icon_play_send);
                } catch (Exception e) {

                }
                playingText = text;
                playingIcon = view;
                text.setText(String.valueOf(voice.getDuration()));
                view.setImageResource(playingIconRes);
                String url = voice.getUri().toString();
                voicePlayer.play(url);
                playingPosition = position;
                // The first countdown message fires after one second carrying the full duration,
                // which VoicePlayHandler decrements on each tick.
                android.os.Message msg = android.os.Message.obtain();
                Bundle data = new Bundle();
                data.putInt("length", voice.getDuration());
                data.putInt("allLength", voice.getDuration());
                data.putBoolean("isReceive", item.isReceive());
                msg.setData(data);
                msg.what = 0;
                msg.obj = new Object[]{text, view};
                playingDuration = voice.getDuration();
                playHandler.sendMessageDelayed(msg, 1000l);
                view.setImageResource(R.drawable.anim_frame_receive_play);
                ((AnimationDrawable) view.getDrawable()).start();
            } else {
                // When the same row is tapped again, playback was already stopped above, so only
                // the text and icon are reset and playingPosition is cleared.
                text.setText(String.valueOf(voice.getDuration()));
                view.setImageResource(playingIconRes);
                playingPosition = -1;
            }
        }

    }

    public void setListener(ChatActionListener listener) {
        this.listener = listener;
    }

    /**
     * 清空消息列表，messageMap同步清空
     */
    public void clearMessages() {
        // Both collections are cleared together so duplicate checks start fresh.
        items.clear();
        messageMap.clear();
        notifyDataSetChanged();
    }


}
