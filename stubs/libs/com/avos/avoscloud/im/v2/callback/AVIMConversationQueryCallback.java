/*
 * Stand-in for LeanCloud IM's AVIMConversationQueryCallback. The in-process chat server (see
 * ImServer) calls done on the main thread, with e == null on success.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMConversationQueryCallback {

    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
