/*
 * Stand-in for LeanCloud IM's AVIMClientEventHandler. The in-process chat server has no connection
 * that can pause, resume or be taken over, so these events never fire.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
