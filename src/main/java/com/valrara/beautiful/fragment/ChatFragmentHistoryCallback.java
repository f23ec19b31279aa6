/*
 * Loads a conversation's history into the chat adapter, replacing what it showed. It then posts
 * code 12 to the fragment's handler after 200 ms so the list scrolls to the end and redraws.
 * Errors are only logged.
 */
package com.valrara.beautiful.fragment;

import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

class ChatFragmentHistoryCallback extends RongIMClient.ResultCallback {
    final ChatFragment fragment;

    ChatFragmentHistoryCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object object) {
        addHistoryMessages((List<Message>) object);
    }

    public void addHistoryMessages(List<Message> messages) {
        // A null list keeps the current messages, while an empty list clears them.
        if (messages != null) {
            fragment.chatAdapter.clearMessages();
            for (Message message : messages) {
                fragment.chatAdapter.addMessage(true, message);
            }
            fragment.handler.sendEmptyMessageDelayed(12, 200);
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Log.e("TAG-------------------", errorCode.toString());
    }
}
