/*
 * Follows an image message through its send lifecycle. Each stage is stamped onto the message,
 * which is then handed to fragment.scheduleMessage: SENDING when attached, then SENT or FAILED at
 * the end.
 */
package com.valrara.beautiful.fragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

class ChatFragmentSendImageCallback extends RongIMClient.SendImageMessageCallback {
    final ChatFragment fragment;

    ChatFragmentSendImageCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAttached(Message message) {
        message.setSentStatus(Message.SentStatus.SENDING);
        fragment.scheduleMessage(message);
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        message.setSentStatus(Message.SentStatus.FAILED);
        fragment.scheduleMessage(message);
    }

    @Override
    public void onSuccess(Message message) {
        message.setSentStatus(Message.SentStatus.SENT);
        fragment.scheduleMessage(message);
    }

    @Override
    public void onProgress(Message message, int i) {
        // Progress travels in the message's extra field as text, so 40 becomes "40", and the sent
        // status stays unchanged.
        message.setExtra(String.valueOf(i));
        fragment.scheduleMessage(message);
    }
}
