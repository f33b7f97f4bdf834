/*
 * Stand-in for LeanCloud IM's AVIMMessageManager: keeps the registered message handlers, to which
 * the in-process chat server delivers each message sent to a conversation.
 */
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {

    private static final List<Class<? extends AVIMMessage>> classes = new ArrayList<Class<? extends AVIMMessage>>();
    private static final List<AVIMTypedMessageHandler<?>> handlers = new ArrayList<AVIMTypedMessageHandler<?>>();

    private AVIMMessageManager() {
    }

    /**
     * The handler receives every typed message that is an instance of the given class.
     */
    public static void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMTypedMessageHandler<?> handler) {
        synchronized (ImServer.LOCK) {
            for (int i = 0; i < handlers.size(); i++) {
                if (handlers.get(i) == handler && classes.get(i) == clazz) {
                    return;
                }
            }
            classes.add(clazz);
            handlers.add(handler);
        }
    }

    /**
     * Hands the message to each matching handler; runs on the main thread.
     */
    @SuppressWarnings("unchecked")
    static void deliver(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (!(message instanceof AVIMTypedMessage)) {
            return;
        }
        List<AVIMTypedMessageHandler<AVIMTypedMessage>> matching = new ArrayList<AVIMTypedMessageHandler<AVIMTypedMessage>>();
        synchronized (ImServer.LOCK) {
            for (int i = 0; i < handlers.size(); i++) {
                if (classes.get(i).isInstance(message)) {
                    matching.add((AVIMTypedMessageHandler<AVIMTypedMessage>) handlers.get(i));
                }
            }
        }
        for (AVIMTypedMessageHandler<AVIMTypedMessage> handler : matching) {
            handler.onMessage((AVIMTypedMessage) message, conversation, client);
        }
    }
}
