/*
 * Stand-in for LeanCloud IM's AVIMConversation: a conversation on the in-process chat server
 * (ImServer), as one client sees it. Sending stores the message in the conversation's history and
 * delivers it to the other members whose clients are open. Callbacks run on the main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.List;

public class AVIMConversation {

    private static final int DEFAULT_QUERY_LIMIT = 20;

    private final AVIMClient client;
    private final ImServer.Conv conv;

    AVIMConversation(AVIMClient client, ImServer.Conv conv) {
        this.client = client;
        this.conv = conv;
    }

    public String getConversationId() {
        return conv.id;
    }

    public String getName() {
        return conv.name;
    }

    /**
     * A copy of the member client ids.
     */
    public List<String> getMembers() {
        return ImServer.members(conv);
    }

    public void join(AVIMConversationCallback callback) {
        AVIMException error = null;
        try {
            ImServer.checkOpen(client);
            ImServer.join(conv, client.getClientId());
        } catch (AVIMException e) {
            error = e;
        }
        done(callback, error);
    }

    /**
     * On success the message gets its id, sender, conversation id and timestamp; on failure its
     * status becomes AVIMMessageStatusFailed.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        List<AVIMClient> receivers;
        try {
            receivers = ImServer.send(conv, client, message);
        } catch (AVIMException e) {
            message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
            done(callback, e);
            return;
        }
        done(callback, null);
        for (final AVIMClient receiver : receivers) {
            final AVIMMessage received = ImServer.readerCopy(message, receiver.getClientId());
            final AVIMConversation conversation = new AVIMConversation(receiver, conv);
            ImServer.post(new Runnable() {
                @Override
                public void run() {
                    AVIMMessageManager.deliver(received, conversation, receiver);
                }
            });
        }
    }

    /**
     * The latest messages, oldest first.
     */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(DEFAULT_QUERY_LIMIT, callback);
    }

    /**
     * The latest `limit` messages, oldest first.
     */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /**
     * The `limit` messages just before the given message (its id, or its timestamp when the id is
     * unknown to the server), oldest first.
     */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        List<AVIMMessage> messages = null;
        AVIMException error = null;
        try {
            ImServer.checkOpen(client);
            messages = ImServer.history(conv, client.getClientId(), msgId, timestamp, limit);
        } catch (AVIMException e) {
            error = e;
        }
        final List<AVIMMessage> result = messages;
        final AVIMException e = error;
        if (callback != null) {
            ImServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result, e);
                }
            });
        }
    }

    private static void done(final AVIMConversationCallback callback, final AVIMException e) {
        if (callback != null) {
            ImServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(e);
                }
            });
        }
    }
}
