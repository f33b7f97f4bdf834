/*
 * Stand-in for LeanCloud IM's AVIMClientCallback. The in-process chat server (see
 * ImServer) calls done on the main thread, with e == null on success.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {

    public abstract void done(AVIMClient client, AVIMException e);
}
