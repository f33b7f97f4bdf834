/*
 * Receives every typed instant message, drops repeats and conversations the current user is not
 * in, then records the conversation's latest message, tells in-app listeners over EventBus and,
 * when allowed, posts a system notification. onMessage drives the flow: dedupe, membership check,
 * optional vibration, a database write for conversations not named with a leading Sales-, a
 * broadcast, then send. send passes on whether the app is in the background. A static
 * sendNotification offers a separate log-notification path that uses none of the instance state.
 */
package tech.belrovik.shuangkuai;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import tech.belrovik.event.ImTypeMessageEvent;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.Constants;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationBroadcastReceiver;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.SKApplication;

/**
 * Registered once in BelrovikSKApplication for every AVIMTypedMessage. Duplicate and
 * notification-id state lives in fields, so one instance has to see all messages for that state to
 * hold.
 */
public class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

    private Context context;

    public MessageHandler(Context context) {

        this.context = context;
    }

    /**
     * Id of the last handled message. Each handled message overwrites it, so only a repeat of the
     * immediately preceding id is dropped.
     */
    private String lastMessageId;
    /**
     * Base for per-conversation notification ids: the first conversation notified gets 4444, the
     * second 4445, and so on.
     */
    public static final int DEFAULT_ID = 4444;

    /**
     * Maps a conversation id to its notification id. Entries are never removed, so a conversation
     * keeps the same id for this handler's lifetime.
     */
    private HashMap<String, Integer> map = new HashMap<>();

    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {

        System.out.println("收到新的消息");

        SQLiteDatabase db = null;
                System.out.println("From:" + message.getFrom() + ",ConversationId:" + conversation.getConversationId());
        // Drops repeats of the last message. Nothing is handled while SKApplication reports no
        // home activity, so messages arriving then are neither stored nor notified.
        if (message.getMessageId().equals(lastMessageId) || SKApplication.getHomeActivity() == null) {
            return;
        }
        System.out.println("房间成员:" + conversation.getMembers() + "|||" + conversation.getMembers().contains(BelrovikSKApplication.user.getRtcKey()));
        // Only conversations that contain the current user's rtc key are handled.
        // BelrovikSKApplication.user must be set by the time this is reached.
        if (conversation.getMembers().contains(BelrovikSKApplication.user.getRtcKey())) {
            // Recorded only after the membership check, so a message from a conversation without
            // the user does not change deduplication.
            lastMessageId = message.getMessageId();

            if (FunctionUtil.getBoolean(context, "IsPush")) {
                vibrator();
            }
            try {
                String clientID = AVImClientManager.getInstance().getClientId();
                System.out.println("clientID:" + clientID + ",equal:" + client.getClientId().equals(clientID));
                // 非 Sales- 会话才记录最后一条消息
                if (conversation.getName().indexOf("Sales-") != 0) {
                    // Deleting and then inserting keeps one Chat_Last_Message row per
                    // conversation. Each step has its own catch, so a failed delete still lets the
                    // insert run. Conversations whose name starts with Sales- skip this block and
                    // writeMessage entirely.
                    db = DBUtil.getInstance(context).getWritableDatabase();
                    try {
                        db.delete("Chat_Last_Message", "conversation_id=?", new String[]{conversation.getConversationId()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ContentValues valus = new ContentValues();
                        valus.put("conversation_id", conversation.getConversationId());
                        valus.put("message_id", message.getMessageId());
                        valus.put("name", conversation.getName());
                        valus.put("members", conversation.getMembers().toString());
                        // Stored in whole seconds, for example 1234567 ms becomes 1234.
                        valus.put("date", message.getTimestamp() / 1000);
                        db.insert("Chat_Last_Message", null, valus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FunctionUtil.writeMessage(message, conversation);
                }

                FunctionUtil.broadcast(context);
                // Background state becomes is2Home, which is carried into the notification intent.
                if (FunctionUtil.isBackground(context)) {
                    send(message, conversation, clientID, true);
                } else {
                    send(message, conversation, clientID, false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // An IllegalStateException raised while storing or dispatching closes the client
                // with no callback.
                client.close(null);
            } finally {
                try {
                    // db stays null when the Sales- branch was skipped. Any failure here,
                    // including that case, is caught and printed, so it never escapes onMessage.
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void vibrator() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 震动两百毫秒
        vibrator.vibrate(200l);
    }

    private void send(AVIMTypedMessage message, AVIMConversation conversation, String clientID, boolean is2Home) {

        // Messages whose sender is this client's own id raise no event and no notification.
        if (!message.getFrom().equals(clientID)) {
            sendEvent(message, conversation);

            // The event is always posted for other senders. A notification also needs
            // NotificationUtils to allow this conversation and the IsPush preference to be on.
            if (NotificationUtils.isShowNotification(conversation.getConversationId())) {
                // 是否允许发送通知
                if (FunctionUtil.getBoolean(context, "IsPush")) {
                    sendNotification(message, conversation, is2Home);
                }
            }
        }


    }

    private void sendEvent(AVIMTypedMessage message, AVIMConversation conversation) {
        ImTypeMessageEvent event = new ImTypeMessageEvent();
        event.message = message;
        event.conversation = conversation;
        EventBus.getDefault().post(event);
    }

    private void sendNotification(AVIMTypedMessage message, AVIMConversation conversation, boolean is2Home) {
        String notificationContent = "";
        // Only text messages show their text; every other type shows the unsupported-type string.
        if (message instanceof AVIMTextMessage) {
            notificationContent = ((AVIMTextMessage) message).getText();
        } else {
            notificationContent = context.getString(R.string.unspport_message_type);
        }
        String conv = conversation.getConversationId();
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.putExtra(Constants.CONVERSATION_ID, conv);
        String name = conversation.getName();
        // A leading Sales- is stripped from the title, so Sales-abc is shown as abc.
        if (name.indexOf("Sales-") == 0) {

            name = name.substring("Sales-".length(), name.length());

        }
        intent.putExtra("name", name);

        intent.putExtra("is2Home", is2Home);
        // The conversation id travels under both Constants.CONVERSATION_ID and conv.
        intent.putExtra("conv", conv);

        int id = DEFAULT_ID;
        // 判断是否存在
        if (map.containsKey(conv)) {
            // An existing conversation reuses its id. Otherwise the id is the base plus the map's
            // current size, so with two conversations already stored a third gets 4446.
            id = map.get(conv);
        } else {
            id = id + map.size();
            map.put(conv, id);
        }
        intent.putExtra("intent", id);
        intent.putExtra(Constants.MEMBER_ID, message.getFrom());
        NotificationUtils.showNotification(context, name, notificationContent, null, intent);
    }

    /**
     * Builds a notification titled 日志 that carries id and from extras. It uses no per-conversation
     * id and never touches the instance map.
     */
    public static void sendNotification(Context ctx, String from, String id, String content) {
        Intent intent = new Intent(ctx, NotificationBroadcastReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        NotificationUtils.showNotification(ctx, "日志", content, null, intent);
    }
}
