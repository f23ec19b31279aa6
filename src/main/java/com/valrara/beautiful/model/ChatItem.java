/*
 * Pairs a RongIM Message with the sender data shown in one chat row, plus a checked flag for
 * multi-select deletion.
 */
package com.valrara.beautiful.model;

import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 聊天列表的一项：融云消息及发送者的头像、昵称、性别和要显示的文字
 */
public class ChatItem {
    public int sex;
    public String headUrl;
    public String nickname;
    public String contentText;
    public Message message;
    /**
     * 多选删除时是否选中
     */
    public boolean checked;

    /**
     * 发送者不是当前登录的融云用户即为收到的消息
     */
    public boolean isReceive() {
        // A null message is never received; TextUtils.equals treats two nulls as equal, so a null
        // sender with no current user counts as sent.
        return message != null
                && !TextUtils.equals(message.getSenderUserId(), RongIMClient.getInstance().getCurrentUserId());
    }
}
