package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.zxing.WriterException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.chinatelecom.NetworkRegistrationActivity;
import tech.belrovik.shuangkuai.chinatelecom.UploadCredentialsActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.CouponInformationActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningInfomationActivity;
import tech.belrovik.shuangkuai.debug.DebugActivity;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.home.StorageFragment;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.qrcode.CaptureActivity;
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
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.StaticInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J57-J69: settings, update, passwords, share, scanning, web page, registration, push, notifications, services. */
public class SettingsServicesJobsTest extends AppTestBase {
    private static final String PUSH_ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

    // ---- J57 settings ----

    @Test
    public void settingsSwitchPushOnShowAboutSendFeedbackAndLogOut() {
        final SettingActivity settings = openSettings();
        click(settings, R.id.push_SliderBtn);
        assertTrue(FunctionUtil.getBoolean(settings, "IsPush"));
        startedService(ChatService.class);
        click(settings, R.id.about_us_layout);
        waitForScreen(AboutUsActivity.class);

        click(settings, R.id.feedback_layout);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.confirm_ok).performClick();
        waitUntil("the feedback sent", () -> "反馈已发送，感谢您的支持！".equals(latestToast()));
        assertTrue(hasRow("feedback", "content", "Android:希望增加夜间模式", "u1"));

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
        assertEquals("请输入反馈内容。", latestToast());
        assertTrue(feedback.isShowing());
        assertEquals(0, server.table("feedback").size());

        click(settings, R.id.push_SliderBtn);
        click(settings, R.id.push_SliderBtn);
        assertFalse(FunctionUtil.getBoolean(settings, "IsPush"));
        assertEquals(ChatService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());

        click(settings, R.id.push_SliderBtn);
        click(settings, R.id.clear_cache_layout);
        assertFalse(FunctionUtil.getBoolean(settings, "IsPush"));
        assertEquals(PHONE, FunctionUtil.getString(settings, "phone"));
        assertEquals(PASSWORD, FunctionUtil.getString(settings, "password"));
    }

    // ---- J58 update ----

    @Test
    public void updateCheckDownloadsTheServedPackageAndOpensTheInstaller() {
        final SettingActivity settings = openSettings();
        waitUntil("the version answer", () -> "发现新版本".equals(text(settings, R.id.version)));
        assertEquals("当前版本：1.0", text(settings, R.id.version_text));
        click(settings, R.id.version_layout);
        waitUntil("the update prompt", () -> latestDialogText().contains("1.1.0版 更新"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("the install question", () -> latestDialogText().contains("是否立即安装最新版本"));
        File apk = new File(StaticInformation.APK_PATH);
        assertEquals(server.table("versions").getJSONObject(0).getLongValue("size"), apk.length());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        Intent install = waitForAction(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + StaticInformation.APK_PATH), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void liveServiceOffersTheUpdateAndDeletesAPackageThatFailsTheSignatureCheck() throws Exception {
        startSignedIn();
        // A fresh process: the service checks the version once per process.
        Field got = LiveService.class.getDeclaredField("Got");
        got.setAccessible(true);
        got.set(null, false);
        File apk = new File(StaticInformation.APK_PATH);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        createService(LiveService.class);
        waitUntil("the update prompt", () -> latestDialogText().contains("1.1.0版 更新"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("the refused download", () -> "下载失败".equals(latestToast()));
        assertFalse(apk.exists());
    }

    // ---- J59, J60 passwords ----

    @Test
    public void changedPasswordSignsInAfterwards() {
        SettingActivity settings = openSettings();
        click(settings, R.id.modify_login_password_layout);
        PasswordModifyActivity modify = waitForScreen(PasswordModifyActivity.class);
        fillPasswords(modify, PASSWORD, "abc654", "abc654");
        waitUntil("the change", modify::isFinishing);
        assertEquals("密码修改成功", latestToast());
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
        fillPasswords(modify, "", "abc654", "abc654");
        waitUntil("the empty-field dialog", () -> latestDialogText().contains("请输入旧密码"));
        fillPasswords(modify, PASSWORD, "abc65", "abc65");
        waitUntil("the short-password dialog", () -> latestDialogText().contains("密码不能少于6位"));
        fillPasswords(modify, PASSWORD, "abc654", "abc655");
        waitUntil("the mismatch dialog", () -> latestDialogText().contains("确认密码与新密码必须要一致"));
        fillPasswords(modify, "wrong1", "abc654", "abc654");
        waitUntil("the wrong-password dialog", () -> latestDialogText().contains("旧密码错误。"));
        assertFalse(modify.isFinishing());
        assertEquals(PASSWORD, user("u1").getString("password"));
        assertEquals(PASSWORD, FunctionUtil.getString(modify, "password"));
    }

    @Test
    public void payPasswordIsTypedThreeTimesFromAccountSecurity() {
        SettingActivity settings = openSettings();
        click(settings, R.id.account_security_layout);
        AccountSecurityActivity security = waitForScreen(AccountSecurityActivity.class);
        click(security, R.id.modify_pay_password_layout);
        PayPasswordModifyActivity pad = waitForScreen(PayPasswordModifyActivity.class);
        int[] digits = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6};
        for (int round = 0; round < 3; round++) {
            for (int digit : digits) {
                click(pad, digit);
            }
            if (round == 0) {
                assertEquals("请输入新密码", text(pad, R.id.HEADER_TITLE_ID));
            }
        }
        assertTrue(pad.isFinishing());
        returnResult(security, pad);
        assertEquals("支付密码修改成功！", latestToast());
    }

    // ---- J61 share ----

    @Test
    public void counterIsSharedToEachPlatform() {
        HomeActivity home = startSignedIn();
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 5).performClick();
        final View counter = fragment(home, StorageFragment.class).getView();
        waitUntil("the counter", () -> "我的柜台".equals(text(counter, R.id.name)));
        for (int platform = 0; platform < 5; platform++) {
            counter.findViewById(R.id.share).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
            ShareActivity share = waitForScreen(ShareActivity.class);
            assertEquals(platform, share.getIntent().getIntExtra("mode", -1));
            assertTrue(share.getIntent().getStringExtra("url").endsWith("sales.html?favId=f1"));
            waitUntil("the share", share::isFinishing);
            assertEquals("分享成功", latestToast());
        }
    }

    // ---- J62 scan, J63 web page ----

    @Test
    public void scannedProfileCodeOpensTheProfile() throws Exception {
        HomeActivity home = startSignedIn();
        final PersonalInformationActivity profile = scan(home, "SK-PROFILE:u2", PersonalInformationActivity.class);
        assertEquals("u2", profile.getIntent().getStringExtra("id"));
        waitUntil("the profile", () -> texts(profile.getWindow().getDecorView()).contains("李娜"));
    }

    @Test
    public void scannedCouponUrlOtherTextAndNoCodeAreEachHandled() throws Exception {
        HomeActivity home = startSignedIn();
        final CouponInformationActivity coupon = scan(home, "SK-COUPON:80000001", CouponInformationActivity.class);
        assertEquals("80000001", coupon.getIntent().getStringExtra("no"));
        waitUntil("the coupon", () -> "80000001".equals(text(coupon, R.id.no)));

        String url = server.url("/app/company.html?cid=c1");
        assertEquals(url, scan(home, url, WebActivity.class).getIntent().getStringExtra("url"));

        QrcodeAcitvity other = scan(home, "你好，爽快", QrcodeAcitvity.class);
        assertEquals("你好，爽快", text(other, R.id.editText));
        assertFalse(other.isFinishing());

        QrcodeAcitvity none = scan(home, null, QrcodeAcitvity.class);
        assertTrue(none.isFinishing());
    }

    @Test
    public void webPageFromTheBannerLoadsItsUrlWithTheModeAndFollowsSkLinks() {
        HomeActivity home = startSignedIn();
        final ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitUntil("the banner's pages", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        WebActivity web = waitForScreen(WebActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url.contains("act_detail.html?aid="));
        WebView view = (WebView) web.findViewById(R.id.webView);
        assertEquals(url + "&mode=0", shadowOf(view).getLastLoadedUrl());

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:openQrcode"));
        waitForScreen(QrcodeAcitvity.class);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:searchPage"));
        assertEquals(1, waitForScreen(SearchActivity.class).getIntent().getIntExtra("index", -1));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sk:pageBack"));
        assertTrue(web.isFinishing());
    }

    // ---- J64 network registration ----

    @Test
    public void networkRegistrationChecksNameAndIdCardAndOpensTheUpload() {
        HomeActivity home = startSignedIn();
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 3).performClick();
        GridView grid = (GridView) fragment(home, CommunicateFragment.class).getView().findViewById(R.id.gridView);
        grid.performItemClick(null, 13, 13);
        NetworkRegistrationActivity form = waitForScreen(NetworkRegistrationActivity.class);
        click(form, R.id.commit);
        waitUntil("the name check", () -> latestDialogText().contains("请输入机主姓名。"));
        type(form, R.id.phone_owner_name, "张伟");
        click(form, R.id.commit);
        waitUntil("the ID check", () -> latestDialogText().contains("请输入身份证号码。"));
        type(form, R.id.id_card, "11010519491231002Y");
        click(form, R.id.commit);
        waitUntil("the digits check", () -> latestDialogText().contains("身份证号码15位应全为数字"));
        type(form, R.id.id_card, "110105194912310020");
        click(form, R.id.commit);
        waitUntil("the check digit", () -> latestDialogText().contains("身份证无效，校验码错误。"));
        click(form, R.id.upload_now);
        waitForScreen(UploadCredentialsActivity.class);
    }

    // ---- J65 push ----

    @Test
    public void pushSignedInElsewhereShowsTheDialogAndOpensLogin() {
        startSignedIn();
        push(10001, "payload", "401".getBytes());
        waitUntil("the dialog", () -> latestDialogText().contains("该账号已在其它设备中登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void pushSignsInAgainAndTheClientIdIsBoundToTheUser() {
        startSignedIn();
        final Object before = BelrovikSKApplication.user;
        server.reset();
        push(10001, "payload", "WR".getBytes());
        waitUntil("the new sign-in", () -> BelrovikSKApplication.user != before && BelrovikSKApplication.user != null);
        assertEquals("u1", BelrovikSKApplication.user.getUserid());
        push(10002, "clientid", "cid-0123456789");
        waitUntil("the bound client id", () -> hasRow("devices", "deviceId", "cid-0123456789", "u1"));
    }

    // ---- J66, J67 notifications ----

    @Test
    public void chatMessageShowsANotificationThatOpensTheChat() throws Exception {
        click(openSettings(), R.id.push_SliderBtn);
        sendFromU2("下午三点见");
        Notification notification = waitForNotification("下午三点见");
        assertEquals("李娜", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals("rtc_u2", chat.getIntent().getStringExtra(Constants.MEMBER_ID));
    }

    @Test
    public void scheduleReminderSetByChatServiceNotifiesAndOpensTheSchedule() throws Exception {
        SettingActivity settings = openSettings();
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
        DBUtil.getInstance(settings).getWritableDatabase().insert("schedule", null, row);
        click(settings, R.id.push_SliderBtn);
        createService(ChatService.class);
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) {
                alarm = a;
            }
        }
        assertEquals((now + 3600) * 1000, alarm.triggerAtTime);
        shadowOf(alarms).fireAlarm(alarm);
        Notification notification = waitForNotification("带上新品样册");
        assertEquals("日志", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        final MissionPlanningInfomationActivity schedule = waitForScreen(MissionPlanningInfomationActivity.class);
        assertEquals(id, schedule.getIntent().getStringExtra("id"));
        assertEquals("拜访王总", text(schedule, R.id.title));
    }

    // ---- J68 services ----

    @Test
    public void liveServiceStoresTheServersFriends() {
        startSignedIn();
        createService(LiveService.class);
        waitUntil("the friends stored", () -> "李娜".equals(friendName("u2")));
        assertNull(friendName("u3"));
    }

    @Test
    public void chatServiceOpensTheClientAndRejoinsWhenTakenOffline() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, R.id.push_SliderBtn);
        NotificationUtils.clearTags();
        createService(ChatService.class);
        waitUntil("the chat client opened by the service", () -> !NotificationUtils.isShowNotification("rtc_u1"));
        AVIMClient.getInstance("rtc_u1").offline(4111);
        sendFromU2("还在线吗");
        waitForNotification("还在线吗");
    }

    // ---- J69 debug viewer ----

    @Test
    public void debugViewerShowsTheMessageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class);
        intent.putExtra("msg", "GetuiSdkDemo==onReceive() action=10002\nclientid:cid-1");
        DebugActivity debug = open(DebugActivity.class, intent);
        assertEquals("GetuiSdkDemo==onReceive() action=10002\nclientid:cid-1", text(debug, R.id.debug_message));
    }

    // ---- helpers ----

    /** Signed in, from the home screen through the personal centre to the settings. */
    private SettingActivity openSettings() {
        HomeActivity home = startSignedIn();
        click(home, R.id.center);
        CenterHomeActivity center = waitForScreen(CenterHomeActivity.class);
        click(center, R.id.HEADER_RIGHT_BTN_ID);
        return waitForScreen(SettingActivity.class);
    }

    private void fillPasswords(Activity modify, String old, String password, String confirm) {
        type(modify, R.id.old_password, old);
        type(modify, R.id.new_password, password);
        type(modify, R.id.confirm_password, confirm);
        click(modify, R.id.submit);
    }

    /** Saves a QR code of the text (none when null) as the newest photo, taps scan, and follows to the screen. */
    private <T extends Activity> T scan(HomeActivity home, String text, Class<T> target) throws WriterException, IOException {
        File dir = new File(StaticInformation.image_absPath);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Bitmap image = text == null ? Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888) : EncodingHandler.createQRCode(text, 300);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "scan.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(home, R.id.scan);
        QrcodeAcitvity qrcode = waitForScreen(QrcodeAcitvity.class);
        CaptureActivity capture = waitForScreen(CaptureActivity.class);
        returnResult(qrcode, capture);
        return target == QrcodeAcitvity.class ? target.cast(qrcode) : waitForScreen(target);
    }

    private void push(int action, String key, Object value) {
        Intent intent = new Intent(PUSH_ACTION);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", action);
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** u2 (李娜) opens a new conversation with u1 and sends the text. */
    private void sendFromU2(final String text) {
        final AVIMClient u2 = AVIMClient.getInstance("rtc_u2");
        u2.open(null);
        u2.createConversation(Arrays.asList("rtc_u1"), "李娜", null, false, false, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                AVIMTextMessage message = new AVIMTextMessage();
                message.setText(text);
                conversation.sendMessage(message, null);
            }
        });
    }

    private Intent waitForAction(final String action) {
        final Intent[] found = new Intent[1];
        waitUntil(action, () -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private Notification waitForNotification(final String text) {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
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

    /** The service the app asked to start, created and started as Android would. */
    private <T extends android.app.Service> T createService(Class<T> cls) {
        return Robolectric.buildService(cls, startedService(cls)).create().startCommand(0, 1).get();
    }

    private Intent startedService(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private String friendName(String userId) {
        SQLiteDatabase db = DBUtil.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("select name from Chat_User where user_id=?", new String[]{userId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private boolean hasRow(String table, String key, String value, String userId) {
        for (Object o : server.table(table)) {
            JSONObject row = (JSONObject) o;
            if (value.equals(row.getString(key)) && userId.equals(row.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject user(String id) {
        for (Object o : server.table("users")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The home tab of this class, once it is shown. */
    @SuppressWarnings("deprecation")
    private <T extends Fragment> T fragment(final Activity activity, final Class<T> cls) {
        final List<Fragment> found = new ArrayList<>();
        waitUntil(cls.getSimpleName(), () -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found.add(f);
                }
            }
            return !found.isEmpty();
        });
        return cls.cast(found.get(0));
    }

    private String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
