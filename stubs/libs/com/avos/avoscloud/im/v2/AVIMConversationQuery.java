/*
 * Stand-in for LeanCloud IM's AVIMConversationQuery: finds, on the in-process chat server
 * (ImServer), the conversations the querying client belongs to that meet the conditions, most
 * recently active first. The callback runs on the main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMConversationQuery {

    private static final int DEFAULT_LIMIT = 10;

    private final AVIMClient client;
    private Set<String> members;
    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();
    private int limit = DEFAULT_LIMIT;
    /** The in-process server is always reachable, so every policy asks it. */
    private AVQuery.CachePolicy queryPolicy = AVQuery.CachePolicy.NETWORK_ELSE_CACHE;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /**
     * Conversations whose members are exactly these, plus this client when includeSelf.
     */
    public AVIMConversationQuery withMembers(List<String> peerIds, boolean includeSelf) {
        Set<String> set = new LinkedHashSet<String>(peerIds);
        if (includeSelf) {
            set.add(client.getClientId());
        }
        members = set;
        return this;
    }

    /**
     * "name" matches the conversation's name; any other key matches a custom attribute.
     */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVIMConversationQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setQueryPolicy(AVQuery.CachePolicy policy) {
        queryPolicy = policy;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        List<AVIMConversation> conversations = null;
        AVIMException error = null;
        try {
            ImServer.checkOpen(client);
            conversations = new ArrayList<AVIMConversation>();
            for (ImServer.Conv conv : ImServer.query(client.getClientId(), members, equalTo, limit)) {
                conversations.add(new AVIMConversation(client, conv));
            }
        } catch (AVIMException e) {
            error = e;
        }
        final List<AVIMConversation> result = conversations;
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
