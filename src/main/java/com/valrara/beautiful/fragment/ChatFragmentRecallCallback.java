/*
 * Removes a recalled message from the chat list once the recall reports back. The Boolean result
 * is not checked, so a false result removes the item too, and errors change nothing.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;

import com.valrara.beautiful.model.ChatItem;

import io.rong.imlib.RongIMClient;

class ChatFragmentRecallCallback extends RongIMClient.ResultCallback {
    final ChatFragment fragment;
    final String messageId;

    ChatFragmentRecallCallback(ChatFragment fragment, String messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public void onSuccess(Object object) {
        removeRecalledMessage((Boolean) object);
    }

    public void removeRecalledMessage(Boolean success) {
        if (fragment.chatAdapter != null) {
            for (ChatItem item : fragment.items) {
                // Compares the stored id string with each item's numeric message id as text, so
                // "42" matches id 42.
                if (TextUtils.equals(messageId, String.valueOf(item.message.getMessageId()))) {
                    fragment.items.remove(item);
                    // Stops at the first match, so iteration does not continue over the list that
                    // was just changed.
                    break;
                }
            }
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
    }
}
