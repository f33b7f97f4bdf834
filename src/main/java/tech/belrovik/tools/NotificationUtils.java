package tech.belrovik.tools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Local notifications for chat messages and schedule reminders.
 * <p>
 * Tags are the ids (conversation ids, the client id) that are on screen right now: no notification
 * is shown for a tagged conversation.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "sk_message";
    private static final String CHANNEL_NAME = "消息通知";

    private static final List<String> notificationTagList = new ArrayList<String>();

    /**
     * 记下正在显示的会话，不再为它弹通知
     */
    public static void addTag(String tag) {
        synchronized (notificationTagList) {
            if (tag != null && !notificationTagList.contains(tag)) {
                notificationTagList.add(tag);
            }
        }
    }

    /**
     * 清除所有记下的会话
     */
    public static void clearTags() {
        synchronized (notificationTagList) {
            notificationTagList.clear();
        }
    }

    /**
     * 该会话没有打开时才显示通知
     */
    public static boolean isShowNotification(String tag) {
        synchronized (notificationTagList) {
            return !notificationTagList.contains(tag);
        }
    }

    /**
     * Shows a notification whose tap sends intent as a broadcast (to NotificationBroadcastReceiver).
     * <p>
     * The notification id is the int extra "intent" when present (one slot per conversation, as
     * MessageHandler assigns), else it is derived from the title and content. A null sound uses the
     * default sound; otherwise sound is the Uri of the sound to play.
     */
    public static void showNotification(Context context, String title, String content, String sound, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = intent.hasExtra("intent") ? intent.getIntExtra("intent", 0)
                : (String.valueOf(title) + String.valueOf(content)).hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, pendingFlags());

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = sound == null ? CHANNEL_ID : CHANNEL_ID + "_" + sound.hashCode();
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != null) {
                channel.setSound(Uri.parse(sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (sound == null) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setSound(Uri.parse(sound));
        }
        manager.notify(id, builder.build());
    }

    /**
     * Sets an alarm that sends intent as a broadcast (to receiver.NotificationReceiver) at
     * triggerAtMillis (ms since 1970). A time already past sets nothing. Each "id" extra (the
     * schedule id) has its own alarm; setting it again replaces the earlier one.
     */
    public static void setAlarm(Context context, long triggerAtMillis, Intent intent) {
        if (triggerAtMillis <= System.currentTimeMillis()) {
            return;
        }
        String id = intent.getStringExtra("id");
        int requestCode = id == null ? 0 : id.hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    private static int pendingFlags() {
        // Android 12 requires the mutability flag; the intents are never filled in later.
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
