/*
 * Result callback for a batch message delete. On success it drops the checked items of the
 * captured list from the fragment's items. On success and on error alike, it leaves edit mode and
 * redraws the list.
 */
package com.valrara.beautiful.fragment;

import io.rong.imlib.RongIMClient;

import com.valrara.beautiful.model.ChatItem;

import java.util.concurrent.CopyOnWriteArrayList;

class ChatFragmentBatchDeleteCallback extends RongIMClient.ResultCallback {
    final ChatFragment fragment;
    /**
     * Untyped list, so each element is cast to ChatItem as it is read.
     */
    final CopyOnWriteArrayList messages;

    ChatFragmentBatchDeleteCallback(ChatFragment fragment, CopyOnWriteArrayList messages) {
        this.fragment = fragment;
        this.messages = messages;
    }

    @Override
    public void onSuccess(Object object) {
        onBatchDeleteResult((Boolean) object);
    }

    public void onBatchDeleteResult(Boolean success) {
        // A false result skips removal and also leaves edit mode on, unlike onError.
        if (success) {
            for (Object item1 : messages) {
                ChatItem item = (ChatItem) item1;
                if (item.checked) fragment.items.remove(item);
            }
            fragment.chatAdapter.setEditMode(false);
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        fragment.chatAdapter.setEditMode(false);
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
