/*
 * Stand-in for LeanCloud IM's AVIMTypedMessageHandler: receives the typed messages that the
 * in-process chat server delivers (see AVIMMessageManager).
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {

    /**
     * Called on the main thread for each message sent to a conversation that client belongs to.
     */
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
