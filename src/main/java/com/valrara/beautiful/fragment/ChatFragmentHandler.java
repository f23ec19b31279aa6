/*
 * Handler that applies chat list updates according to each message's what code. Code 11 inserts or
 * replaces one RongIM message and scrolls to the end. Code 10 only redraws, and code 12 scrolls to
 * the end and redraws. Other codes are ignored.
 */
package com.valrara.beautiful.fragment;

import android.os.Handler;

class ChatFragmentHandler extends Handler {
    final ChatFragment fragment;

    ChatFragmentHandler(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 11:
                if (fragment.chatAdapter != null) {
                    try {
                        io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                        // A message already in the adapter is removed by its id and added again,
                        // so its new status replaces the old entry instead of duplicating it.
                        if (fragment.chatAdapter.containsMessage(message)) {
                            fragment.chatAdapter.removeMessage(message.getMessageId());
                            fragment.chatAdapter.addMessage(false, message);
                            if (fragment.items.size() >= 1) {
                                // Scrolls to items.size(), which is one past the last index: 5
                                // items gives position 5.
                                fragment.recyclerView.smoothScrollToPosition(fragment.items.size());
                            }
                            fragment.recyclerView.getAdapter().notifyDataSetChanged();
                            // Leaves the switch early, skipping the shared scroll below because
                            // this branch has already scrolled.
                            break;
                        } else {
                            fragment.addLocalMessage(message);
                        }
                    } catch (Exception e) {
                        // Any failure, such as msg.obj not being a Message, is logged, and the
                        // code still falls through to the scroll after the catch.
                        e.printStackTrace();
                    }
                    if (fragment.items.size() >= 1) {
                        fragment.recyclerView.smoothScrollToPosition(fragment.items.size());
                    }
                }
                break;
            case 10:
                if (fragment.recyclerView != null) {
                    fragment.recyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
            case 12:
                if (fragment.items.size() >= 1) {
                    fragment.recyclerView.smoothScrollToPosition(fragment.items.size());
                }
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
                break;
        }
    }
}
