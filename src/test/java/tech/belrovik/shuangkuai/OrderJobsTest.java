package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.center.template.StorageTemplateActivity;
import tech.belrovik.shuangkuai.center.template.TemplateModifyActivity;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.shuangkuai.home.StorageFragment;
import tech.belrovik.shuangkuai.storage.ReceivingAddressActivity;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.search.CouponListActivity;
import tech.belrovik.shuangkuai.search.ProductListActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18-J26: counters, the cart, checkout, payment and orders. */
public class OrderJobsTest extends AppTestBase {

    /** A returning user: the first-open guides have been seen. */
    @Before
    public void guidesSeen() {
        for (String key : new String[]{"First_To_Template", "First_To_Template_Modify", "First_To_Product_Public",
                "First_To_Product_Private", "First_To_Storage", "First_To_Like", "First_To_Tweet"}) {
            FunctionUtil.edit(RuntimeEnvironment.getApplication(), key, true);
        }
    }

    // ---- J18, J19 counters ----

    @Test
    public void counterManagement() {
        StorageTemplateActivity screen = openCounters();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil("two counters", () -> rowCount(list) == 2);
        assertTrue(texts(row(list, 0)).contains("我的柜台"));
        assertTrue(texts(row(list, 1)).contains("厨房专区"));

        row(list, 1).findViewById(R.id.state).performClick();
        waitUntil("f2 in use", () -> row("shelves", "id", "f2").getIntValue("type") == 1);
        assertEquals(0, row("shelves", "id", "f1").getIntValue("type"));

        itemClick(list, 0);
        TemplateModifyActivity edit = waitForScreen(TemplateModifyActivity.class);
        assertEquals("f1", edit.getIntent().getStringExtra("id"));
        waitUntil("name", () -> "我的柜台".equals(((EditText) edit.findViewById(R.id.name)).getText().toString()));
        GridView products = (GridView) edit.findViewById(R.id.mGridView);
        waitUntil("products", () -> products.getAdapter() != null && products.getAdapter().getCount() == 2);

        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        row(list, 1).findViewById(R.id.select).performClick();
        click(screen, R.id.delete);
        assertEquals(1, list.getAdapter().getCount());
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("f2 deleted", () -> row("shelves", "id", "f2") == null);
        waitUntil("one counter", () -> rowCount(list) == 1);

        click(screen, R.id.add);
        TemplateModifyActivity created = waitForScreen(TemplateModifyActivity.class);
        assertEquals(-13, created.getIntent().getIntExtra("mode", 0));
        settle();
    }

    @Test
    public void createAndEditCounter() {
        StorageTemplateActivity screen = openCounters();
        waitUntil("two counters", () -> rowCount((ListView) screen.findViewById(R.id.listView)) == 2);
        click(screen, R.id.add);
        TemplateModifyActivity edit = waitForScreen(TemplateModifyActivity.class);
        waitUntil("created", () -> row("shelves", "name", "我的柜台") != null && shelvesOf("u1").size() == 3);
        String id = shelvesOf("u1").get(2).getString("id");
        EditText name = (EditText) edit.findViewById(R.id.name);
        waitUntil("name shown", () -> "我的柜台".equals(name.getText().toString()));

        type(edit, R.id.name, "客厅专区");
        click(edit, R.id.save);
        waitUntil("renamed", () -> "名字更改成功".equals(latestToast()));
        assertEquals("客厅专区", row("shelves", "id", id).getString("name"));

        // the first tile opens the product list; a product is put on the new counter from its page
        ((android.view.ViewGroup) edit.findViewById(R.id.layout)).getChildAt(0).performClick();
        ProductListActivity products = waitForScreen(ProductListActivity.class);
        GridView grid = (GridView) products.findViewById(R.id.mGridView);
        waitUntil("products", () -> rowCount(grid) > 0);
        itemClick(grid, positionOf(grid, "p203"));
        ProductActivity product = waitForScreen(ProductActivity.class);
        waitUntil("counters offered", () -> product.findViewById(R.id.insert).isClickable());
        click(product, R.id.insert);
        waitUntil("counter chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        ListView counters = (ListView) chooser.findViewById(R.id.listView);
        row(counters, 2).performClick();
        chooser.findViewById(R.id.ok).performClick();
        waitUntil("shelved", () -> "上架成功".equals(latestToast()));
        assertTrue(shelfHolds(id, "p203"));

        click(product, R.id.back);
        click(products, R.id.HEADER_LEFT_BTN_ID);
        returnResult(edit, products);
        backTo(edit);
        GridView shelf = (GridView) edit.findViewById(R.id.mGridView);
        waitUntil("the counter's product", () -> rowCount(shelf) == 1);

        // the coupon tile, left again at once: the coupon page is shown and the product is listed once
        ((android.view.ViewGroup) edit.findViewById(R.id.layout)).getChildAt(1).performClick();
        CouponListActivity coupons = waitForScreen(CouponListActivity.class);
        click(coupons, R.id.HEADER_LEFT_BTN_ID);
        returnResult(edit, coupons);
        backTo(edit);
        ViewPager pages = (ViewPager) edit.findViewById(R.id.storage_viewPager);
        waitUntil("coupon page", () -> pages.getCurrentItem() == 1);
        settle();
        assertEquals(1, rowCount(shelf));
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, row(shelf, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("removed", () -> "删除成功".equals(latestToast()));
        assertTrue(!shelfHolds(id, "p203"));
        assertEquals(0, rowCount(shelf));
    }

    // ---- J20 cart ----

    @Test
    public void shoppingCart() {
        HomeActivity home = startSignedIn();
        ShoppingCartActivity cart = openCart(home);
        ListView list = (ListView) cart.findViewById(R.id.mListView);
        waitUntil("two rows", () -> rowCount(list) == 2);
        assertTrue(texts(row(list, 0)).contains("星河电热水壶 1.7L"));
        assertTrue(texts(row(list, 1)).contains("青禾有机大米 5kg"));
        waitUntil("total of the ticked row", () -> sumText(cart).contains("￥188.0"));   // 89 x 2 + 10

        tap(row(list, 0).findViewById(R.id.add_btn));
        waitUntil("three kettles", () -> sumText(cart).contains("￥277.0"));
        assertEquals(3, row("cart", "id", "ci1").getIntValue("amount"));
        tap(row(list, 0).findViewById(R.id.minus_btn));
        waitUntil("two kettles", () -> sumText(cart).contains("￥188.0"));

        row(list, 1).findViewById(R.id.select).performClick();
        waitUntil("both ticked", () -> sumText(cart).contains("￥269.0"));   // 188 + 69 + 12
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("kettle removed", () -> row("cart", "id", "ci1") == null && rowCount(list) == 1);
        waitUntil("total without it", () -> sumText(cart).contains("￥81.0"));

        row(list, 0).findViewById(R.id.image).performClick();
        ProductActivity product = waitForScreen(ProductActivity.class);
        assertEquals("p201", product.getIntent().getStringExtra("id"));
        assertEquals(R.id.Product_Information_Mode_For_Cart, product.getIntent().getIntExtra("mode", 0));
    }

    /** An amount stops at the stock; paying needs a ticked row. */
    @Test
    public void cartRules() {
        HomeActivity home = startSignedIn();
        final boolean[] put = new boolean[1];
        SKApiManager.put2Cart("p302", 15, new Callback() {   // the whole stock of tents
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                put[0] = response.body().string().contains("\"status\":0");
            }
        });
        waitUntil("tents in the cart", () -> put[0]);
        ShoppingCartActivity cart = openCart(home);
        ListView list = (ListView) cart.findViewById(R.id.mListView);
        waitUntil("three rows", () -> rowCount(list) == 3);
        tap(row(list, 2).findViewById(R.id.add_btn));
        waitUntil("stock reached", () -> "已是最大库存量了".equals(latestToast()));
        assertEquals("15", ((TextView) row(list, 2).findViewById(R.id.count)).getText().toString());
        waitUntil("total at the stock", () -> sumText(cart).contains("￥8443.0"));   // 188 + 549 x 15 + 20

        click(cart, R.id.select_text);
        waitUntil("all ticked", () -> sumText(cart).contains("￥8524.0"));   // 8443 + 69 + 12
        click(cart, R.id.select_text);
        waitUntil("nothing ticked", () -> sumText(cart).contains("￥0.0"));
        click(cart, R.id.pay_btn);
        waitUntil("nothing to pay for", () -> "请选择要购买的商品".equals(latestToast()));
        assertFalse(startedScreens().contains(ReceivingAddressActivity.class.getName()));
    }

    // ---- helpers ----

    private ShoppingCartActivity openCart(HomeActivity home) {
        // the fifth footer cell is 柜台, whose page has the cart button
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 5).performClick();
        final View[] button = new View[1];
        waitUntil("the counter page", () -> {
            for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
                if (f instanceof StorageFragment && f.getView() != null) {
                    button[0] = f.getView().findViewById(R.id.shopping_cart);
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
        return waitForScreen(ShoppingCartActivity.class);
    }

    /** The screens started so far and not yet opened. */
    private List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private String sumText(ShoppingCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.sum)).getText().toString();
    }

    /** A finger's tap: down, then up. */
    private void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The user is back on a screen that another one covered: it resumes. */
    private void backTo(Activity activity) {
        new Instrumentation().callActivityOnResume(activity);
    }

    private List<JSONObject> shelvesOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.table("shelves")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private boolean shelfHolds(String favId, String itemId) {
        for (Object o : server.table("shelfItems")) {
            JSONObject r = (JSONObject) o;
            if (favId.equals(r.getString("favId")) && itemId.equals(r.getString("itemId"))) {
                return true;
            }
        }
        return false;
    }

    /** The position of the product with this id in a list of products. */
    private int positionOf(AdapterView<?> list, String productId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (productId.equals(((Product) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("no " + productId);
    }

    private StorageTemplateActivity openCounters() {
        HomeActivity home = startSignedIn();
        // footer cells are numbered from FOOTER_DEFAULT_ID + 1; the third is 工作台
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 3).performClick();
        final View[] grid = new View[1];
        waitUntil("the work grid", () -> {
            for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
                if (f instanceof CommunicateFragment && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.gridView);
                }
            }
            return grid[0] != null;
        });
        itemClick((GridView) grid[0], 9);
        return waitForScreen(StorageTemplateActivity.class);
    }

    /** The row of a store table whose field equals the value, or null. */
    private JSONObject row(String table, String key, Object value) {
        for (Object o : server.table(table)) {
            JSONObject r = (JSONObject) o;
            if (String.valueOf(value).equals(r.getString(key))) {
                return r;
            }
        }
        return null;
    }

    private int rowCount(AbsListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The view the list shows for a position, once laid out. */
    private View row(final AbsListView list, final int position) {
        waitUntil("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a list item, as the list reports it to its listener. */
    private void itemClick(AdapterView<?> list, int position) {
        waitUntil("item " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getAdapter().getItemId(position));
    }
}
