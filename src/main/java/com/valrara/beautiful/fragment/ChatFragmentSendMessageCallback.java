/*
 * Completion callback for sending one captured message. Success and failure both stamp the status
 * and the id the SDK returns onto the message. Both then pass it to scheduleMessage, so the chat
 * list shows SENT or FAILED.
 */
package com.valrara.beautiful.fragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

class ChatFragmentSendMessageCallback extends RongIMClient.SendMessageCallback {
    final ChatFragment fragment;
    final Message message;

    ChatFragmentSendMessageCallback(ChatFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onSuccess(Object object) {
        onMessageSent((Integer) object);
    }

    @Override
    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
        message.setSentStatus(Message.SentStatus.FAILED);
        // The id delivered with the error is stored as well, the same as on success.
        message.setMessageId(integer);
        fragment.scheduleMessage(message);
    }

    public void onMessageSent(Integer messageId) {
        message.setSentStatus(Message.SentStatus.SENT);
        message.setMessageId(messageId);
        fragment.scheduleMessage(message);
    }
}
