/*
 * Under Robolectric, drives the app's settings, update, password, share, scanning, web page,
 * registration, push, notification and service behaviour through its screens, then checks the
 * effects. Every test except the debug-viewer one starts signed in, either through startSignedIn
 * or through openSettings. Each test clicks and types into views and then waits for screens,
 * dialogs, toasts or notifications. It checks the results in shared preferences read with
 * FunctionUtil, in local SQLite tables and in rows of the test server's tables. The private
 * helpers at the end hold the shared steps: reaching settings, filling the password form, scanning
 * generated QR images, sending push broadcasts, polling notifications and reading stored friend
 * names.
 */
package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.google.zxing.WriterException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.chinatelecom.NetworkRegistrationActivity;
import tech.belrovik.shuangkuai.chinatelecom.UploadCredentialsActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.CouponInformationActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningInfomationActivity;
import tech.belrovik.shuangkuai.debug.DebugActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.qrcode.EncodingHandler;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.shuangkuai.service.ChatService;
import tech.belrovik.shuangkuai.service.LiveService;
import tech.belrovik.shuangkuai.setting.AboutUsActivity;
import tech.belrovik.shuangkuai.setting.AccountSecurityActivity;
import tech.belrovik.shuangkuai.setting.PasswordModifyActivity;
import tech.belrovik.shuangkuai.setting.PayPasswordModifyActivity;
import tech.belrovik.shuangkuai.setting.SettingActivity;
import tech.belrovik.shuangkuai.share.ShareActivity;
import tech.belrovik.tools.Constants;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.StaticInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, update, passwords, share, scanning, web page, registration, push, notifications, services. */
public class SettingsServicesJobsTest extends AppTestBase {
    /**
     * push() puts this action on every broadcast it sends and limits the intent to the app's own
     * package.
     */
    private static final String PUSH_ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

    // ---- settings ----

    @Test
    public void settingsSwitchPushOnShowAboutSendFeedbackAndLogOut() {
        final SettingActivity settings = openSettings();
        click(settings, R.id.push_SliderBtn);
        assertTrue(FunctionUtil.getBoolean(settings, "IsPush"));
        // The check comes straight after the first switch click, which ties the start of
        // ChatService to turning push on.
        startedService(ChatService.class);
        click(settings, R.id.about_us_layout);
        waitForScreen(AboutUsActivity.class);

        // The feedback dialog is the latest one shown, so it is fetched right after the click that
        // opens it.
        click(settings, R.id.feedback_layout);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.confirm_ok).performClick();
        waitForToast("反馈已发送，感谢您的支持！");
        // serverRow takes a table name and then field/value pairs. The stored content carries an
        // "Android:" prefix and belongs to the signed-in user u1.
        assertNotNull(serverRow("feedback", "content", "Android:希望增加夜间模式", "userId", "u1"));

        // The flag is checked before logging out, so the later assertFalse shows that the log-out
        // cleared it.
        assertTrue(FunctionUtil.getBoolean(settings, "isLogin"));
        click(settings, R.id.log_out);
        waitForScreen(LoginActivity.class);
        assertFalse(FunctionUtil.getBoolean(settings, "isLogin"));
    }

    @Test
    public void emptyFeedbackIsRefusedPushTurnsOffAgainAndClearingTheCacheKeepsTheLogin() {
        SettingActivity settings = openSettings();
        click(settings, R.id.feedback_layout);
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.confirm_ok).performClick();
        // An empty text is refused on the client: a toast appears, the dialog stays open and the
        // server's feedback table has zero rows.
        assertEquals("请输入反馈内容。", latestToast());
        assertTrue(feedback.isShowing());
        assertEquals(0, server.table("feedback").size());

        // The first click turns push on and the second turns it off. Turning it off stops
        // ChatService, which is read from Robolectric's stopped-service queue.
        click(settings, R.id.push_SliderBtn);
        click(settings, R.id.push_SliderBtn);
        assertFalse(FunctionUtil.getBoolean(settings, "IsPush"));
        assertEquals(ChatService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());

        // This third click turns push on again. The false read after clearing the cache therefore
        // shows that the clear resets IsPush while it keeps the stored phone and password.
        click(settings, R.id.push_SliderBtn);
        click(settings, R.id.clear_cache_layout);
        assertFalse(FunctionUtil.getBoolean(settings, "IsPush"));
        assertEquals(PHONE, FunctionUtil.getString(settings, "phone"));
        assertEquals(PASSWORD, FunctionUtil.getString(settings, "password"));
    }

    // ---- update ----

    @Test
    public void updateCheckDownloadsTheServedPackageAndOpensTheInstaller() {
        final SettingActivity settings = openSettings();
        // No click is needed for the version check: the test polls until the label reports a new
        // version, then reads the current-version label.
        waitUntil("the version answer", () -> "发现新版本".equals(text(settings, R.id.version)));
        assertEquals("当前版本：1.0", text(settings, R.id.version_text));
        click(settings, R.id.version_layout);
        // The dialog title is built from the served version followed by "版 更新". Confirming it
        // starts the download.
        waitForDialog("1.1.0版 更新");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForDialog("是否立即安装最新版本");
        File apk = new File(StaticInformation.APK_PATH);
        // The downloaded file's length must equal the size stored in the first row of the server's
        // versions table.
        assertEquals(server.table("versions").getJSONObject(0).getLongValue("size"), apk.length());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        Intent install = waitForIntent(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + StaticInformation.APK_PATH), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void liveServiceOffersTheUpdateAndDeletesAPackageThatFailsTheSignatureCheck() throws Exception {
        startSignedIn();
        // A one-byte file is written at APK_PATH before the service starts. After the update is
        // confirmed, the download fails with a toast and the file no longer exists.
        File apk = new File(StaticInformation.APK_PATH);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        // Here the update dialog comes from the service itself, with no activity click.
        createService(LiveService.class);
        waitForDialog("1.1.0版 更新");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForToast("下载失败");
        assertFalse(apk.exists());
    }

    // ---- passwords ----

    @Test
    public void changedPasswordSignsInAfterwards() {
        SettingActivity settings = openSettings();
        click(settings, R.id.modify_login_password_layout);
        // waitForScreen returns the newly opened activity, typed by the class it is given.
        PasswordModifyActivity modify = waitForScreen(PasswordModifyActivity.class);
        fillPasswords(modify, PASSWORD, "abc654", "abc654");
        // The form finishing marks the server's acceptance, so the toast is read only after it.
        waitUntil("the change", modify::isFinishing);
        assertEquals("密码修改成功", latestToast());
        // Logging out and then signing in with the new password shows that the server stored the
        // change; the signed-in user is u1 again.
        click(settings, R.id.log_out);
        LoginActivity login = waitForScreen(LoginActivity.class);
        type(login, R.id.login_phoneNumber_edit, PHONE);
        type(login, R.id.login_password_edit, "abc654");
        click(login, R.id.login_login_btn);
        waitForScreen(HomeActivity.class);
        assertEquals("u1", BelrovikSKApplication.user.getUserid());
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheServerRefusesAWrongOldPassword() {
        SettingActivity settings = openSettings();
        click(settings, R.id.modify_login_password_layout);
        PasswordModifyActivity modify = waitForScreen(PasswordModifyActivity.class);
        // Each call refills all three fields and submits. The refusals come in this order: empty
        // old password, a new password shorter than six characters ("abc65" has five), a
        // confirmation mismatch, then the server's reply to a wrong old password.
        fillPasswords(modify, "", "abc654", "abc654");
        waitForDialog("请输入旧密码");
        fillPasswords(modify, PASSWORD, "abc65", "abc65");
        waitForDialog("密码不能少于6位");
        fillPasswords(modify, PASSWORD, "abc654", "abc655");
        waitForDialog("确认密码与新密码必须要一致");
        fillPasswords(modify, "wrong1", "abc654", "abc654");
        waitForDialog("旧密码错误。");
        // After the refusal the form stays open, and neither the server's users row nor the stored
        // preference password has changed.
        assertFalse(modify.isFinishing());
        assertEquals(PASSWORD, serverRow("users", "id", "u1").getString("password"));
        assertEquals(PASSWORD, FunctionUtil.getString(modify, "password"));
    }

    @Test
    public void payPasswordIsTypedThreeTimesFromAccountSecurity() {
        SettingActivity settings = openSettings();
        click(settings, R.id.account_security_layout);
        AccountSecurityActivity security = waitForScreen(AccountSecurityActivity.class);
        click(security, R.id.modify_pay_password_layout);
        PayPasswordModifyActivity pad = waitForScreen(PayPasswordModifyActivity.class);
        // Clicking the six keys in turn makes one six-digit entry.
        int[] digits = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6};
        // After the first entry the header asks for the new password. After the third entry the
        // pad finishes.
        for (int round = 0; round < 3; round++) {
            for (int digit : digits) {
                click(pad, digit);
            }
            if (round == 0) {
                assertEquals("请输入新密码", text(pad, R.id.HEADER_TITLE_ID));
            }
        }
        assertTrue(pad.isFinishing());
        // returnResult hands the pad's result back to the security screen, which then shows the
        // success toast.
        returnResult(security, pad);
        assertEquals("支付密码修改成功！", latestToast());
    }

    // ---- share ----

    @Test
    public void counterIsSharedToEachPlatform() {
        HomeActivity home = startSignedIn();
        // Tab index 4 gives the view that holds the counter's name and its share button. The test
        // waits until the name has loaded.
        final View counter = tab(home, 4);
        waitUntil("the counter", () -> "我的柜台".equals(text(counter, R.id.name)));
        // Platforms are numbered 0 to 4. Each pass clicks share again, opens ShareActivity with
        // the intent shareTo builds for that number, and checks that the mode extra equals the
        // number and the url ends with favId=f1.
        for (int platform = 0; platform < 5; platform++) {
            counter.findViewById(R.id.share).performClick();
            ShareActivity share = open(ShareActivity.class, shareTo(platform));
            assertEquals(platform, share.getIntent().getIntExtra("mode", -1));
            assertTrue(share.getIntent().getStringExtra("url").endsWith("sales.html?favId=f1"));
            // The share screen finishing comes before the success toast is read.
            waitUntil("the share", share::isFinishing);
            assertEquals("分享成功", latestToast());
        }
    }

    // ---- scan, web page ----

    @Test
    public void scannedCouponUrlOtherTextAndNoCodeAreEachHandled() throws Exception {
        HomeActivity home = startSignedIn();
        // Text with the SK-COUPON: prefix opens the coupon screen with the remainder, 80000001, as
        // the "no" extra. The screen then shows that number.
        final CouponInformationActivity coupon = scanText(home, "SK-COUPON:80000001", CouponInformationActivity.class);
        assertEquals("80000001", coupon.getIntent().getStringExtra("no"));
        waitUntil("the coupon", () -> "80000001".equals(text(coupon, R.id.no)));

        // A URL from the test server opens WebActivity with the same URL as its extra.
        String url = server.url("/app/company.html?cid=c1");
        assertEquals(url, scanText(home, url, WebActivity.class).getIntent().getStringExtra("url"));

        // Any other text stays on the scanner screen, shown in its edit field, and the screen
        // keeps running.
        QrcodeAcitvity other = scanText(home, "你好，爽快", QrcodeAcitvity.class);
        assertEquals("你好，爽快", text(other, R.id.editText));
        assertFalse(other.isFinishing());

        // A null text scans a blank image; with no code found, the scanner finishes.
        QrcodeAcitvity none = scanText(home, null, QrcodeAcitvity.class);
        assertTrue(none.isFinishing());
    }

    @Test
    public void webPageFromTheBannerLoadsItsUrlWithTheModeAndFollowsSkLinks() {
        HomeActivity home = startSignedIn();
        // The banner's first child is a ViewGroup with one child per page. The test waits until
        // pages exist before clicking the first one.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitUntil("the banner's pages", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        WebActivity web = waitForScreen(WebActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url.contains("act_detail.html?aid="));
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The page loads the intent's url with "&mode=0" appended, which relies on that url
        // already having a query (aid=).
        assertEquals(url + "&mode=0", shadowOf(view).getLastLoadedUrl());

        // The WebViewClient handles sk: links by returning true. sk:openQrcode opens the scanner,
        // sk:searchPage opens SearchActivity with index 1, and sk:pageBack finishes the page. An
        // ordinary URL returns false, so the WebView loads it itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:openQrcode"));
        waitForScreen(QrcodeAcitvity.class);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:searchPage"));
        assertEquals(1, waitForScreen(SearchActivity.class).getIntent().getIntExtra("index", -1));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:pageBack"));
        assertTrue(web.isFinishing());
    }

    // ---- network registration ----

    @Test
    public void networkRegistrationChecksNameAndIdCardAndOpensTheUpload() {
        HomeActivity home = startSignedIn();
        // openWork with 13 yields the registration form.
        NetworkRegistrationActivity form = openWork(home, 13, NetworkRegistrationActivity.class);
        // Each commit stops at the first failed check: owner name, then an id card being present,
        // then the format of the number, then its check digit.
        click(form, R.id.commit);
        waitForDialog("请输入机主姓名。");
        type(form, R.id.phone_owner_name, "张伟");
        click(form, R.id.commit);
        waitForDialog("请输入身份证号码。");
        type(form, R.id.id_card, "11010519491231002Y");
        click(form, R.id.commit);
        waitForDialog("身份证号码15位应全为数字");
        type(form, R.id.id_card, "110105194912310020");
        click(form, R.id.commit);
        waitForDialog("身份证无效，校验码错误。");
        // The upload button opens the upload screen even though the last id card was refused.
        click(form, R.id.upload_now);
        waitForScreen(UploadCredentialsActivity.class);
    }

    // ---- push ----

    @Test
    public void pushSignedInElsewhereShowsTheDialogAndOpensLogin() {
        startSignedIn();
        // Action 10001 with the bytes of "401" under "payload" shows the signed-in-elsewhere
        // dialog; its OK button opens the login screen.
        push(10001, "payload", "401".getBytes());
        waitForDialog("该账号已在其它设备中登录");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void pushSignsInAgainAndTheClientIdIsBoundToTheUser() {
        startSignedIn();
        // The old user object is kept so the wait can tell a new sign-in, which is a different
        // object, from the existing one. server.reset() runs between the first sign-in and the
        // push.
        final Object before = BelrovikSKApplication.user;
        server.reset();
        push(10001, "payload", "WR".getBytes());
        waitUntil("the new sign-in", () -> BelrovikSKApplication.user != before && BelrovikSKApplication.user != null);
        assertEquals("u1", BelrovikSKApplication.user.getUserid());
        // Action 10002 carries a string under "clientid". The server's devices table then gains a
        // row that binds that id to u1.
        push(10002, "clientid", "cid-0123456789");
        waitUntil("the bound client id", () -> serverRow("devices", "deviceId", "cid-0123456789", "userId", "u1") != null);
    }

    // ---- notifications ----

    @Test
    public void chatMessageShowsANotificationThatOpensTheChat() throws Exception {
        // Push is switched on through settings before the message arrives.
        click(openSettings(), R.id.push_SliderBtn);
        messageFromU2("李娜", false, "下午三点见");
        // The notification is matched by its text. Its title is the sender's name, and sending its
        // content intent opens ChatActivity with MEMBER_ID rtc_u2.
        Notification notification = waitForNotification("下午三点见");
        assertEquals("李娜", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals("rtc_u2", chat.getIntent().getStringExtra(Constants.MEMBER_ID));
    }

    @Test
    public void scheduleReminderSetByChatServiceNotifiesAndOpensTheSchedule() throws Exception {
        SettingActivity settings = openSettings();
        // Times are in seconds: the schedule time is two hours ahead and the reminder one hour
        // ahead. For example, now = 1000 gives sch_time 8200 and remind_time 4600.
        long now = System.currentTimeMillis() / 1000;
        String id = "sch-" + now;
        ContentValues row = new ContentValues();
        row.put("ID", id);
        row.put("title", "拜访王总");
        row.put("user_id", "u1");
        row.put("remark", "带上新品样册");
        row.put("sch_time", now + 7200);
        row.put("remind_time", now + 3600);
        row.put("create_at", now);
        row.put("status", 0);
        // The row goes straight into the local schedule table before ChatService is created, so it
        // is already there when the service starts.
        DBUtil.getInstance(settings).getWritableDatabase().insert("schedule", null, row);
        click(settings, R.id.push_SliderBtn);
        createService(ChatService.class);
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // The alarm is chosen by the id extra on its PendingIntent's saved intent; if several
        // match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) {
                alarm = a;
            }
        }
        // triggerAtTime is in milliseconds, so remind_time 4600 s must give 4600000.
        assertEquals((now + 3600) * 1000, alarm.triggerAtTime);
        // Firing the alarm posts a notification with the remark as its text and 日志 as its title.
        // Opening it shows the schedule for this row's id with its title.
        shadowOf(alarms).fireAlarm(alarm);
        Notification notification = waitForNotification("带上新品样册");
        assertEquals("日志", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        final MissionPlanningInfomationActivity schedule = waitForScreen(MissionPlanningInfomationActivity.class);
        assertEquals(id, schedule.getIntent().getStringExtra("id"));
        assertEquals("拜访王总", text(schedule, R.id.title));
    }

    // ---- services ----

    @Test
    public void liveServiceStoresTheServersFriends() {
        startSignedIn();
        // The service stores the server's friends in Chat_User: u2 gets the name 李娜 and u3 gets no
        // row.
        createService(LiveService.class);
        waitUntil("the friends stored", () -> "李娜".equals(friendName("u2")));
        assertNull(friendName("u3"));
    }

    @Test
    public void chatServiceOpensTheClientAndLeavesItClosedWhenTakenOffline() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, R.id.push_SliderBtn);
        // The tags are cleared before the service starts. isShowNotification("rtc_u1") turning
        // false then marks the client's open.
        NotificationUtils.clearTags();
        ChatService service = createService(ChatService.class);
        // The service also opens the client from its own thread: that open ends before the tags are cleared.
        Field opener = ChatService.class.getDeclaredField("t1");
        opener.setAccessible(true);
        ((Thread) opener.get(service)).join();
        waitUntil("the chat client opened by the service", () -> !NotificationUtils.isShowNotification("rtc_u1"));
        // Signed in on another device: this one does not take the id back.
        NotificationUtils.clearTags();
        // offline is called with code 4111 on the client for rtc_u1. After the tags are cleared,
        // isShowNotification stays true, so the id is not marked again.
        AVIMClient.getInstance("rtc_u1").offline(4111);
        quiet();
        assertTrue(NotificationUtils.isShowNotification("rtc_u1"));
    }

    // ---- debug viewer ----

    @Test
    public void debugViewerShowsTheMessageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class);
        intent.putExtra("msg", "GetuiSdkDemo==onReceive() action=10002\nclientid:cid-1");
        DebugActivity debug = open(DebugActivity.class, intent);
        // The msg extra is shown exactly as given, newline included.
        assertEquals("GetuiSdkDemo==onReceive() action=10002\nclientid:cid-1", text(debug, R.id.debug_message));
    }

    // ---- helpers ----

    /** Signed in, from the home screen through the personal centre to the settings. */
    private SettingActivity openSettings() {
        HomeActivity home = startSignedIn();
        click(home, R.id.center);
        CenterHomeActivity center = waitForScreen(CenterHomeActivity.class);
        // The right header button on the centre screen opens the settings.
        click(center, R.id.HEADER_RIGHT_BTN_ID);
        return waitForScreen(SettingActivity.class);
    }

    /**
     * Types all three fields, empty ones included, then submits, so each call overwrites whatever
     * the previous call left.
     */
    private void fillPasswords(Activity modify, String old, String password, String confirm) {
        type(modify, R.id.old_password, old);
        type(modify, R.id.new_password, password);
        type(modify, R.id.confirm_password, confirm);
        click(modify, R.id.submit);
    }

    /** Scans a QR code of the text (none when null) and follows to the screen it opens. */
    private <T extends Activity> T scanText(HomeActivity home, String text, Class<T> target) throws WriterException, IOException {
        // When text is null the helper scans a blank 300×300 ARGB bitmap, otherwise a 300-pixel QR
        // code of the text. For the QrcodeAcitvity target the scanner itself is returned; for any
        // other target the helper waits for the screen the scan opened.
        QrcodeAcitvity qrcode = scan(home, text == null ? Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888) : EncodingHandler.createQRCode(text, 300));
        return target == QrcodeAcitvity.class ? target.cast(qrcode) : waitForScreen(target);
    }

    private void push(int action, String key, Object value) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", action);
        // Byte payloads and string payloads go under the same key. A value that is neither byte[]
        // nor String fails the String cast with a ClassCastException.
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private Notification waitForNotification(final String text) {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand its match out, because captured locals must be
        // effectively final. Each poll scans all notifications and keeps the last one whose
        // EXTRA_TEXT matches.
        final Notification[] found = new Notification[1];
        waitUntil("the notification " + text, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String friendName(String userId) {
        SQLiteDatabase db = DBUtil.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The query is parameterised on user_id and returns the first row's name, or null when no
        // row exists. try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("select name from Chat_User where user_id=?", new String[]{userId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
