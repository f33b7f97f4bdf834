/*
 * Stand-in for LeanCloud IM's AVIMClient: one chat user's connection to the chat server, here the
 * in-process ImServer. A client receives messages (through AVIMMessageManager's handlers) while it
 * is open, and needs to be open to create, query and send. Callbacks run on the main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.List;
import java.util.Map;

public class AVIMClient {

    private static AVIMClientEventHandler clientEventHandler;
    private static boolean messageQueryCacheEnable;

    private final String clientId;
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The same instance for the same client id.
     */
    public static AVIMClient getInstance(String clientId) {
        if (clientId == null || clientId.length() == 0) {
            throw new IllegalArgumentException("clientId is empty");
        }
        synchronized (ImServer.LOCK) {
            AVIMClient client = ImServer.clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                ImServer.clients.put(clientId, client);
            }
            return client;
        }
    }

    /**
     * The handler is told when the server takes a client offline (offline).
     */
    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    /**
     * What the chat server does when it takes this client offline, as when the same id signs in
     * on another device (code 4111): the client is closed and the event handler is told on the
     * main thread.
     */
    public void offline(final int code) {
        synchronized (ImServer.LOCK) {
            open = false;
        }
        ImServer.post(new Runnable() {
            @Override
            public void run() {
                if (clientEventHandler != null) {
                    clientEventHandler.onClientOffline(AVIMClient.this, code);
                }
            }
        });
    }

    /**
     * History always comes from the server's store here; the setting is only kept.
     */
    public static void setMessageQueryCacheEnable(boolean enable) {
        messageQueryCacheEnable = enable;
    }

    public String getClientId() {
        return clientId;
    }

    boolean isOpen() {
        synchronized (ImServer.LOCK) {
            return open;
        }
    }

    public void open(final AVIMClientCallback callback) {
        synchronized (ImServer.LOCK) {
            open = true;
        }
        done(callback);
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (ImServer.LOCK) {
            open = false;
        }
        done(callback);
    }

    private void done(final AVIMClientCallback callback) {
        if (callback != null) {
            ImServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(AVIMClient.this, null);
                }
            });
        }
    }

    /**
     * The conversation with this id, or null when the server has none.
     */
    public AVIMConversation getConversation(String conversationId) {
        ImServer.Conv conv = ImServer.find(conversationId);
        return conv == null ? null : new AVIMConversation(this, conv);
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, AVIMConversationCreatedCallback callback) {
        createConversation(members, name, attributes, isTransient, false, callback);
    }

    /**
     * This client becomes a member too. With isUnique, the existing conversation with the same
     * members is returned.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique,
                                   final AVIMConversationCreatedCallback callback) {
        AVIMConversation conversation = null;
        AVIMException error = null;
        try {
            ImServer.checkOpen(this);
            conversation = new AVIMConversation(this,
                    ImServer.create(clientId, members, name, attributes, isTransient, isUnique));
        } catch (AVIMException e) {
            error = e;
        }
        final AVIMConversation result = conversation;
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
}
