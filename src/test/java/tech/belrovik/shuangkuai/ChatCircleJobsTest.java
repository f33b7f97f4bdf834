/*
 * Robolectric tests that drive the app's chat, tweet circle, place search and image viewer screens
 * as a user would, then check what the screens show and what the test server's tables hold. Most
 * tests begin with startSignedIn, which yields the home screen. Helpers walk from there:
 * openPartners and openChatFromProfile lead to a chat, and openCircle leads to the feed. Some
 * tests first change server data, such as the u2 messages sent by messageFromU2 or rows added
 * through liveTable, before signing in. Each assertion waits for asynchronous loading with
 * waitUntil, or for quiet() to let pending work settle.
 */
package tech.belrovik.shuangkuai;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.regex.Pattern;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import de.greenrobot.event.EventBus;
import tech.belrovik.TouchView.TouchImageView;
import tech.belrovik.TouchView.UrlTouchImageView;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.circle.CircleContentActivity;
import tech.belrovik.shuangkuai.circle.CircleForwardActivity;
import tech.belrovik.shuangkuai.circle.CirclePublishActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.LocationSearchActivity;
import tech.belrovik.shuangkuai.communicate.chat.ContactPartnerActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.view.AbPullToRefreshView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-to-one chat, publishing, reading, forwarding a tweet and the image viewer. */
public class ChatCircleJobsTest extends AppTestBase {

    /** Where u1's tweet 1002 was written; a repost of it shows its text too, but not this. */
    private static final String OWN_TWEET_PLACE = "上海市浦东新区世纪大道100号";

    @Test
    public void chatWithAFriendSendsReceivesAndKeepsHistory() {
        // Every chat step below runs from this signed-in home screen, which the partners screen is
        // reached from.
        HomeActivity home = startSignedIn();
        ContactPartnerActivity partners = openPartners(home);
        ChatActivity chat = openChatFromProfile(partners, "李娜");
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        type(chat, R.id.edit, "你好，李娜");
        click(chat, R.id.send);
        // count counts every occurrence, so requiring exactly one also proves the sent message is
        // not listed twice.
        waitUntil("the sent message", () -> count(texts(messages), "你好，李娜") == 1);
        messageFromU2("李娜", true, "收到，谢谢！");
        waitUntil("the friend's message", () -> count(texts(messages), "收到，谢谢！") == 1);
        // The Java literal holds a real backslash followed by "new", so the later check only
        // matches if the text shows with that backslash as typed, not with "\n" turned into a line
        // break.
        type(chat, R.id.edit, "文件在D:\\new里");
        click(chat, R.id.send);
        waitUntil("the second message", () -> count(texts(messages), "文件在D:\\new里") == 1);
        // The header's left button closes the chat; Robolectric does not then run the remaining
        // lifecycle, so the test calls pause, stop and destroy itself before checking the EventBus
        // registration.
        click(chat, R.id.HEADER_LEFT_BTN_ID);
        assertTrue(chat.isFinishing());
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(chat);
        system.callActivityOnStop(chat);
        system.callActivityOnDestroy(chat);
        assertFalse(EventBus.getDefault().isRegistered(chat));   // a closed chat gets no more events

        final ListView conversations = (ListView) partners.findViewById(R.id.mListView);
        // The waitUntil label names the "new_message" refresh: after the chat closes, the partners
        // screen's conversation list reloads and should hold the one conversation with 李娜.
        waitUntil("the \"new_message\" refresh", () -> conversations.getAdapter().getCount() == 1);
        showPartnerTab(partners, 0);
        assertTrue(texts(conversations).contains("文件在D:\\new里"));
        // Tapping the conversation row opens a new ChatActivity, which must load the earlier
        // messages from history rather than from the closed one.
        tapRow(conversations, rowWith(conversations, "李娜"));
        ChatActivity again = waitForScreen(ChatActivity.class);
        final ListView history = (ListView) again.findViewById(R.id.mListView);
        // (?s) lets "." cross line breaks, so the pattern checks that the sent message comes
        // before the reply anywhere in the list text.
        waitUntil("the history", () -> texts(history).matches("(?s).*你好，李娜.*收到，谢谢！.*"));
        assertEquals("李娜", text(again, R.id.HEADER_TITLE_ID));
    }

    @Test
    public void chatLoadsOlderHistoryAgainAfterAFailedTry() {
        // i runs from 0 to 50 inclusive, so 51 messages exist before sign-in; the chat first shows
        // 50, leaving 消息0 to be loaded by scrolling up.
        for (int i = 0; i <= 50; i++) {
            messageFromU2("李娜", true, "消息" + i);
        }
        HomeActivity home = startSignedIn();
        ChatActivity chat = openChatFromProfile(openPartners(home), "李娜");
        ListView messages = (ListView) chat.findViewById(R.id.mListView);
        waitUntil("the latest fifty", () -> messages.getCount() == 50);
        // Scrolled to the top while the client is closed, the older message fails to load; scrolled up again, it loads.
        AVIMClient.getInstance("rtc_u1").close(null);
        messages.setSelection(0);
        quiet();
        AVIMClient.getInstance("rtc_u1").open(null);
        // Selecting the bottom row first means the next selection of row 0 is a fresh scroll to
        // the top, which asks again, this time with the client open.
        messages.setSelection(49);
        quiet();
        messages.setSelection(0);
        waitUntil("the oldest message", () -> messages.getCount() == 51);
    }

    @Test
    public void chatSendsNoEmptyTextAndReportsAFailedSend() {
        HomeActivity home = startSignedIn();
        ChatActivity chat = openChatFromProfile(openPartners(home), "李娜");
        ListView messages = (ListView) chat.findViewById(R.id.mListView);
        // The row count before any send; neither the empty send nor the failed send may change it.
        int shown = messages.getAdapter().getCount();
        click(chat, R.id.send);
        quiet();
        assertEquals(shown, messages.getAdapter().getCount());

        // Closing u1's client makes the next send fail; the typed text must then stay in the box
        // so the user can resend it.
        AVIMClient.getInstance("rtc_u1").close(null);
        type(chat, R.id.edit, "断线了吗");
        click(chat, R.id.send);
        waitForToast("发送失败！");
        assertEquals("断线了吗", text(chat, R.id.edit));
        assertEquals(shown, messages.getAdapter().getCount());
    }

    @Test
    public void messageInTheBackgroundNotifiesAndItsChatGoesBackHome() throws PendingIntent.CanceledException {
        // Turns on the stored "IsPush" setting before sign-in, since this test expects a
        // notification.
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "IsPush", true);
        startSignedIn();
        quiet();
        // The only process reported is this app's own, marked IMPORTANCE_CACHED, so the app
        // appears to be in the background when the message arrives.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "tech.belrovik.shuangkuai", Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        messageFromU2("李娜", true, "在吗？");
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("在吗？", shadowOf(notification).getContentText().toString());

        // Sending the notification's content intent stands for the user tapping the notification.
        notification.contentIntent.send();
        ChatActivity chat = waitForScreen(ChatActivity.class);
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        waitUntil("the message", () -> texts(messages).contains("在吗？"));
        // A chat opened from a notification has no home screen beneath it, so the left button must
        // lead to HomeActivity instead of only finishing.
        click(chat, R.id.HEADER_LEFT_BTN_ID);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void publishTweetWithImagesAndPlace() throws IOException {
        HomeActivity home = startSignedIn();
        tab(home, 3);
        // The two 4×4 PNGs written to the app's image folder are the photos the picker will list.
        File dir = new File(StaticInformation.image_absPath);
        dir.mkdirs();
        writePng(new File(dir, "a.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        writePng(new File(dir, "b.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        click(home, R.id.publish);
        final CirclePublishActivity publish = waitForScreen(CirclePublishActivity.class);
        type(publish, R.id.edit, "新品到店");
        AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.gridView);
        // The grid's last cell is the add button; it opens a menu dialog, whose view with id 1 is
        // tapped to reach the photo picker.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.getWindow().findViewById(1).performClick();
        PhotoSelectActivity picker = waitForScreen(PhotoSelectActivity.class);
        AdapterView<?> photos = shownViews(picker.getWindow().getDecorView(), AdapterView.class).get(0);
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 0);
        // The picker's confirm label counts the choices against a limit of 9, so after two taps it
        // reads "完成(2/9)".
        tapText(picker, "完成(2/9)");
        // Three cells: the two chosen images plus the add button, which stays last.
        assertEquals(3, grid.getAdapter().getCount());

        click(publish, R.id.location_layout);
        final LocationSearchActivity search = waitForScreen(LocationSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.keyword);
        final ListView places = (ListView) search.findViewById(R.id.listView);
        // Nearby places load before any keyword; the search for 天安门 must then replace them with
        // its one match.
        waitUntil("nearby places", () -> places.getAdapter().getCount() > 0);
        keyword.setText("天安门");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the keyword's places", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        // returnResult passes the picked place back to the publish screen as its activity result.
        returnResult(publish, search);
        assertEquals("天安门广场", text(publish, R.id.location_text));

        click(publish, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("the tweet to be published", publish::isFinishing);
        returnResult(home, publish);
        // The newest row in the server's tweets table is the one just published, with its text,
        // place and two image entries.
        JSONObject tweet = last(server.table("tweets"));
        assertEquals("新品到店", tweet.getString("content"));
        assertEquals("天安门广场", tweet.getString("address"));
        assertEquals(2, tweet.getJSONArray("datas").size());
        final ListView feed = (ListView) shownTab(home, 3).findViewById(R.id.mListView);
        // The trailing "\n" matches the content as a whole line, not as the start of a longer
        // text.
        waitUntil("the new tweet on top", () -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("新品到店\n"));
        assertTrue(texts(feed.getChildAt(0)).contains("天安门广场"));
        assertEquals(2, ((AdapterView<?>) feed.getChildAt(0).findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void placeSearchClearsItsRowsForANewKeywordAndAsksForAFailedPageAgain() throws Exception {
        // liveTable returns the place rows the searches read, so the 25 copies of a Beijing place,
        // named 门店0 to 门店24, are found by the keyword 门店.
        JSONArray places = liveTable("places");
        JSONObject beijing = places.stream().map(p -> (JSONObject) p).filter(p -> p.getString("city").startsWith("北京")).findFirst().get();
        for (int i = 0; i < 25; i++) {
            places.add(((JSONObject) beijing.clone()).fluentPut("name", "门店" + i));
        }
        startSignedIn();
        LocationSearchActivity search = open(LocationSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class));
        EditText keyword = (EditText) search.findViewById(R.id.keyword);
        ListView rows = (ListView) search.findViewById(R.id.listView);
        waitUntil("nearby places", () -> rows.getCount() > 0);
        // A search that fails clears the earlier rows; again, it shows the first page.
        Runnable signBackIn = dropSessions();
        keyword.setText("门店");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForDialog("附近地标获取失败。").dismiss();
        waitUntil("no rows", () -> rows.getChildCount() == 0);
        signBackIn.run();
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 25 places match, and the first page shows 20 of them.
        waitUntil("first page", () -> rows.getCount() == 20);

        // Row 19 is the last row of the first page.
        rowView(rows, 19);
        // The next page first fails with the same dialog and is then asked for again; afterwards
        // all 25 rows show.
        pullAgainAfterAFailure((AbPullToRefreshView) search.findViewById(R.id.mPullRefreshView), "附近地标获取失败。");
        waitUntil("second page", () -> rows.getCount() == 25);
    }

    @Test
    public void publishAndForwardCheckTheirTextAndANewTweetShowsOnce() {
        HomeActivity home = startSignedIn();
        click(home, R.id.publish);
        CirclePublishActivity publish = waitForScreen(CirclePublishActivity.class);
        click(publish, R.id.HEADER_RIGHT_BTN_ID);
        // An empty post is refused before anything is sent.
        assertEquals("请填写内容或添加图片", latestToast());
        type(publish, R.id.edit, "好".repeat(7001));
        click(publish, R.id.HEADER_RIGHT_BTN_ID);
        // 7001 characters is one over the 7000 limit, so this is refused as well.
        assertEquals("内容不得多于7000个字", latestToast());
        quiet();
        // Four tweets are seeded; neither refused post reached the server.
        assertEquals(4, server.table("tweets").size());

        type(publish, R.id.edit, "今天到货");
        click(publish, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("the tweet to be published", publish::isFinishing);
        returnResult(home, publish);
        final ListView feed = (ListView) shownTab(home, 3).findViewById(R.id.mListView);
        waitUntil("the circle", () -> feed.getAdapter().getCount() == 5);
        // Exactly one occurrence in the feed shows the new tweet once, though it is both returned
        // by the publish screen and reloaded from the server.
        assertEquals(1, count(texts(feed), "今天到货"));

        rowShowing(feed, "青禾新米上市").findViewById(R.id.forward_icon).performClick();
        CircleForwardActivity forward = waitForScreen(CircleForwardActivity.class);
        type(forward, R.id.edit, "转".repeat(7001));
        click(forward, R.id.HEADER_RIGHT_BTN_ID);
        // The forward screen's message reports the typed length, here 7001, against its 7000
        // limit.
        assertEquals("你已输入7001个字，转发内容不得多于7000个字。", latestToast());
        quiet();
        // Still five: the refused forward added no row.
        assertEquals(5, server.table("tweets").size());
    }

    @Test
    public void tweetPageCommentsUpvotesAndDeletesOwnTweet() {
        HomeActivity home = startSignedIn();
        final ListView feed = openCircle(home);
        // OWN_TWEET_PLACE picks u1's tweet 1002 and not a repost of it, which has the same text
        // but not the place.
        rowShowing(feed, OWN_TWEET_PLACE).performClick();
        final CircleContentActivity page = waitForScreen(CircleContentActivity.class);
        final ListView comments = (ListView) page.findViewById(R.id.listView);
        waitUntil("the tweet and its comments", () -> comments.getChildCount() == 2
                && texts(page.findViewById(R.id.layout)).contains("星河周年庆活动开始啦"));
        type(page, R.id.edit, "明天见");
        click(page, R.id.send);
        waitUntil("the comment", () -> comments.getChildCount() == 3);
        rowShowing(comments, "明天见").findViewById(R.id.item_right).performClick();
        // item_right on a comment u1 wrote deletes it, leaving the two seeded comments.
        waitUntil("the comment to be deleted", () -> comments.getChildCount() == 2 && !texts(comments).contains("明天见"));
        assertEquals(2, server.table("tweetComments").stream().filter(c -> ((JSONObject) c).getLongValue("tweetId") == 1002).count());

        page.findViewById(R.id.layout).findViewById(R.id.like_icon).performClick();
        // The like count goes to 3, so tweet 1002 starts with 2 upvotes.
        waitUntil("the upvote", () -> "3".equals(text(page.findViewById(R.id.layout), R.id.like_count)));
        assertTrue(upvoted(1002));

        click(page, R.id.HEADER_RIGHT_BTN_ID);
        // The header's right button asks for confirmation in a dialog, and confirm_ok carries out
        // the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("the deletion", page::isFinishing);
        assertEquals("删除成功", latestToast());
        returnResult(home, page);
        waitUntil("the circle without it", () -> feed.getAdapter().getCount() == 3);
        assertFalse(texts(feed).contains("星河周年庆活动开始啦"));
        // The comma after 1002 keeps the check from matching longer ids such as 10021.
        assertFalse(server.table("tweets").toJSONString().contains("\"id\":1002,"));
    }

    @Test
    public void othersTweetRepliesToACommentWithoutDeletingOthersAndTakesBackAnUpvote() throws Exception {
        HomeActivity home = startSignedIn();
        rowShowing(openCircle(home), "今天的空气净化器演示很成功").findViewById(R.id.comment_icon).performClick();
        final CircleContentActivity page = waitForScreen(CircleContentActivity.class);
        final ListView comments = (ListView) page.findViewById(R.id.listView);
        waitUntil("the comment", () -> comments.getChildCount() == 1);
        // On another user's tweet the delete button is hidden, and the comment row's item_right
        // has no click handler.
        assertEquals(View.GONE, page.findViewById(R.id.HEADER_RIGHT_BTN_ID).getVisibility());
        assertFalse(comments.getChildAt(0).findViewById(R.id.item_right).hasOnClickListeners());
        click(page, R.id.send);
        assertEquals("请输入内容", latestToast());

        // Tapping a comment makes the next send a reply to its writer, as the hint shows.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        assertEquals("回复王强:", ((EditText) page.findViewById(R.id.edit)).getHint().toString());
        type(page, R.id.edit, "谢谢支持");
        click(page, R.id.send);
        waitUntil("the reply", () -> texts(comments).contains("@王强"));
        JSONObject reply = last(server.table("tweetComments"));
        // The reply is stored with the comment's id, 2003, and its writer, u3, as the user it is
        // addressed to.
        assertEquals(2003, reply.getLongValue("toCommentId"));
        assertEquals("u3", reply.getString("atUserId"));

        // Refused while the tweet is off the server; a later tap still goes through.
        JSONArray tweets = liveTable("tweets");
        Object tweet = tweets.stream().filter(t -> ((JSONObject) t).getLongValue("id") == 1001).findFirst().get();
        tweets.remove(tweet);
        // With tweet 1001 taken out of the live table the server refuses the upvote toggle; the
        // tweet goes back in afterwards.
        page.findViewById(R.id.layout).findViewById(R.id.like_count).performClick();
        waitForDialog("操作失败。").dismiss();
        tweets.add(tweet);
        page.findViewById(R.id.layout).findViewById(R.id.like_count).performClick();
        // The count drops to 0 and u1's upvote row is gone, so u1 had upvoted 1001 and the second
        // tap takes it back.
        waitUntil("the upvote taken back", () -> "0".equals(text(page.findViewById(R.id.layout), R.id.like_count)));
        assertFalse(upvoted(1001));
    }

    @Test
    public void forwardShowsTheRepostInTheCircle() {
        HomeActivity home = startSignedIn();
        final ListView feed = openCircle(home);
        rowShowing(feed, "青禾新米上市").findViewById(R.id.forward_icon).performClick();
        CircleForwardActivity forward = waitForScreen(CircleForwardActivity.class);
        // The forward screen names the original tweet's writer.
        assertEquals("@王强", text(forward, R.id.at));
        type(forward, R.id.edit, "好米推荐");
        click(forward, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("the repost", forward::isFinishing);
        returnResult(home, forward);
        waitUntil("the repost in the circle", () -> feed.getAdapter().getCount() == 5);
        assertTrue(texts(rowShowing(feed, "好米推荐")).contains("青禾新米上市"));
        // The repost stores 1003, the id of the tweet it forwards.
        assertEquals(1003, last(server.table("tweets")).getLongValue("repostFromId"));
    }

    @Test
    public void imageViewerPagesThroughTheTweetsImagesAndZooms() {
        HomeActivity home = startSignedIn();
        AdapterView<?> images = (AdapterView<?>) rowShowing(openCircle(home), OWN_TWEET_PLACE).findViewById(R.id.gridView);
        // Tapping the second image opens the viewer on page 2 of 2.
        images.performItemClick(images.getChildAt(1), 1, 1);
        BigImageActivity viewer = waitForScreen(BigImageActivity.class);
        final TextView page = (TextView) viewer.findViewById(R.id.page);
        assertEquals("2/2", page.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer);
        pager.beginFakeDrag();
        // Dragging right by 70% of the width goes back one page, to page 1.
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        waitUntil("the first page", () -> "1/2".equals(page.getText().toString()));

        final TouchImageView image = shownImage(pager);
        waitUntil("the image", () -> image.isShown() && image.getDrawable() != null);
        // Unzoomed, the image cannot scroll right; after the two taps that follow it can, which
        // shows that it zoomed.
        assertFalse(image.canScrollHorizontally(1));
        tap(image, 0);
        tap(image, 150);
        assertTrue(image.canScrollHorizontally(1));
    }

    // ---- helpers ----

    /** The partners screen, from the communicate tab's grid. */
    private ContactPartnerActivity openPartners(HomeActivity home) {
        // The partners screen is item 7 of the communicate tab's grid.
        return openWork(home, 7, ContactPartnerActivity.class);
    }

    /** Shows a page of the partners screen (0 messages, 1 contacts) and returns its view. */
    private View showPartnerTab(ContactPartnerActivity partners, int tab) {
        ((ViewGroup) partners.findViewById(R.id.page_selector)).getChildAt(tab).findViewById(R.id.text).performClick();
        // The two pages are fragments tagged "Tab1" (messages) and "Tab2" (contacts).
        return fragmentView(partners, tab == 0 ? "Tab1" : "Tab2");
    }

    private ChatActivity openChatFromProfile(ContactPartnerActivity partners, String name) {
        // Path to a chat: the contacts page, then the friend's profile, then its to_chat button.
        final ListView contacts = (ListView) showPartnerTab(partners, 1).findViewById(R.id.listView);
        waitUntil("the friends", () -> texts(contacts).contains(name));
        tapRow(contacts, rowWith(contacts, name));
        final PersonalInformationActivity profile = waitForScreen(PersonalInformationActivity.class);
        waitUntil("the profile", () -> texts(profile.findViewById(R.id.name)).contains(name));
        click(profile, R.id.to_chat);
        ChatActivity chat = waitForScreen(ChatActivity.class);
        // quiet() lets the chat's first load finish before the caller counts rows.
        quiet();
        return chat;
    }

    private static int count(String text, String part) {
        // Quoting treats the part as plain text, and the -1 limit keeps trailing empty pieces. For
        // example, "a,b,a" split on "a" gives ["", ",b,", ""], so the count is 3 - 1 = 2; without
        // -1 the last piece is dropped and the count is 1.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private ListView openCircle(HomeActivity home) {
        final ListView feed = (ListView) tab(home, 3).findViewById(R.id.mListView);
        // The circle is tab 3; the feed is ready when all four seeded tweets show.
        waitUntil("the circle", () -> feed.getAdapter().getCount() == 4);
        return feed;
    }

    private boolean upvoted(long tweetId) {
        // True when the server holds an upvote by u1 on the tweet.
        return server.table("tweetUpvotes").stream().anyMatch(v -> ((JSONObject) v).getLongValue("tweetId") == tweetId
                && "u1".equals(((JSONObject) v).getString("userId")));
    }

    /** The image of the page the pager shows (or scrolls to). */
    private static TouchImageView shownImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side, each one width plus margin apart. For example, with a width
            // of 480, a margin of 0 and current item 1, the shown page's left edge is 480.
            if (child.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                return ((UrlTouchImageView) child).getImageView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static JSONObject last(com.alibaba.fastjson.JSONArray rows) {
        // The row added last; an empty array has no such row and the call fails.
        return rows.getJSONObject(rows.size() - 1);
    }
}
