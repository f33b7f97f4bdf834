package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.communicate.CreateCustomerActivity;
import tech.belrovik.shuangkuai.communicate.CustomerInformationActivity;
import tech.belrovik.shuangkuai.communicate.CustomerManagementActivity;
import tech.belrovik.shuangkuai.communicate.CustomerSelectorActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningInfomationActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningModifyActivity;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.shuangkuai.receiver.NotificationReceiver;
import tech.belrovik.tools.CreateElementUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37-J45: customers, schedules, sales logs, sign-in, coupons, contacts, partners, customer service. */
public class CommunicateJobsTest extends AppTestBase {

    /** J37: create a customer, find it in the list, open it, log a visit, edit it, delete it by swipe. */
    @Test
    public void customerIsCreatedViewedEditedAndDeleted() {
        CustomerManagementActivity list = openWork(0, CustomerManagementActivity.class);
        click(list, R.id.HEADER_RIGHT_BTN_ID);
        CreateCustomerActivity create = waitForScreen(CreateCustomerActivity.class);
        type(create, R.id.create_customer_simple_name, "青松");
        type(create, R.id.create_customer_full_name, "青松贸易有限公司");
        click(create, R.id.create_customer_add_phone);
        ((EditText) create.findViewById(R.id.phone_layout).findViewById(R.id.edit)).setText("13900000009");
        click(create, R.id.create_customer_state_layout);
        CustomerSelectorActivity selector = waitForScreen(CustomerSelectorActivity.class);
        pick(selector, R.id.mListView, 2);
        returnResult(create, selector);
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(list, create);

        ListView rows = (ListView) list.findViewById(R.id.mListView);
        assertTrue(shown(rows).contains("青松\n"));
        assertTrue(shown(rows).contains("签约客户"));
        pick(list, R.id.mListView, indexOf(rows, "青松\n"));
        CustomerInformationActivity info = waitForScreen(CustomerInformationActivity.class);
        assertEquals("青松贸易有限公司", text(info, R.id.create_customer_full_name));
        assertEquals("13900000009", text(info, R.id.create_customer_phone));
        type(info, R.id.edit, "首次拜访，约下周签约");
        click(info, R.id.send);
        assertTrue(shown((ListView) info.findViewById(R.id.comment_list)).contains("首次拜访，约下周签约"));

        click(info, R.id.toInfoModify);
        CreateCustomerActivity edit = waitForScreen(CreateCustomerActivity.class);
        assertEquals("青松贸易有限公司", text(edit, R.id.create_customer_full_name));
        type(edit, R.id.create_customer_full_name, "青松国际贸易有限公司");
        click(edit, R.id.HEADER_RIGHT_BTN_ID);
        backTo(info, edit);
        assertEquals("青松国际贸易有限公司", text(info, R.id.create_customer_full_name));
        click(info, R.id.toBack_btn);
        backTo(list, info);
        assertTrue(shown(rows).contains("首次拜访，约下周签约"));

        row(rows, indexOf(rows, "青松\n")).findViewById(R.id.item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        settle();
        assertFalse(shown(rows).contains("青松\n"));
    }


    /** J38: a schedule made with the time picker, edited, reminded by its alarm, deleted by swipe. */
    @Test
    public void scheduleIsCreatedEditedRemindedAndDeleted() throws Exception {
        MissionPlanningActivity plans = openWork(1, MissionPlanningActivity.class);
        click(plans, R.id.HEADER_RIGHT_BTN_ID);
        MissionPlanningModifyActivity create = waitForScreen(MissionPlanningModifyActivity.class);
        type(create, R.id.title_edit, "拜访青松贸易");
        type(create, R.id.remarks_edit, "带上新品目录");
        click(create, R.id.date_layout);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        confirmPicker(year);
        String date = text(create, R.id.date);
        assertTrue(date, date.startsWith(year + "年"));
        click(create, R.id.alert_layout);
        confirmPicker(2);
        assertEquals("提前15分钟", text(create, R.id.alert));
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(plans, create);

        ListView rows = (ListView) plans.findViewById(R.id.listView);
        pick(plans, R.id.listView, indexOf(rows, "拜访青松贸易"));
        MissionPlanningInfomationActivity info = waitForScreen(MissionPlanningInfomationActivity.class);
        String id = info.getIntent().getStringExtra("id");
        assertEquals(date, text(info, R.id.date));
        assertEquals("带上新品目录", text(info, R.id.remarks));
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

        alarms().fireAlarm(onlyAlarm(id));
        settle();
        Notification reminder = notifications().getAllNotifications().get(0);
        assertEquals("带上新品目录", reminder.extras.getString(Notification.EXTRA_TEXT));

        click(info, R.id.HEADER_LEFT_BTN_ID);
        backTo(plans, info);
        assertTrue(shown(rows).contains("签约青松贸易"));
        row(rows, indexOf(rows, "签约青松贸易")).findViewById(R.id.item_right).performClick();
        assertFalse(shown(rows).contains("签约青松贸易"));
        Activity again = open(MissionPlanningActivity.class, plans.getIntent());
        assertFalse(shown((ListView) again.findViewById(R.id.listView)).contains("签约青松贸易"));
    }


    /** J38 rules: an empty title is refused; a done schedule's reminder stays silent and its tab lists it. */
    @Test
    public void scheduleStateDecidesReminderAndTab() {
        MissionPlanningActivity plans = openWork(1, MissionPlanningActivity.class);
        click(plans, R.id.HEADER_RIGHT_BTN_ID);
        MissionPlanningModifyActivity create = waitForScreen(MissionPlanningModifyActivity.class);
        type(create, R.id.remarks_edit, "电话回访");
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        assertEquals("日程标题不能为空", latestToast());
        assertFalse(create.isFinishing());
        type(create, R.id.title_edit, "回访王府井店");
        click(create, R.id.date_layout);
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) + 1);
        click(create, R.id.alert_layout);
        confirmPicker(0);
        click(create, R.id.HEADER_RIGHT_BTN_ID);
        backTo(plans, create);

        ListView rows = (ListView) plans.findViewById(R.id.listView);
        pick(plans, R.id.listView, indexOf(rows, "回访王府井店"));
        MissionPlanningInfomationActivity info = waitForScreen(MissionPlanningInfomationActivity.class);
        String id = info.getIntent().getStringExtra("id");
        click(info, R.id.HEADER_RIGHT_BTN_ID);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已完成").performClick();
        assertEquals("已完成", text(info, R.id.state));
        alarms().fireAlarm(onlyAlarm(id));
        settle();
        assertTrue(notifications().getAllNotifications().isEmpty());
        click(info, R.id.HEADER_LEFT_BTN_ID);
        backTo(plans, info);

        LinearLayout tabs = (LinearLayout) plans.findViewById(R.id.page_selector);
        tabs.getChildAt(2).performClick();
        assertFalse(shown(rows).contains("回访王府井店"));
        tabs.getChildAt(4).performClick();
        assertTrue(shown(rows).contains("回访王府井店"));
        pick(plans, R.id.listView, indexOf(rows, "回访王府井店"));
        info = waitForScreen(MissionPlanningInfomationActivity.class);
        click(info, R.id.HEADER_RIGHT_BTN_ID);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未完成").performClick();
        alarms().fireAlarm(onlyAlarm(id));
        settle();
        assertEquals("电话回访", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    // ---- helpers ----

    /** Signs in, opens the communicate tab and taps grid item n, which opens the given screen. */
    private <T extends Activity> T openWork(int n, Class<T> cls) {
        final HomeActivity home = startSignedIn();
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 3).performClick();
        final GridView[] grid = new GridView[1];
        waitUntil("the communicate tab", () -> {
            for (Fragment f : home.getFragmentManager().getFragments()) {
                if (f instanceof CommunicateFragment && f.getView() != null) {
                    grid[0] = (GridView) f.getView().findViewById(R.id.gridView);
                }
            }
            return grid[0] != null;
        });
        grid[0].performItemClick(grid[0].getAdapter().getView(n, null, grid[0]), n, n);
        T screen = waitForScreen(cls);
        assertEquals(BelrovikSKApplication.user.getUserid(), screen.getIntent().getStringExtra("id"));
        return screen;
    }

    /** The child hands its result back and the parent comes to the front again. */
    private void backTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        returnResult(parent, child);
        new Instrumentation().callActivityOnResume(parent);
        settle();
    }

    /** A tap on row n of the list with the given id, once the list shows its rows. */
    private void pick(Activity activity, int listId, final int n) {
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        waitUntil("row " + n, () -> list.getChildCount() > n - list.getFirstVisiblePosition());
        list.performItemClick(row(list, n), n, list.getAdapter().getItemId(n));
    }

    /** Row n as the list shows it (built by the adapter when it is not on screen). */
    private View row(AdapterView<?> list, int n) {
        int child = n - list.getFirstVisiblePosition();
        if (child >= 0 && child < list.getChildCount()) {
            return list.getChildAt(child);
        }
        return list.getAdapter().getView(n, null, list);
    }

    /** The texts of every row of the list, one row after another. */
    private String shown(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list))).append("|\n");
        }
        return sb.toString();
    }

    private int indexOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + " in\n" + shown(list));
    }

    /** Sets the first wheels of the picker dialog on screen to the given values and confirms. */
    private void confirmPicker(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root, NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        withText(root, "确定").performClick();
        settle();
    }

    private <V extends View> void collect(View view, Class<V> cls, List<V> found) {
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }

    private View withText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView tv : views) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        throw new AssertionError("nothing shows " + text + " in\n" + texts(root));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The one alarm set, which must be the reminder of the given schedule. */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(String scheduleId) {
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        Intent intent = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(scheduleId, intent.getStringExtra("id"));
        return set.get(0);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialogText(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }
}
