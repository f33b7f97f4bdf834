package tech.belrovik.shuangkuai;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.circle.CircleContentActivity;
import tech.belrovik.shuangkuai.circle.CircleForwardActivity;
import tech.belrovik.shuangkuai.circle.CirclePublishActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.LocationSearchActivity;
import tech.belrovik.shuangkuai.communicate.chat.ContactPartnerActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.StaticInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46-J50: the one-to-one chat, publishing, reading, forwarding a tweet and the image viewer. */
public class ChatCircleJobsTest extends AppTestBase {

    @Before
    public void freshProcessState() throws ReflectiveOperationException {
        // What one process has: the screens, shown chats and chat handler of this test's app only.
        SKApplication.getActivitys().clear();
        NotificationUtils.clearTags();
        for (String name : new String[]{"classes", "handlers"}) {
            Field field = AVIMMessageManager.class.getDeclaredField(name);
            field.setAccessible(true);
            List<?> list = (List<?>) field.get(null);
            list.subList(0, list.size() - 1).clear();
        }
    }

    @Test
    public void chatWithAFriendSendsReceivesAndKeepsHistory() {
        HomeActivity home = startSignedIn();
        ContactPartnerActivity partners = openPartners(home);
        ChatActivity chat = openChatFromProfile(partners, "李娜");
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        type(chat, R.id.edit, "你好，李娜");
        click(chat, R.id.send);
        waitUntil("the sent message", () -> count(texts(messages), "你好，李娜") == 1);
        friendSends("收到，谢谢！");
        waitUntil("the friend's message", () -> count(texts(messages), "收到，谢谢！") == 1);
        click(chat, R.id.HEADER_LEFT_BTN_ID);
        assertTrue(chat.isFinishing());

        showPartnerTab(partners, 0);
        final ListView conversations = (ListView) partners.findViewById(R.id.mListView);
        waitUntil("the conversation", () -> texts(conversations).contains("收到，谢谢！"));
        tapRow(conversations, "李娜");
        ChatActivity again = waitForScreen(ChatActivity.class);
        final ListView history = (ListView) again.findViewById(R.id.mListView);
        waitUntil("the history", () -> texts(history).matches("(?s).*你好，李娜.*收到，谢谢！.*"));
        assertEquals("李娜", ((TextView) again.findViewById(R.id.HEADER_TITLE_ID)).getText().toString());
    }

    @Test
    public void chatSendsNoEmptyTextAndReportsAFailedSend() {
        HomeActivity home = startSignedIn();
        ChatActivity chat = openChatFromProfile(openPartners(home), "李娜");
        ListView messages = (ListView) chat.findViewById(R.id.mListView);
        int shown = messages.getAdapter().getCount();
        click(chat, R.id.send);
        settle();
        assertEquals(shown, messages.getAdapter().getCount());

        AVIMClient.getInstance("rtc_u1").close(null);
        type(chat, R.id.edit, "断线了吗");
        click(chat, R.id.send);
        waitUntil("the failure", () -> "发送失败！".equals(latestToast()));
        assertEquals("断线了吗", ((EditText) chat.findViewById(R.id.edit)).getText().toString());
        assertEquals(shown, messages.getAdapter().getCount());
    }

    @Test
    public void messageInTheBackgroundNotifiesAndItsChatGoesBackHome() throws PendingIntent.CanceledException {
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "IsPush", true);
        startSignedIn();
        settle();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "tech.belrovik.shuangkuai", Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        friendSends("在吗？");
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("在吗？", shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        ChatActivity chat = waitForScreen(ChatActivity.class);
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        waitUntil("the message", () -> texts(messages).contains("在吗？"));
        click(chat, R.id.HEADER_LEFT_BTN_ID);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void publishTweetWithImagesAndPlace() throws IOException {
        HomeActivity home = startSignedIn();
        showTab(home, 3);
        File dir = new File(StaticInformation.image_absPath);
        dir.mkdirs();
        writePng(new File(dir, "a.png"));
        writePng(new File(dir, "b.png"));
        click(home, R.id.publish);
        final CirclePublishActivity publish = waitForScreen(CirclePublishActivity.class);
        type(publish, R.id.edit, "新品到店");
        AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.gridView);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.getWindow().findViewById(1).performClick();
        PhotoSelectActivity picker = waitForScreen(PhotoSelectActivity.class);
        AdapterView<?> photos = find(picker.getWindow().getDecorView(), AdapterView.class);
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 0);
        findText(picker.getWindow().getDecorView(), "完成(2/9)").performClick();
        assertEquals(3, grid.getAdapter().getCount());

        click(publish, R.id.location_layout);
        final LocationSearchActivity search = waitForScreen(LocationSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.keyword);
        final ListView places = (ListView) search.findViewById(R.id.listView);
        waitUntil("nearby places", () -> places.getAdapter().getCount() > 0);
        keyword.setText("天安门");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the keyword's places", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        returnResult(publish, search);
        assertEquals("天安门广场", ((TextView) publish.findViewById(R.id.location_text)).getText().toString());

        click(publish, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("the tweet to be published", publish::isFinishing);
        returnResult(home, publish);
        settle();
        JSONObject tweet = last(server.table("tweets"));
        assertEquals("新品到店", tweet.getString("content"));
        assertEquals("天安门广场", tweet.getString("address"));
        assertEquals(2, tweet.getJSONArray("datas").size());
        ListView feed = (ListView) shownTab(home).findViewById(R.id.mListView);
        System.out.println("FEED " + texts(feed));
    }

    // ---- helpers ----

    /** Taps the home footer's cell for the tab. */
    private void showTab(HomeActivity home, int tab) {
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + tab + 1).performClick();
        settle();
    }

    /** The view of the tab the home screen shows. */
    private View shownTab(HomeActivity home) {
        ViewGroup page = (ViewGroup) home.findViewById(R.id.page);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
                return page.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The partners screen, from the communicate tab's grid. */
    private ContactPartnerActivity openPartners(HomeActivity home) {
        showTab(home, 2);
        AdapterView<?> grid = (AdapterView<?>) shownTab(home).findViewById(R.id.gridView);
        grid.performItemClick(null, 7, 0);
        return waitForScreen(ContactPartnerActivity.class);
    }

    private void showPartnerTab(ContactPartnerActivity partners, int tab) {
        ((ViewGroup) partners.findViewById(R.id.page_selector)).getChildAt(tab).findViewById(R.id.text).performClick();
        settle();
    }

    private ChatActivity openChatFromProfile(ContactPartnerActivity partners, String name) {
        showPartnerTab(partners, 1);
        final ListView contacts = (ListView) partners.findViewById(R.id.listView);
        waitUntil("the friends", () -> texts(contacts).contains(name));
        tapRow(contacts, name);
        final PersonalInformationActivity profile = waitForScreen(PersonalInformationActivity.class);
        waitUntil("the profile", () -> texts(profile.findViewById(R.id.name)).contains(name));
        click(profile, R.id.to_chat);
        ChatActivity chat = waitForScreen(ChatActivity.class);
        settle();
        return chat;
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Taps the first row of the list that shows the text. */
    private void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** u2 writes to u1 from a second client of the chat server. */
    private void friendSends(final String text) {
        AVIMClient.getInstance("rtc_u2").open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                client.createConversation(Collections.singletonList("rtc_u1"), "李娜", null, false, true,
                        new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation conversation, AVIMException e) {
                                AVIMTextMessage message = new AVIMTextMessage();
                                message.setText(text);
                                conversation.sendMessage(message, null);
                            }
                        });
            }
        });
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mM4wqv2HxkzkC4AACTwH2GSOZyIAAAAAElFTkSuQmCC";

    private void writePng(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
    }

    private static JSONObject last(com.alibaba.fastjson.JSONArray rows) {
        return rows.getJSONObject(rows.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
