package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tech.belrovik.shuangkuai.communicate.CreateCustomerActivity;
import tech.belrovik.shuangkuai.communicate.CustomerInformationActivity;
import tech.belrovik.shuangkuai.communicate.CustomerManagementActivity;
import tech.belrovik.shuangkuai.communicate.CustomerSelectorActivity;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.tools.CreateElementUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialogText(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }
}
