/*
 * Stand-in for LeanCloud IM's AVIMMessagesQueryCallback. The in-process chat server (see
 * ImServer) calls done on the main thread, with e == null on success.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {

    public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
