/*
 * Pairs a typed message with its conversation in two public fields, both null until set.
 */
package tech.belrovik.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class ImTypeMessageEvent {
    public AVIMTypedMessage message;

    public AVIMConversation conversation;
}
