/*
 * Stand-in for LeanCloud IM's AVIMConversationCreatedCallback. The in-process chat server (see
 * ImServer) calls done on the main thread, with e == null on success.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCreatedCallback {

    public abstract void done(AVIMConversation conversation, AVIMException e);
}
