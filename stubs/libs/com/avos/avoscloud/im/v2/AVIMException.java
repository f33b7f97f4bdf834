/*
 * Stand-in for LeanCloud IM's AVIMException: the error the in-process chat server hands to callbacks.
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    public AVIMException(String message) {
        super(message);
    }
}
