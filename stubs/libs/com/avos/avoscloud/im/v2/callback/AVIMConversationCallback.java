/*
 * Stand-in for LeanCloud IM's AVIMConversationCallback. The in-process chat server (see
 * ImServer) calls done on the main thread, with e == null on success.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
