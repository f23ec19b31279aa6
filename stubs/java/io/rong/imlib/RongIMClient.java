/*
 * Stand-in for the Rong Cloud IM client SDK (io.rong.imlib, IMLib 2.x surface), which no registry
 * serves. Written for this project from the app's calls; not the vendor's code.
 *
 * It works on this machine with no service behind it: connect takes the token as the user id,
 * messages are kept in memory per conversation (type + target id) with increasing ids and sent
 * times, sending stores the message as sent by the current user, and every callback is posted to
 * the main looper, as the real client delivers them. Two test hooks stand for the service:
 * receiveMessage (a message arrives) and changeConnectionStatus (e.g. kicked by another client).
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    private static RongIMClient instance;
    private static volatile ConnectionStatusListener connectionStatusListener;

    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private int lastMessageId;
    private long lastSentTime;
    private String currentUserId;
    private OnReceiveMessageListener receiveMessageListener;

    private RongIMClient() {
    }

    /** Starts a fresh client: no user, no stored messages. */
    public static synchronized void init(Context context) {
        instance = new RongIMClient();
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * Connects the user the token stands for: the user id is the token itself. An empty token is
     * refused with onTokenIncorrect.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        if (TextUtils.isEmpty(token)) {
            post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return client;
        }
        synchronized (client) {
            client.currentUserId = token;
        }
        client.changeConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
        return client;
    }

    public synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Forgets the current user and reports DISCONNECTED; stored messages stay. */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
        }
        changeConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * Answers up to count stored messages of the conversation, newest first, older than
     * oldestMessageId (-1 or 0: from the newest).
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId,
            int oldestMessageId, int count, final ResultCallback<List<Message>> callback) {
        final List<Message> result = new ArrayList<Message>();
        synchronized (this) {
            List<Message> stored = conversations.get(key(type, targetId));
            if (stored != null) {
                for (int i = stored.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message m = stored.get(i);
                    if (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId) {
                        result.add(copy(m));
                    }
                }
            }
        }
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** Removes the stored messages with these ids, wherever they are, and answers true. */
    public void deleteMessages(int[] messageIds, final ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (List<Message> stored : conversations.values()) {
                for (Iterator<Message> it = stored.iterator(); it.hasNext(); ) {
                    int id = it.next().getMessageId();
                    for (int messageId : messageIds) {
                        if (id == messageId) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onSuccess(Boolean.TRUE);
                }
            }
        });
    }

    /**
     * Stores the message as sent by the current user with a new id and sent time, then answers
     * the new id to callback and the stored message to resultCallback. Without a connected user
     * it fails with NOT_CONNECTED and stores nothing.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
            final SendMessageCallback<Integer> callback, final ResultCallback<Message> resultCallback) {
        final Message sent = copy(message);
        final boolean connected;
        synchronized (this) {
            connected = currentUserId != null;
            if (connected) {
                sent.setSentStatus(Message.SentStatus.SENT);
                store(sent, currentUserId);
            }
        }
        post(new Runnable() {
            public void run() {
                if (!connected) {
                    if (callback != null) {
                        callback.onError(sent.getMessageId(), ErrorCode.NOT_CONNECTED);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(sent.getMessageId());
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess(copy(sent));
                }
            }
        });
    }

    /**
     * Sends an image: the message is stored (SENDING) and reported with onAttached, the file is
     * read (onProgress 100), then the message is marked SENT, its remote URI set to the file, and
     * reported with onSuccess. A missing file fails with FILE_NOT_FOUND (the message stays
     * FAILED); no connected user fails with NOT_CONNECTED before anything is stored.
     */
    public void sendImageMessage(Conversation.ConversationType type, String targetId,
            MessageContent content, String pushContent, String pushData,
            final SendImageMessageCallback callback) {
        final Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        final Message stored;
        synchronized (this) {
            if (currentUserId == null) {
                stored = null;
            } else {
                message.setSentStatus(Message.SentStatus.SENDING);
                stored = store(copy(message), currentUserId);
                message.setMessageId(stored.getMessageId());
                message.setSenderUserId(stored.getSenderUserId());
                message.setSentTime(stored.getSentTime());
            }
        }
        if (stored == null) {
            post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onError(message, ErrorCode.NOT_CONNECTED);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }
        });
        Uri localUri = content instanceof ImageMessage ? ((ImageMessage) content).getLocalUri() : null;
        final boolean readable = localUri != null && localUri.getPath() != null
                && new File(localUri.getPath()).canRead();
        synchronized (this) {
            stored.setSentStatus(readable ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        }
        if (!readable) {
            post(new Runnable() {
                public void run() {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        callback.onError(message, ErrorCode.FILE_NOT_FOUND);
                    }
                }
            });
            return;
        }
        ((ImageMessage) content).setRemoteUri(localUri);
        // Progress is reported once, at 100, and the remote URI is the local file; the real client
        // reports progress while it uploads and sets the uploaded image's address.
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onProgress(message, 100);
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /**
     * Test hook standing for the service: a message arrives. It gets a new id, sent time and
     * RECEIVED status (set on the message given), is stored in its conversation (type + target
     * id, as the app reads it), and is given to the OnReceiveMessageListener on the main looper
     * with left = 0.
     */
    public void receiveMessage(final Message message) {
        final OnReceiveMessageListener listener;
        synchronized (this) {
            message.setSentStatus(Message.SentStatus.RECEIVED);
            Message stored = store(copy(message), message.getSenderUserId());
            message.setMessageId(stored.getMessageId());
            message.setSentTime(stored.getSentTime());
            listener = receiveMessageListener;
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReceived(message, 0);
                }
            }
        });
    }

    /** Test hook standing for the service: reports a status to the ConnectionStatusListener. */
    public void changeConnectionStatus(final ConnectionStatusListener.ConnectionStatus status) {
        final ConnectionStatusListener listener = connectionStatusListener;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onChanged(status);
                }
            }
        });
    }

    /** Gives the message the next id and sent time and the sender, and appends it. */
    private Message store(Message message, String senderUserId) {
        lastMessageId++;
        lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
        message.setMessageId(lastMessageId);
        message.setSentTime(lastSentTime);
        message.setSenderUserId(senderUserId);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> stored = conversations.get(key);
        if (stored == null) {
            stored = new ArrayList<Message>();
            conversations.put(key, stored);
        }
        stored.add(message);
        return message;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** The store keeps its own objects, so what the app changes on its copies stays its own. */
    private static Message copy(Message m) {
        Message c = new Message();
        c.setMessageId(m.getMessageId());
        c.setConversationType(m.getConversationType());
        c.setTargetId(m.getTargetId());
        c.setSenderUserId(m.getSenderUserId());
        c.setContent(m.getContent());
        c.setSentTime(m.getSentTime());
        c.setSentStatus(m.getSentStatus());
        c.setExtra(m.getExtra());
        return c;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Only the codes this stub raises; the real enum has many more.
     */
    public enum ErrorCode {
        NOT_CONNECTED,
        FILE_NOT_FOUND
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** T is the message id (Integer). */
    public abstract static class SendMessageCallback<T> {
        public abstract void onSuccess(T messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many more messages are waiting to be delivered */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }
}
