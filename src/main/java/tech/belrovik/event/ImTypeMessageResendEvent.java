/*
 * Holds one message in a public mutable field, null until assigned.
 */
package tech.belrovik.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class ImTypeMessageResendEvent {
    public AVIMMessage message;
}
