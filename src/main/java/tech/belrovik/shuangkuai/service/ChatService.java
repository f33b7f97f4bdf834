/*
 * Keeps the logged-in user's instant-messaging client connected while the service runs. On
 * creation a thread registers a client event handler and makes the first connect call. Each start
 * command closes and reopens the client, then sets an alarm through FunctionUtil. connect returns
 * at once while isStop is set, calls FunctionUtil.toLogin when there is no user, and otherwise
 * opens the client with the user's key and adds the client id as a notification tag.
 */
package tech.belrovik.shuangkuai.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.List;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.SKApplication;

public class ChatService extends Service {
    public static final String ACTION = "tech.belrovik.service.ChatService";

    private AVIMConversation squareConversation;

    /**
     * onStartCommand clears it, and a forced-offline event or onDestroy sets it; connect checks it
     * first.
     */
    private boolean isStop;

    /**
     * Started once from onCreate. An exception while setting up is only logged, and the service
     * keeps running without the handler.
     */
    private Thread t1 = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Pause and resume events reopen the client with the same key; a forced-offline
                // event stops further reopening.
                AVIMClient.setClientEventHandler(new AVIMClientEventHandler() {
                    /**
                     * 连接暂停回调方法
                     * @param avimClient
                     */
                    @Override
                    public void onConnectionPaused(AVIMClient avimClient) {
                        connect();
                    }


                    /**
                     * 回到Online状态时的回调方法
                     * @param avimClient
                     */
                    @Override
                    public void onConnectionResume(AVIMClient avimClient) {
                        connect();
                    }

                    /**
                     * 强制下线回调方法
                     * @param avimClient
                     * @param i
                     */
                    @Override
                    public void onClientOffline(AVIMClient avimClient, int i) {
                        isStop = true;
                    }
                });
                connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        t1.start();
    }

    @Override
    public void onDestroy() {
        isStop = true;
        // Clearing the static handler stops pause and resume events from reaching this destroyed
        // service.
        AVIMClient.setClientEventHandler(null);
        super.onDestroy();
    }


    /**
     * Only sets the interrupt flag of a non-null thread; interrupting a thread that has already
     * finished has no effect.
     */
    public synchronized void stop(Thread thread){
        if (thread != null){
            Thread moribund = thread;
            try{
                moribund.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void connect(){
        if (isStop){
            return;
        }
        // With no user, SKApplication's current activity is passed to toLogin and no client is
        // opened.
        if (BelrovikSKApplication.user == null){
            FunctionUtil.toLogin(SKApplication.getUseableActivity());
        }else{
            // Opens through AVImClientManager with the user's key. A failed open is not retried
            // here; only a later event or start command tries again.
            AVImClientManager.getInstance().open(BelrovikSKApplication.user.getRtcKey(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e == null){
                        NotificationUtils.addTag(avimClient.getClientId());
                    }
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Closing and then reopening inside the close callback forces a fresh connection on every
        // start command. A null user throws here and is only logged. A start after a forced offline
        // lets the events reopen the client again.
        isStop = false;
        try{
            // 关闭连接后重连触发
            AVIMClient.getInstance(BelrovikSKApplication.user.getRtcKey()).close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    // 重连
                    AVIMClient.getInstance(BelrovikSKApplication.user.getRtcKey()).open(new AVIMClientCallback() {
                        @Override
                        public void done(AVIMClient avimClient, AVIMException e) {
                            // A failed reopen falls back to connect, which checks isStop and the
                            // user first.
                            if (e == null){
                                NotificationUtils.addTag(avimClient.getClientId());
                            }else{
                                connect();
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Kept in its own try so that a failure in the reconnect above, such as a null user, does
        // not skip setting the alarm.
        try{
            FunctionUtil.setAlarm(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void joinSquare(){
        // Messages are fetched only after a successful join; a failed join does nothing.
        squareConversation.join(new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null){
                    fetchMessages();
                }
            }
        });
    }

    private void fetchMessages(){
        squareConversation.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {

            }
        });

        // The conversation id is tagged right after the query is sent, not after its result, and
        // the query callback ignores the messages it gets.
        NotificationUtils.addTag(squareConversation.getConversationId());
    }
}
