/*
 * Robolectric tests for the jobs behind the communicate tab's grid: customers, schedules, sales
 * logs, sign-in and its statistics, coupons, phone contacts, partners and customer service. Each
 * test signs in and opens a grid item through openWork, then works the screens and checks their
 * rows, the test server's tables, the alarms and notifications that Robolectric records, and which
 * activity starts next. Screens that return a result are wired back to their caller with
 * returnResult, or closed with backTo. PhoneBook stands in for the phone's contacts provider once
 * a test registers it under the contacts authority; it serves the rows the test inserts.
 */
package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.communicate.AddContactsActivity;
import tech.belrovik.shuangkuai.communicate.AddContactsPhoneListActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.ContactCustomerServiceActivity;
import tech.belrovik.shuangkuai.communicate.CouponInformationActivity;
import tech.belrovik.shuangkuai.communicate.CreateCustomerActivity;
import tech.belrovik.shuangkuai.communicate.CustomerInformationActivity;
import tech.belrovik.shuangkuai.communicate.CustomerManagementActivity;
import tech.belrovik.shuangkuai.communicate.CustomerSelectorActivity;
import tech.belrovik.shuangkuai.communicate.LocationSearchActivity;
import tech.belrovik.shuangkuai.communicate.LogInformationActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningInfomationActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningModifyActivity;
import tech.belrovik.shuangkuai.communicate.SalesLogActivity;
import tech.belrovik.shuangkuai.communicate.SignInActivity;
import tech.belrovik.shuangkuai.communicate.SignInStatisticsActivity;
import tech.belrovik.shuangkuai.communicate.UseCouponActivity;
import tech.belrovik.shuangkuai.communicate.chat.ContactPartnerActivity;
import tech.belrovik.shuangkuai.receiver.NotificationReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers, schedules, sales logs, sign-in, coupons, contacts, partners, customer service. */
public class CommunicateJobsTest extends AppTestBase {

    /** Create a customer, find it in the list, open it, log a visit, edit it, delete it by swipe. */
    @Test
    public void customerIsCreatedViewedEditedAndDeleted() {
        // Grid item 0 opens customer management; its header's right button starts a new customer.
        CustomerManagementActivity list = openWork(0, CustomerManagementActivity.class);
        click(list, R.id.HEADER_RIGHT_BTN_ID);
        CreateCustomerActivity create = waitForScreen(CreateCustomerActivity.class);
        type(create, R.id.create_customer_simple_name, "青松");
        type(create, R.id.create_customer_full_name, "青松贸易有限公司");
        // The add-phone button adds a phone row, whose edit field is filled next.
        click(create, R.id.create_customer_add_phone);
        ((EditText) create.findViewById(R.id.phone_layout).findViewById(R.id.edit)).setText("13900000009");
        click(create, R.id.create_customer_state_layout);
        CustomerSelectorActivity selector = waitForScreen(CustomerSelectorActivity.class);
        // Row 2 of the state list is 签约客户, row 1 is 意向客户, and a customer saved with no state shows
        // as 潜在客户.
        tapRow((AdapterView<?>) selector.findViewById(R.id.mListView), 2);
        returnResult(create, selector);
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(list, create);

        ListView rows = (ListView) list.findViewById(R.id.mListView);
        // "青松\n" matches the short name as a whole line; the full name 青松贸易有限公司 would not match.
        assertTrue(rowTexts(rows).contains("青松\n"));
        assertTrue(rowTexts(rows).contains("签约客户"));
        tapRow(rows, rowWith(rows, "青松\n"));
        CustomerInformationActivity info = waitForScreen(CustomerInformationActivity.class);
        assertEquals("青松贸易有限公司", text(info, R.id.create_customer_full_name));
        assertEquals("13900000009", text(info, R.id.create_customer_phone));
        type(info, R.id.edit, "首次拜访，约下周签约");
        click(info, R.id.send);
        // The visit log shows in the customer's comment list as soon as it is sent.
        assertTrue(rowTexts((ListView) info.findViewById(R.id.comment_list)).contains("首次拜访，约下周签约"));

        click(info, R.id.toInfoModify);
        CreateCustomerActivity edit = waitForScreen(CreateCustomerActivity.class);
        assertEquals("青松贸易有限公司", text(edit, R.id.create_customer_full_name));
        type(edit, R.id.create_customer_full_name, "青松国际贸易有限公司");
        click(edit, R.id.HEADER_RIGHT_BTN_ID);
        backTo(info, edit);
        assertEquals("青松国际贸易有限公司", text(info, R.id.create_customer_full_name));
        click(info, R.id.toBack_btn);
        backTo(list, info);
        // The customer's row in the list also shows its latest log.
        assertTrue(rowTexts(rows).contains("首次拜访，约下周签约"));

        rowShowing(rows, "青松\n").findViewById(R.id.item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertFalse(rowTexts(rows).contains("青松\n"));
        // Resuming the list makes it load again, so the second check shows the deletion was kept
        // and not only taken from the adapter.
        resume(list);
        assertFalse(rowTexts(rows).contains("青松\n"));
    }

    /** Rules: a customer needs a full name; the list filters by state and searches by name. */
    @Test
    public void customerListFiltersAndSearches() {
        CustomerManagementActivity list = openWork(0, CustomerManagementActivity.class);
        click(list, R.id.HEADER_RIGHT_BTN_ID);
        CreateCustomerActivity create = waitForScreen(CreateCustomerActivity.class);
        type(create, R.id.create_customer_simple_name, "晨光");
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        // Saving without a full name shows a dialog and leaves the form open.
        assertTrue(latestDialogText().contains("请输入客户全称。"));
        assertFalse(create.isFinishing());
        type(create, R.id.create_customer_full_name, "晨光文具有限公司");
        click(create, R.id.create_customer_state_layout);
        CustomerSelectorActivity selector = waitForScreen(CustomerSelectorActivity.class);
        tapRow((AdapterView<?>) selector.findViewById(R.id.mListView), 1);
        returnResult(create, selector);
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(list, create);
        click(list, R.id.HEADER_RIGHT_BTN_ID);
        create = waitForScreen(CreateCustomerActivity.class);
        type(create, R.id.create_customer_full_name, "海岸咖啡有限公司");
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(list, create);

        ListView rows = (ListView) list.findViewById(R.id.mListView);
        ((LinearLayout) list.findViewById(R.id.page_selector)).getChildAt(2).performClick();
        ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        assertEquals("意向客户", texts(rowView(states, 1)).trim());
        tapRow(states, 1);
        assertTrue(rowTexts(rows).contains("晨光\n意向客户"));
        assertFalse(rowTexts(rows).contains("海岸咖啡有限公司"));

        type(list, R.id.search_edit, "海岸");
        click(list, R.id.search_btn);
        // The search for 海岸 returns only that customer, saved with no state, shown as 潜在客户.
        assertTrue(rowTexts(rows).contains("海岸咖啡有限公司\n潜在客户"));
        assertFalse(rowTexts(rows).contains("晨光"));
    }

    /** A schedule made with the time picker, edited, reminded by its alarm, deleted by swipe. */
    @Test
    public void scheduleIsCreatedEditedRemindedAndDeleted() throws Exception {
        MissionPlanningActivity plans = openWork(1, MissionPlanningActivity.class);
        click(plans, R.id.HEADER_RIGHT_BTN_ID);
        MissionPlanningModifyActivity create = waitForScreen(MissionPlanningModifyActivity.class);
        type(create, R.id.title_edit, "拜访青松贸易");
        type(create, R.id.remarks_edit, "带上新品目录");
        click(create, R.id.date_layout);
        // Next year's date keeps the schedule in the future, so its reminder alarm is set.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Only the first wheel, the year, is changed before confirming.
        confirmPicker(year);
        String date = text(create, R.id.date);
        assertTrue(date, date.startsWith(year + "年"));
        click(create, R.id.alert_layout);
        // On the reminder picker, wheel value 2 means 提前15分钟.
        confirmPicker(2);
        assertEquals("提前15分钟", text(create, R.id.alert));
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(plans, create);

        ListView rows = (ListView) plans.findViewById(R.id.listView);
        tapRow(rows, rowWith(rows, "拜访青松贸易"));
        MissionPlanningInfomationActivity info = waitForScreen(MissionPlanningInfomationActivity.class);
        // The schedule id that the reminder alarm carries.
        String id = info.getIntent().getStringExtra("id");
        assertEquals(date, text(info, R.id.date));
        assertEquals("带上新品目录", text(info, R.id.remarks));
        // The pattern matches the date text the screen shows, so parsing it gives the schedule's
        // time in the default time zone.
        long at = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).parse(date).getTime();
        // to the second: the reminder keeps the milliseconds of the moment it was saved
        assertEquals((at - 15 * 60000L) / 1000, onlyAlarm(id).triggerAtTime / 1000);

        click(info, R.id.modify);
        MissionPlanningModifyActivity edit = waitForScreen(MissionPlanningModifyActivity.class);
        assertEquals("拜访青松贸易", text(edit, R.id.title_edit));
        type(edit, R.id.title_edit, "签约青松贸易");
        click(edit, R.id.HEADER_RIGHT_BTN_ID);
        backTo(info, edit);
        assertEquals("签约青松贸易", text(info, R.id.title));

        // Firing the alarm delivers its intent to NotificationReceiver, which must post a reminder
        // with the remarks as its text.
        alarms().fireAlarm(onlyAlarm(id));
        waitUntil("the reminder", () -> notifications().size() == 1);
        Notification reminder = notifications().getAllNotifications().get(0);
        assertEquals("带上新品目录", reminder.extras.getString(Notification.EXTRA_TEXT));

        click(info, R.id.HEADER_LEFT_BTN_ID);
        backTo(plans, info);
        assertTrue(rowTexts(rows).contains("签约青松贸易"));
        // item_right deletes the row at once, with no confirm dialog.
        rowShowing(rows, "签约青松贸易").findViewById(R.id.item_right).performClick();
        assertFalse(rowTexts(rows).contains("签约青松贸易"));
        ((LinearLayout) plans.findViewById(R.id.page_selector)).getChildAt(0).performClick();   // the tab again
        assertFalse(rowTexts(rows).contains("签约青松贸易"));
        // A new list screen built from the same intent must also lack the schedule, so the
        // deletion was stored.
        Activity again = open(MissionPlanningActivity.class, plans.getIntent());
        assertFalse(rowTexts((ListView) again.findViewById(R.id.listView)).contains("签约青松贸易"));
    }

    /** Rules: an empty title is refused; a done schedule's reminder stays silent and its tab lists it. */
    @Test
    public void scheduleStateDecidesReminderAndTab() {
        MissionPlanningActivity plans = openWork(1, MissionPlanningActivity.class);
        click(plans, R.id.HEADER_RIGHT_BTN_ID);
        MissionPlanningModifyActivity create = waitForScreen(MissionPlanningModifyActivity.class);
        type(create, R.id.remarks_edit, "电话回访");
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        // An empty title is refused with a toast and the form stays open.
        assertEquals("日程标题不能为空", latestToast());
        assertFalse(create.isFinishing());
        type(create, R.id.title_edit, "回访王府井店");
        click(create, R.id.date_layout);
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) + 1);
        click(create, R.id.alert_layout);
        // Reminder wheel value 0 is chosen here.
        confirmPicker(0);
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(plans, create);

        ListView rows = (ListView) plans.findViewById(R.id.listView);
        tapRow(rows, rowWith(rows, "回访王府井店"));
        MissionPlanningInfomationActivity info = waitForScreen(MissionPlanningInfomationActivity.class);
        String id = info.getIntent().getStringExtra("id");
        click(info, R.id.HEADER_RIGHT_BTN_ID);
        // The header's right button opens a state dialog; 已完成 marks the schedule done.
        tapText(ShadowDialog.getLatestDialog(), "已完成");
        assertEquals("已完成", text(info, R.id.state));
        // The alarm is still set, but when it fires for a done schedule no notification appears.
        alarms().fireAlarm(onlyAlarm(id));
        quiet();
        assertTrue(notifications().getAllNotifications().isEmpty());
        click(info, R.id.HEADER_LEFT_BTN_ID);
        backTo(plans, info);

        LinearLayout tabs = (LinearLayout) plans.findViewById(R.id.page_selector);
        // Tab 2 leaves the done schedule out, and tab 4 lists it.
        tabs.getChildAt(2).performClick();
        assertFalse(rowTexts(rows).contains("回访王府井店"));
        tabs.getChildAt(4).performClick();
        assertTrue(rowTexts(rows).contains("回访王府井店"));
        tapRow(rows, rowWith(rows, "回访王府井店"));
        info = waitForScreen(MissionPlanningInfomationActivity.class);
        click(info, R.id.HEADER_RIGHT_BTN_ID);
        // Back to 未完成, the same alarm now brings the reminder.
        tapText(ShadowDialog.getLatestDialog(), "未完成");
        alarms().fireAlarm(onlyAlarm(id));
        waitUntil("the reminder", () -> notifications().size() == 1);
        assertEquals("电话回访", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** A visit logged on a customer shows in the sales log, which opens it. */
    @Test
    public void salesLogListsCustomerLogs() {
        HomeActivity home = startSignedIn();
        // One home screen serves both grid items, so the sales log opens in the same signed-in
        // session that wrote the log.
        CustomerManagementActivity customers = openWork(home, 0, CustomerManagementActivity.class);
        click(customers, R.id.HEADER_RIGHT_BTN_ID);
        CreateCustomerActivity create = waitForScreen(CreateCustomerActivity.class);
        type(create, R.id.create_customer_full_name, "远帆物流有限公司");
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(customers, create);
        ListView customerRows = (ListView) customers.findViewById(R.id.mListView);
        tapRow(customerRows, rowWith(customerRows, "远帆物流有限公司"));
        CustomerInformationActivity info = waitForScreen(CustomerInformationActivity.class);
        type(info, R.id.edit, "报价单已发出");
        click(info, R.id.send);

        SalesLogActivity logs = openWork(home, 2, SalesLogActivity.class);
        ListView rows = (ListView) logs.findViewById(R.id.listView);
        // The log row also names the customer it was written on.
        int n = rowWith(rows, "报价单已发出");
        assertTrue(texts(rowView(rows, n)).contains("远帆物流有限公司"));
        tapRow(rows, n);
        LogInformationActivity log = waitForScreen(LogInformationActivity.class);
        assertEquals("报价单已发出", text(log, R.id.text2));
        assertEquals("张伟", text(log, R.id.text1));
    }

    /** Sign in at a place near the device's fix; the check-in reaches the server. */
    @Test
    public void signInSendsTheChosenPlace() {
        // Opening sign-in goes straight to the place list; the chosen place comes back as a
        // result.
        final SignInActivity signIn = openWork(3, SignInActivity.class);
        LocationSearchActivity places = waitForScreen(LocationSearchActivity.class);
        final ListView list = (ListView) places.findViewById(R.id.listView);
        waitUntil("nearby places", () -> list.getAdapter().getCount() > 0);
        tapRow(list, rowWith(list, "天安门广场"));
        returnResult(signIn, places);
        // The location shows the place name, then its address on the next line.
        assertEquals("天安门广场\n北京市东城区东长安街", text(signIn, R.id.location));
        int before = server.table("punchins").size();
        click(signIn, R.id.sign_in);
        waitUntil("the check-in", signIn::isFinishing);
        assertEquals("签到成功", latestToast());
        JSONArray punchins = server.table("punchins");
        assertEquals(before + 1, punchins.size());
        // The new check-in is the row at the old size, holding u1 and the place's address.
        JSONObject last = punchins.getJSONObject(before);
        assertEquals("u1", last.getString("userId"));
        assertEquals("北京市东城区东长安街", last.getString("address"));
    }

    /** The statistics list the user's check-ins on the server and count this month's. */
    @Test
    public void signInStatisticsShowServerCheckIns() {
        SignInStatisticsActivity stats = openWork(4, SignInStatisticsActivity.class);
        final LinearLayout rows = (LinearLayout) stats.findViewById(R.id.layout2);
        // Rows are added once the check-ins load from the server.
        waitUntil("check-ins", () -> rows.getChildCount() > 0);
        // this month as the screen takes it: named in China's time, starting at local midnight
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        int mine = 0, thisMonth = 0;
        for (Object o : server.table("punchins")) {
            JSONObject p = (JSONObject) o;
            if ("u1".equals(p.getString("userId"))) {
                mine++;
                // createAt is in seconds, so it is multiplied by 1000 to compare with the month
                // start in milliseconds.
                thisMonth += p.getLongValue("createAt") * 1000 >= month.getTimeInMillis() ? 1 : 0;
                assertTrue(texts(rows).contains(p.getString("address")));
            }
        }
        // One row for each of u1's check-ins on the server.
        assertEquals(mine, rows.getChildCount());
        assertEquals("本月已签到" + thisMonth + "次", text(stats, R.id.count));
    }

    /** A customer's coupon code is looked up and used; used again it is refused. */
    @Test
    public void couponIsUsedOnlyOnce() {
        UseCouponActivity use = openWork(5, UseCouponActivity.class);
        // Code 80000001 is a coupon seeded as unused.
        type(use, R.id.edit, "80000001");
        click(use, R.id.search);
        final CouponInformationActivity coupon = waitForScreen(CouponInformationActivity.class);
        waitUntil("the coupon", () -> "80000001".equals(text(coupon, R.id.no)));
        assertTrue(text(coupon, R.id.info).contains("单笔满500元可用"));
        click(coupon, R.id.use);
        waitUntil("the use", coupon::isFinishing);
        returnResult(use, coupon);
        // Once the coupon screen returns, the use screen confirms with a dialog, and the server
        // marks the code's status 1.
        waitForDialog("优惠券使用成功");
        assertEquals(1, serverRow("couponCodes", "code", "80000001").getIntValue("status"));

        type(use, R.id.edit, "80000001");
        click(use, R.id.search);
        final CouponInformationActivity again = waitForScreen(CouponInformationActivity.class);
        // Looked up again, the coupon screen closes on its own and the use screen reports that the
        // code was already used.
        waitUntil("the check", again::isFinishing);
        returnResult(use, again);
        waitForDialog("优惠券已被使用。");
    }

    /** Rules: an empty code is not looked up; a code out of its dates shows without the use button. */
    @Test
    public void couponCodeIsCheckedBeforeUse() {
        UseCouponActivity use = openWork(5, UseCouponActivity.class);
        click(use, R.id.search);
        assertEquals("请输入优惠码。", latestToast());
        // nextStarted is null: an empty code opens no screen.
        assertEquals(null, nextStarted());
        type(use, R.id.edit, "80000004");
        click(use, R.id.search);
        final CouponInformationActivity coupon = waitForScreen(CouponInformationActivity.class);
        waitUntil("the coupon", () -> "80000004".equals(text(coupon, R.id.no)));
        // Code 80000004 is out of its dates, so the bottom bar with the use button is hidden and
        // the status stays 0.
        assertEquals(View.GONE, coupon.findViewById(R.id.bottom).getVisibility());
        assertEquals(0, serverRow("couponCodes", "code", "80000004").getIntValue("status"));
    }

    /** Rules: leaving the place list without a pick leaves nothing to check in. */
    @Test
    public void signInNeedsAPlace() {
        SignInActivity signIn = openWork(3, SignInActivity.class);
        LocationSearchActivity places = waitForScreen(LocationSearchActivity.class);
        // Leaving by the left button picks no place, so signing in is refused and no check-in row
        // is added.
        click(places, R.id.HEADER_LEFT_BTN_ID);
        returnResult(signIn, places);
        int before = server.table("punchins").size();
        click(signIn, R.id.sign_in);
        assertEquals("请先选择签到地点", latestToast());
        quiet();
        assertEquals(before, server.table("punchins").size());
        assertFalse(signIn.isFinishing());
    }

    /** The phone's contacts, one row per contact, are listed from the add-contacts screen. */
    @Test
    public void phoneContactsAreListed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registers PhoneBook under the contacts authority, so the inserts below and the screen's
        // queries both reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        resolver.insert(Phone.CONTENT_URI, contact(7, "陈晨", "13900000007"));
        // A second number for contact 7; the list must still show one row for that contact, with
        // its first number.
        resolver.insert(Phone.CONTENT_URI, contact(7, "陈晨", "021-60000007"));
        resolver.insert(Phone.CONTENT_URI, contact(8, "刘洋", "13900000008"));
        AddContactsActivity add = openWork(6, AddContactsActivity.class);
        click(add, R.id.add_phone_layout);
        AddContactsPhoneListActivity phones = waitForScreen(AddContactsPhoneListActivity.class);
        final ListView rows = (ListView) phones.findViewById(R.id.listView);
        waitUntil("the contacts", () -> rows.getAdapter().getCount() == 2);
        assertTrue(rowTexts(rows), rowTexts(rows).contains("陈晨\n13900000007\n"));
        View invite = rowShowing(rows, "刘洋").findViewById(R.id.btn);
        // Inviting 刘洋 reports success and hides that row's button.
        invite.performClick();
        assertEquals("添加成功", latestToast());
        assertEquals(View.GONE, invite.getVisibility());
    }

    /** Rules: with no contacts on the phone an alert explains it and no list opens. */
    @Test
    public void noPhoneContactsShowsAlert() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AddContactsActivity add = openWork(6, AddContactsActivity.class);
        click(add, R.id.add_phone_layout);
        // With PhoneBook empty, the screen shows this alert and starts no list.
        waitForDialog("爽快没有获取到通讯录中的联系人，可能是权限被关了。");
        assertEquals(null, nextStarted());
    }

    /** The contacts page lists the friends; the messages page shows each chat's last message as it arrives. */
    @Test
    public void partnersShowFriendsAndChats() {
        ContactPartnerActivity partners = openWork(7, ContactPartnerActivity.class);
        LinearLayout tabs = (LinearLayout) partners.findViewById(R.id.page_selector);
        tabs.getChildAt(1).findViewById(R.id.text).performClick();
        final ListView friends = (ListView) fragmentView(partners, "Tab2").findViewById(R.id.listView);
        waitUntil("the friends", () -> friends.getAdapter().getCount() > 0);
        // 王强 is not among u1's friends.
        assertFalse(rowTexts(friends).contains("王强"));
        tapRow(friends, rowWith(friends, "李娜"));
        assertEquals("u2", waitForScreen(PersonalInformationActivity.class).getIntent().getStringExtra("id"));

        tabs.getChildAt(0).findViewById(R.id.text).performClick();
        final ListView chats = (ListView) fragmentView(partners, "Tab1").findViewById(R.id.mListView);
        // messageFromU2 returns the conversation id that the chat opened from this row must carry.
        String conv = messageFromU2("李娜", false, "明天一起去门店吗");
        waitUntil("the new message", () -> rowTexts(chats).contains("明天一起去门店吗"));
        int n = rowWith(chats, "明天一起去门店吗");
        // The row starts with the sender's name, then its last message.
        assertTrue(texts(rowView(chats, n)), texts(rowView(chats, n)).startsWith("李娜\n"));
        tapRow(chats, n);
        Intent chat = waitForScreen(ChatActivity.class).getIntent();
        assertEquals(conv, chat.getStringExtra("conv"));
        // The chat is opened with u2's chat key and name.
        assertEquals("rtc_u2", chat.getStringExtra("rtc_key"));
        assertEquals("李娜", chat.getStringExtra("name"));
    }

    /** Customer service lists the chat server's sales conversations (only those), each opening its chat. */
    @Test
    public void customerServiceListsSalesChats() {
        messageFromU2("李娜", false, "这条是私聊");
        // Only the conversation whose name starts with "Sales-" is listed; its row drops that
        // prefix and shows 李娜.
        String conv = messageFromU2("Sales-李娜", false, "您好，请问有什么可以帮您？");
        ContactCustomerServiceActivity service = openWork(8, ContactCustomerServiceActivity.class);
        final ListView rows = (ListView) service.findViewById(R.id.mListView);
        waitUntil("the sales chat", () -> rowTexts(rows).contains("您好，请问有什么可以帮您？"));
        assertFalse(rowTexts(rows).contains("这条是私聊"));
        int n = rowWith(rows, "您好，请问有什么可以帮您？");
        assertTrue(texts(rowView(rows, n)).startsWith("李娜\n"));
        tapRow(rows, n);
        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals(conv, chat.getIntent().getStringExtra("conv"));
        final ListView messages = (ListView) chat.findViewById(R.id.mListView);
        waitUntil("the chat's messages", () -> rowTexts(messages).contains("您好，请问有什么可以帮您？"));
    }

    // ---- helpers ----

    /** Signs in, opens the communicate tab and taps grid item n, which opens the given screen. */
    private <T extends Activity> T openWork(int n, Class<T> cls) {
        // Starts a new signed-in home screen on each call.
        return openWork(startSignedIn(), n, cls);
    }

    /** The texts of every row of the list, one row after another. */
    private String rowTexts(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so rows scrolled out of
            // sight are included; "|\n" ends every row, so a row's last line still ends in a line
            // break before the bar.
            sb.append(texts(adapter.getView(i, null, list))).append("|\n");
        }
        return sb.toString();
    }

    /** Sets the first wheels of the picker dialog on screen to the given values and confirms. */
    private void confirmPicker(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wheels come in the order found in the dialog; the values fill the first ones in that
        // order, and any further wheels keep their values.
        List<NumberPicker> wheels = shownViews(root, NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        tapText(root, "确定");
    }

    /**
     * Robolectric's record of the alarms the app has set.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Robolectric's record of the notifications the app has posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The one alarm set, which must be the reminder of the given schedule. */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(String scheduleId) {
        // Exactly one alarm must be set; its pending intent must target NotificationReceiver and
        // carry the schedule's id.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        Intent intent = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(scheduleId, intent.getStringExtra("id"));
        return set.get(0);
    }

    private ContentValues contact(int contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, contactId);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // The name doubles as the sort key, which the provider stores like any other column.
        values.put(Phone.SORT_KEY_PRIMARY, name);
        return values;
    }

    /** The phone's contacts provider: it answers any query with the rows inserted into it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows in insertion order; they last as long as this provider instance.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection and sort order are not applied: every stored row is returned, with its
            // columns in the order the query asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // _ID is the row's 1-based position, so contact 7's two numbers get _ID 1 and
                    // 2; any other column absent from the values gives null.
                    row[c] = Phone._ID.equals(projection[c]) ? i + 1 : rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned uri ends in the new row count, so the third insert gives ".../3".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
