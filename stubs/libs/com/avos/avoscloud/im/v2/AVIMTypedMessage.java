/*
 * Stand-in for LeanCloud IM's AVIMTypedMessage: the base of the typed messages (text and others)
 * that the in-process chat server stores and delivers.
 */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {

    public AVIMTypedMessage() {
    }
}
