/*
 * Stand-in for the LeanCloud IM server: the chat server the SDK talks to, run in process. Its state
 * is static and shared by every AVIMClient in the JVM: the clients, the conversations with their
 * members, names and attributes, and each conversation's message history, made only by what the
 * clients do. Callbacks are posted to the main looper, as the real SDK does.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class ImServer {

    static final Object LOCK = new Object();

    /** One client per client id, as AVIMClient.getInstance gives. */
    static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();

    private static final Map<String, Conv> conversations = new LinkedHashMap<String, Conv>();

    private static long lastTimestamp;

    private ImServer() {
    }

    /** A conversation as the server keeps it. Guarded by LOCK. */
    static final class Conv {
        final String id;
        final String name;
        final List<String> members = new ArrayList<String>();
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final boolean isTransient;
        final long createdAt;
        final List<AVIMMessage> history = new ArrayList<AVIMMessage>();

        Conv(String id, String name, boolean isTransient, long createdAt) {
            this.id = id;
            this.name = name;
            this.isTransient = isTransient;
            this.createdAt = createdAt;
        }

        long lastActivity() {
            return history.isEmpty() ? createdAt : history.get(history.size() - 1).getTimestamp();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void checkOpen(AVIMClient client) throws AVIMException {
        if (!client.isOpen()) {
            throw new AVIMException("client " + client.getClientId() + " is not open");
        }
    }

    /** Strictly increasing, so that "before this message" is never ambiguous. Holds LOCK. */
    private static long nextTimestamp() {
        long now = System.currentTimeMillis();
        lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 1;
        return lastTimestamp;
    }

    static Conv find(String conversationId) {
        synchronized (LOCK) {
            return conversationId == null ? null : conversations.get(conversationId);
        }
    }

    /**
     * The creator is always a member. With isUnique, an existing conversation with exactly these
     * members is returned instead of a new one.
     */
    static Conv create(String creator, List<String> members, String name, Map<String, Object> attributes,
                       boolean isTransient, boolean isUnique) {
        Set<String> memberSet = new LinkedHashSet<String>();
        if (members != null) {
            for (String member : members) {
                if (member != null) {
                    memberSet.add(member);
                }
            }
        }
        memberSet.add(creator);
        synchronized (LOCK) {
            if (isUnique) {
                for (Conv conv : conversations.values()) {
                    if (!conv.isTransient && new LinkedHashSet<String>(conv.members).equals(memberSet)) {
                        return conv;
                    }
                }
            }
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            Conv conv = new Conv(id, name, isTransient, nextTimestamp());
            conv.members.addAll(memberSet);
            if (attributes != null) {
                conv.attributes.putAll(attributes);
            }
            conversations.put(id, conv);
            return conv;
        }
    }

    static void join(Conv conv, String clientId) {
        synchronized (LOCK) {
            if (!conv.members.contains(clientId)) {
                conv.members.add(clientId);
            }
        }
    }

    static List<String> members(Conv conv) {
        synchronized (LOCK) {
            return new ArrayList<String>(conv.members);
        }
    }

    /**
     * Stamps the message (id, sender, conversation, time, status) and adds a copy to the history.
     * Returns the clients, other than the sender, that are open members and so receive it.
     */
    static List<AVIMClient> send(Conv conv, AVIMClient sender, AVIMMessage message) throws AVIMException {
        synchronized (LOCK) {
            checkOpen(sender);
            if (!conv.isTransient && !conv.members.contains(sender.getClientId())) {
                throw new AVIMException(sender.getClientId() + " is not a member of conversation " + conv.id);
            }
            message.setConversationId(conv.id);
            message.setFrom(sender.getClientId());
            message.setMessageId(UUID.randomUUID().toString().replace("-", ""));
            message.setTimestamp(nextTimestamp());
            message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
            message.setMessageIOType(AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut);
            conv.history.add(message.copy());
            List<AVIMClient> receivers = new ArrayList<AVIMClient>();
            for (String member : conv.members) {
                AVIMClient client = clients.get(member);
                if (client != null && client != sender && client.isOpen()) {
                    receivers.add(client);
                }
            }
            return receivers;
        }
    }

    /**
     * The newest `limit` messages older than the given one (by id, or by timestamp when the id is
     * not in the history), oldest first, as copies seen by the reader.
     */
    static List<AVIMMessage> history(Conv conv, String reader, String beforeId, long beforeTimestamp, int limit) {
        synchronized (LOCK) {
            int end = -1;
            if (beforeId != null) {
                for (int i = 0; i < conv.history.size(); i++) {
                    if (beforeId.equals(conv.history.get(i).getMessageId())) {
                        end = i;
                        break;
                    }
                }
            }
            if (end < 0) {
                end = 0;
                while (end < conv.history.size() && conv.history.get(end).getTimestamp() < beforeTimestamp) {
                    end++;
                }
            }
            int start = Math.max(0, end - Math.max(1, limit));
            List<AVIMMessage> result = new ArrayList<AVIMMessage>();
            for (int i = start; i < end; i++) {
                result.add(readerCopy(conv.history.get(i), reader));
            }
            return result;
        }
    }

    static AVIMMessage readerCopy(AVIMMessage message, String reader) {
        AVIMMessage copy = message.copy();
        copy.setMessageIOType(reader.equals(message.getFrom())
                ? AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut
                : AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeIn);
        return copy;
    }

    /**
     * The conversations the client belongs to that match the conditions, most recently active first.
     * A null member set means no condition on members.
     */
    static List<Conv> query(String clientId, Set<String> exactMembers, Map<String, Object> equalTo, int limit) {
        List<Conv> result = new ArrayList<Conv>();
        synchronized (LOCK) {
            for (Conv conv : conversations.values()) {
                if (!conv.members.contains(clientId)) {
                    continue;
                }
                if (exactMembers != null && !new LinkedHashSet<String>(conv.members).equals(exactMembers)) {
                    continue;
                }
                boolean matches = true;
                for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                    if (!valueEquals(field(conv, condition.getKey()), condition.getValue())) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    result.add(conv);
                }
            }
            Collections.sort(result, new Comparator<Conv>() {
                @Override
                public int compare(Conv lhs, Conv rhs) {
                    long l = lhs.lastActivity();
                    long r = rhs.lastActivity();
                    return r > l ? 1 : r < l ? -1 : 0;
                }
            });
        }
        return result.size() > limit ? new ArrayList<Conv>(result.subList(0, Math.max(0, limit))) : result;
    }

    /** "name" is the conversation's name; any other key (with or without "attr.") an attribute. */
    private static Object field(Conv conv, String key) {
        if ("name".equals(key)) {
            return conv.name;
        }
        if (key.startsWith("attr.")) {
            key = key.substring("attr.".length());
        }
        return conv.attributes.get(key);
    }

    private static boolean valueEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
