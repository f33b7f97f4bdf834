package tech.belrovik.tools;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

/**
 * Keeps the chat client of the signed-in user once it has been opened. getClient is null and
 * getClientId throws until an open succeeds, and again after close.
 */
public class AVImClientManager {

    private static AVImClientManager imClientManager;

    private AVIMClient avimClient;
    private String clientId;

    private AVImClientManager() {
    }

    public synchronized static AVImClientManager getInstance() {
        if (null == imClientManager) {
            imClientManager = new AVImClientManager();
        }
        return imClientManager;
    }

    /**
     * Opens the client for clientId (the user's rtc key). It is kept only when the open succeeds;
     * callback is then called with the outcome either way.
     */
    public void open(final String clientId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(clientId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    synchronized (AVImClientManager.this) {
                        avimClient = client;
                        AVImClientManager.this.clientId = clientId;
                    }
                }
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    /**
     * 关闭并忘记当前客户端（退出登录时）
     */
    public synchronized void close() {
        if (avimClient != null) {
            avimClient.close(null);
        }
        avimClient = null;
        clientId = null;
    }

    /**
     * 已打开的客户端，未打开时为 null
     */
    public synchronized AVIMClient getClient() {
        return avimClient;
    }

    /**
     * 已打开的客户端的 id
     *
     * @throws IllegalStateException 客户端还没有打开
     */
    public synchronized String getClientId() {
        if (clientId == null) {
            throw new IllegalStateException("Please call AVImClientManager.open first");
        }
        return clientId;
    }
}
