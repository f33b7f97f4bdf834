/*
 * Drives the shopping app's screens under Robolectric against a test server whose tables are read
 * back to check each step: counters (shelves and the products on them), the cart, checkout through
 * address and payment, and the order list, detail and tracking screens. Each test starts signed
 * in, walks the screens by tapping views, then waits for the screen or the server table to reach
 * the expected state. The guide flags are set before every test, and checkout stores the
 * order-confirmation screen in a field so a payment result can later be handed back to it.
 */
package tech.belrovik.shuangkuai;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import java.util.concurrent.atomic.AtomicBoolean;

import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.center.OrderInfoForCenterActivity;
import tech.belrovik.shuangkuai.center.OrderManagementActivity;
import tech.belrovik.shuangkuai.center.OrderStateActivity;
import tech.belrovik.shuangkuai.center.template.StorageTemplateActivity;
import tech.belrovik.shuangkuai.center.template.TemplateModifyActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.search.CouponListActivity;
import tech.belrovik.shuangkuai.search.ProductListActivity;
import tech.belrovik.shuangkuai.storage.DetermineOrderActivity;
import tech.belrovik.shuangkuai.storage.PaymentMethodActivity;
import tech.belrovik.shuangkuai.storage.ReceivingAddressActivity;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.shuangkuai.wxapi.WXPayEntryActivity;
import tech.belrovik.tools.FunctionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Counters, the cart, checkout, payment and orders. */
public class OrderJobsTest extends AppTestBase {

    /** A returning user: the first-open guides have been seen. */
    @Before
    public void guidesSeen() {
        // Each first-open key is stored as true in the application's preferences before every test
        // runs, so the screens reached later open straight to their content.
        for (String key : new String[]{"First_To_Template", "First_To_Template_Modify", "First_To_Product_Public",
                "First_To_Product_Private", "First_To_Storage", "First_To_Like", "First_To_Tweet"}) {
            FunctionUtil.edit(RuntimeEnvironment.getApplication(), key, true);
        }
    }

    // ---- counters ----

    @Test
    public void counterManagement() {
        // The signed-in user starts with two counters on the server, f1 and f2, listed in that
        // order.
        StorageTemplateActivity screen = openCounters();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil("two counters", () -> rowCount(list) == 2);
        assertTrue(texts(rowView(list, 0)).contains("我的柜台"));
        assertTrue(texts(rowView(list, 1)).contains("厨房专区"));

        // The state button on the second row makes f2 the counter in use; the next assertion
        // checks that f1 then drops to type 0, so only one counter holds type 1.
        rowView(list, 1).findViewById(R.id.state).performClick();
        waitUntil("f2 in use", () -> serverRow("shelves", "id", "f2").getIntValue("type") == 1);
        assertEquals(0, serverRow("shelves", "id", "f1").getIntValue("type"));

        tapRow(list, 0);
        TemplateModifyActivity edit = waitForScreen(TemplateModifyActivity.class);
        assertEquals("f1", edit.getIntent().getStringExtra("id"));
        waitUntil("name", () -> "我的柜台".equals(text(edit, R.id.name)));
        GridView products = (GridView) edit.findViewById(R.id.mGridView);
        waitUntil("products", () -> rowCount(products) == 2);

        // The right header button switches the list into edit mode; a second press saves the edit.
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        rowView(list, 1).findViewById(R.id.select).performClick();
        click(screen, R.id.delete);
        // Deleting in edit mode removes the row from the adapter at once, while the server still
        // holds f2 until the edit is saved by the next header press.
        assertEquals(1, list.getAdapter().getCount());
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("f2 deleted", () -> serverRow("shelves", "id", "f2") == null);
        waitUntil("one counter", () -> rowCount(list) == 1);

        click(screen, R.id.add);
        TemplateModifyActivity created = waitForScreen(TemplateModifyActivity.class);
        // The add button opens the edit screen in the creating mode, which carries -13 as its mode
        // extra rather than an id.
        assertEquals(-13, created.getIntent().getIntExtra("mode", 0));
    }

    @Test
    public void createAndEditCounter() {
        StorageTemplateActivity screen = openCounters();
        waitUntil("two counters", () -> rowCount((ListView) screen.findViewById(R.id.listView)) == 2);
        click(screen, R.id.add);
        TemplateModifyActivity edit = waitForScreen(TemplateModifyActivity.class);
        // Opening the edit screen from add creates the counter on the server, so the user's shelf
        // count goes from 2 to 3 and the new one is the third row in table order.
        waitUntil("created", () -> shelvesOf("u1").size() == 3);
        String id = shelvesOf("u1").get(2).getString("id");
        EditText name = (EditText) edit.findViewById(R.id.name);
        waitUntil("name shown", () -> "我的柜台".equals(name.getText().toString()));

        type(edit, R.id.name, "客厅专区");
        click(edit, R.id.save);
        waitForToast("名字更改成功");
        assertEquals("客厅专区", serverRow("shelves", "id", id).getString("name"));

        // the first tile opens the product list; a product is put on the new counter from its page
        ((ViewGroup) edit.findViewById(R.id.layout)).getChildAt(0).performClick();
        ProductListActivity products = waitForScreen(ProductListActivity.class);
        GridView grid = (GridView) products.findViewById(R.id.mGridView);
        waitUntil("products", () -> rowCount(grid) > 0);
        tapRow(grid, positionOf(grid, "p203"));
        ProductActivity product = waitForScreen(ProductActivity.class);
        waitUntil("counters offered", () -> product.findViewById(R.id.insert).isClickable());
        click(product, R.id.insert);
        waitUntil("counter chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView counters = (ListView) chooser.findViewById(R.id.listView);
        // The chooser lists the counters in the same order as the server rows, so position 2 is
        // the counter just created.
        rowView(counters, 2).performClick();
        chooser.findViewById(R.id.ok).performClick();
        waitForToast("上架成功");
        assertNotNull(serverRow("shelfItems", "favId", id, "itemId", "p203"));

        click(product, R.id.back);
        click(products, R.id.HEADER_LEFT_BTN_ID);
        // Returning from the product list to the edit screen makes it reload, and the new counter
        // then shows the one product put on it.
        backTo(edit, products);
        GridView shelf = (GridView) edit.findViewById(R.id.mGridView);
        waitUntil("the counter's product", () -> rowCount(shelf) == 1);

        // the coupon tile, left again at once: the coupon page is shown and the product is listed once
        ((ViewGroup) edit.findViewById(R.id.layout)).getChildAt(1).performClick();
        CouponListActivity coupons = waitForScreen(CouponListActivity.class);
        click(coupons, R.id.HEADER_LEFT_BTN_ID);
        backTo(edit, coupons);
        ViewPager pages = (ViewPager) edit.findViewById(R.id.storage_viewPager);
        waitUntil("coupon page", () -> pages.getCurrentItem() == 1);
        quiet();
        assertEquals(1, rowCount(shelf));
        // A long press on the tile starts removal, and the confirmation dialog's OK sends the
        // delete; the server row and the grid tile both go.
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, rowView(shelf, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForToast("删除成功");
        assertNull(serverRow("shelfItems", "favId", id, "itemId", "p203"));
        assertEquals(0, rowCount(shelf));
    }

    /** One counter must stay; a name has 1 to 10 characters; at ten counters no more can be added. */
    @Test
    public void counterRules() {
        // Each refusal below is checked on the server as well as on screen, so a rule kept only in
        // the view would fail the test.
        StorageTemplateActivity screen = openCounters();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil("two counters", () -> rowCount(list) == 2);
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        // Selecting every row and deleting would leave no counter, so the screen refuses with a
        // toast and keeps both rows.
        click(screen, R.id.all_select);
        click(screen, R.id.delete);
        waitForToast("至少保留一个模板。");
        assertEquals(2, rowCount(list));
        click(screen, R.id.HEADER_RIGHT_BTN_ID);   // saved after the refusal: nothing is deleted
        quiet();
        assertEquals(2, shelvesOf("u1").size());
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        rowView(list, 1).findViewById(R.id.select).performClick();
        click(screen, R.id.delete);
        click(screen, R.id.HEADER_LEFT_BTN_ID);    // taken back, then saved: nothing is deleted
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        click(screen, R.id.HEADER_RIGHT_BTN_ID);
        quiet();
        assertEquals(2, shelvesOf("u1").size());

        tapRow(list, 0);
        TemplateModifyActivity edit = waitForScreen(TemplateModifyActivity.class);
        waitUntil("name shown", () -> "我的柜台".equals(text(edit, R.id.name)));
        // The empty name and the 11-character name both break the 1-to-10 rule and get the same
        // dialog; resetting ShadowDialog lets the second pass wait for a new dialog instead of the
        // first one.
        for (String name : new String[]{"", "一二三四五六七八九十百"}) {
            type(edit, R.id.name, name);
            click(edit, R.id.save);
            waitForDialog("模板名字不能为空，且不能多于10个字。");
            ShadowDialog.reset();
        }
        quiet();
        // After both refused saves the server name is unchanged.
        assertEquals("我的柜台", serverRow("shelves", "id", "f1").getString("name"));

        // Loop runs for i = 3 to 10, so eight requests are sent; with the two existing counters
        // the user reaches ten.
        for (int i = 3; i <= 10; i++) {   // eight more counters, made on another device
            SKApiManager.createStorage("柜台" + i, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Each response body is closed so the HTTP connection is released; the reply
                    // itself is not checked, and the wait below reads the server table instead.
                    response.body().close();
                }
            });
        }
        waitUntil("ten counters", () -> shelvesOf("u1").size() == 10);
        click(edit, R.id.HEADER_LEFT_BTN_ID);
        // Handing the edit screen's result back to the list makes it reload, and at ten rows the
        // add button is hidden.
        returnResult(screen, edit);
        waitUntil("ten rows", () -> rowCount(list) == 10);
        waitUntil("no add button", () -> !screen.findViewById(R.id.add).isShown());
    }

    // ---- cart ----

    @Test
    public void shoppingCart() {
        // The cart starts with two rows: the kettle (ci1, amount 2, ticked) and the rice (ci2, not
        // ticked).
        HomeActivity home = startSignedIn();
        ShoppingCartActivity cart = openCart(home);
        ListView list = (ListView) cart.findViewById(R.id.mListView);
        waitUntil("two rows", () -> rowCount(list) == 2);
        assertTrue(texts(rowView(list, 0)).contains("星河电热水壶 1.7L"));
        assertTrue(texts(rowView(list, 1)).contains("青禾有机大米 5kg"));
        waitUntil("total of the ticked row", () -> sumText(cart).contains("￥198.0"));   // (89 + 10) x 2
        quiet();

        // One tap on plus raises the kettle amount to 3 on the server and the total to (89 + 10) x
        // 3 = 297.
        tap(rowView(list, 0).findViewById(R.id.add_btn), 0);
        waitUntil("three kettles", () -> sumText(cart).contains("￥297.0"));
        assertEquals(3, serverRow("cart", "id", "ci1").getIntValue("amount"));
        tap(rowView(list, 0).findViewById(R.id.minus_btn), 0);
        waitUntil("two kettles", () -> sumText(cart).contains("￥198.0"));

        rowView(list, 1).findViewById(R.id.select).performClick();
        waitUntil("both ticked", () -> sumText(cart).contains("￥279.0"));   // 198 + 69 + 12
        rowView(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("kettle removed", () -> serverRow("cart", "id", "ci1") == null && rowCount(list) == 1);
        // With the kettles gone only the rice is ticked, so the total is 69 + 12 = 81.
        waitUntil("total without it", () -> sumText(cart).contains("￥81.0"));

        rowView(list, 0).findViewById(R.id.image).performClick();
        ProductActivity product = waitForScreen(ProductActivity.class);
        // Tapping a cart row's image opens the product page for that item in the cart mode.
        assertEquals("p201", product.getIntent().getStringExtra("id"));
        assertEquals(R.id.Product_Information_Mode_For_Cart, product.getIntent().getIntExtra("mode", 0));
    }

    /** An amount stops at the stock; quick taps and deletions each count; paying needs a ticked row. */
    @Test
    public void cartRules() throws InterruptedException {
        HomeActivity home = startSignedIn();
        AtomicBoolean put = new AtomicBoolean();
        // The whole stock of 15 tents is put in the cart directly through the API, so the cart row
        // already holds the maximum; a reply body holding "status":0 sets the flag the next wait
        // polls.
        SKApiManager.put2Cart("p302", 15, new Callback() {   // the whole stock of tents
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                put.set(response.body().string().contains("\"status\":0"));
            }
        });
        waitUntil("tents in the cart", put::get);
        ShoppingCartActivity cart = openCart(home);
        ListView list = (ListView) cart.findViewById(R.id.mListView);
        waitUntil("three rows", () -> rowCount(list) == 3);
        // Row 2 is the tents; a further plus is refused with a toast and the shown count stays at
        // 15.
        tap(rowView(list, 2).findViewById(R.id.add_btn), 0);
        waitForToast("已是最大库存量了");
        assertEquals("15", text(rowView(list, 2), R.id.count));
        quiet();
        assertTrue(sumText(cart).contains("￥8733.0"));   // 198 + (549 + 20) x 15

        // The select-all text toggles: the first press ticks every row (8814) and the second
        // clears them (0.0).
        click(cart, R.id.select_text);
        waitUntil("all ticked", () -> sumText(cart).contains("￥8814.0"));   // 8733 + 69 + 12
        click(cart, R.id.select_text);
        waitUntil("nothing ticked", () -> sumText(cart).contains("￥0.0"));
        click(cart, R.id.pay_btn);
        waitForToast("请选择要购买的商品");
        // With nothing ticked, paying only shows a toast; startedScreens drains the recorded start
        // intents and the address screen must not be among them.
        assertFalse(startedScreens().contains(ReceivingAddressActivity.class.getName()));

        // Two quick taps: both replies come back before the screen is redrawn.
        View add = rowView(list, 0).findViewById(R.id.add_btn);
        // The kettle amount starts at 2, so two taps that both count give 4; if the second reply
        // overwrote the first the count would stay at 3.
        tap(add, 0);
        tap(add, 0);
        repliesArrive();
        waitUntil("four kettles", () -> "4".equals(text(rowView(list, 0), R.id.count)));

        // The rice row is deleted after the reply to the kettles' deletion, before the screen shows it.
        View rice = rowView(list, 1).findViewById(R.id.delete_btn);
        rowView(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        repliesArrive();
        rice.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("kettles and rice removed", () -> rowCount(list) == 1 && serverRow("cart", "id", "ci2") == null);
        assertTrue(texts(rowView(list, 0)).contains("帐篷"));
        assertNull(serverRow("cart", "id", "ci1"));
    }

    // ---- checkout and payment ----

    @Test
    public void checkoutLeavesAnUnpaidOrder() {
        // Checkout ticks only the kettles, so the order holds one product line of amount 2, and
        // the cart row ci1 is taken away once the order is made.
        PaymentMethodActivity pay = checkout(startSignedIn());
        String sn = pay.getIntent().getStringExtra("sn");
        JSONObject order = serverRow("orders", "masterOrderSn", sn);
        assertEquals(0, order.getIntValue("status"));
        assertEquals("王先生", order.getString("buyerName"));
        assertEquals("广东省广州市市辖区天河路1号", order.getString("buyerAddress"));
        assertEquals(2, order.getJSONArray("products").getJSONObject(0).getIntValue("amount"));
        assertNull(serverRow("cart", "id", "ci1"));

        // the payment stand-in answers unpaid
        tapRow((ListView) pay.findViewById(R.id.listView), 0);
        WXPayEntryActivity wx = waitForScreen(WXPayEntryActivity.class);
        returnResult(pay, wx);
        // The payment screen closes once its result arrives; passing its result on to the stored
        // confirmation screen is what shows the failure dialog, so checkout must have set confirm
        // first.
        assertTrue(pay.isFinishing());
        returnResult(confirm, pay);
        waitForDialog("支付失败");
        // A charge row is recorded even though the order stays at status 0.
        assertEquals(0, serverRow("orders", "masterOrderSn", sn).getIntValue("status"));
        assertEquals("alipay", serverRow("charges", "orderNo", sn).getString("channel"));
    }

    @Test
    public void paidCheckoutOpensTheOrder() {
        PaymentMethodActivity pay = checkout(startSignedIn());
        String sn = pay.getIntent().getStringExtra("sn");
        // Row 1 of the payment list is the wx channel; the flag makes the payment entry screen
        // report paid for this run.
        WXPayEntryActivity.answerPaidForTest(true);   // a new process answers unpaid again
        tapRow((ListView) pay.findViewById(R.id.listView), 1);
        WXPayEntryActivity wx = waitForScreen(WXPayEntryActivity.class);
        // The server marks the order paid before the payment result is returned, so the detail
        // screen opened next finds status 1 and the paid amount of 198.0.
        server.paymentSucceeded(sn);   // what Ping++'s webhook does
        returnResult(pay, wx);
        OrderInfoForCenterActivity detail = waitForScreen(OrderInfoForCenterActivity.class);
        assertEquals(sn, detail.getIntent().getStringExtra("id"));
        waitUntil("paid order shown", () -> "待发货".equals(text(detail, R.id.order_state)));
        assertEquals("198.0元", text(detail, R.id.out_of_pocket));
        assertEquals(1, serverRow("orders", "masterOrderSn", sn).getIntValue("status"));
        assertEquals("wx", serverRow("charges", "orderNo", sn).getString("channel"));
    }

    /**
     * The address screen asks for each empty field in turn and goes on only when all are filled; there, two quick
     * taps on the amount both count.
     */
    @Test
    public void addressChecks() throws InterruptedException {
        // The kettles alone are ticked, so the total is (89 + 10) x 2 = 198.
        ShoppingCartActivity cart = openCart(startSignedIn());
        waitUntil("total", () -> sumText(cart).contains("￥198.0"));
        click(cart, R.id.pay_btn);
        ReceivingAddressActivity address = waitForScreen(ReceivingAddressActivity.class);
        // Each save names only the first empty field in the order receiver, phone, area, address,
        // and every field but the last is filled before the next save.
        click(address, R.id.save_btn);
        waitForDialog("请输入收货人名字。");
        type(address, R.id.receiver, "王先生");
        click(address, R.id.save_btn);
        waitForDialog("请输入收货人联系电话。");
        type(address, R.id.phone, "13900000010");
        click(address, R.id.save_btn);
        waitForDialog("请选择省市区。");
        click(address, R.id.area);
        // The area dialog is accepted with its default choice; checkout asserts that this gives
        // the province, city and district text.
        tapText(ShadowDialog.getLatestDialog(), "确定");
        click(address, R.id.save_btn);
        waitForDialog("请输入详细地址。");
        // With the address still empty, the order-confirmation screen must not have been started.
        assertFalse(startedScreens().contains(DetermineOrderActivity.class.getName()));
        type(address, R.id.address, "天河路1号");
        click(address, R.id.save_btn);
        DetermineOrderActivity order = waitForScreen(DetermineOrderActivity.class);
        ListView list = (ListView) order.findViewById(R.id.mListView);
        View add = rowView(list, 0).findViewById(R.id.add_btn);
        // The kettle row starts at amount 2 here too, so both taps counting gives 4.
        tap(add, 0);
        tap(add, 0);
        repliesArrive();
        waitUntil("four kettles", () -> "4".equals(text(rowView(list, 0), R.id.count)));
    }

    // ---- orders ----

    @Test
    public void orderList() {
        // An order-mode search for the keyword opens the order list on its first tab, which lists
        // unpaid orders.
        OrderManagementActivity orders = search(startSignedIn(), SearchActivity.MODE_ORDER, "电热水壶", OrderManagementActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.mListView);
        waitUntil("the unpaid one", () -> rowCount(list) == 1 && texts(rowView(list, 0)).contains("订单号:SO8800000004"));
        // The state button on an unpaid order opens the payment screen with the order number as
        // the sn extra.
        rowView(list, 0).findViewById(R.id.state).performClick();
        assertEquals("SO8800000004", waitForScreen(PaymentMethodActivity.class).getIntent().getStringExtra("sn"));

        // Tab 3 lists finished orders and tab 1 lists orders awaiting shipment; the keyword filter
        // carries over to each tab.
        ordersTab(orders, 3);
        waitUntil("no finished one with the keyword", () -> rowCount(list) == 0);
        ordersTab(orders, 1);
        waitUntil("the one awaiting shipment", () -> rowCount(list) == 1 && texts(rowView(list, 0)).contains("订单号:SO8800000003"));
        // Tapping the row opens the detail screen with the order number as its id extra, while the
        // row's state button opens tracking with it as sn.
        rowView(list, 0).performClick();
        assertEquals("SO8800000003", waitForScreen(OrderInfoForCenterActivity.class).getIntent().getStringExtra("id"));
        rowView(list, 0).findViewById(R.id.state).performClick();
        assertEquals("SO8800000003", waitForScreen(OrderStateActivity.class).getIntent().getStringExtra("sn"));
    }

    @Test
    public void orderDetail() {
        OrderManagementActivity orders = search(startSignedIn(), SearchActivity.MODE_ORDER, "电热水壶", OrderManagementActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.mListView);
        waitUntil("the unpaid one", () -> rowCount(list) == 1);
        rowView(list, 0).performClick();
        OrderInfoForCenterActivity detail = waitForScreen(OrderInfoForCenterActivity.class);
        waitUntil("unpaid order", () -> "待付款".equals(text(detail, R.id.order_state)));
        // The unpaid order o4 holds two product lines, and nothing has been paid yet, so the
        // amount paid reads 0.0.
        assertEquals("398.0元", text(detail, R.id.pay_price));   // 299 + 89 + 10
        assertEquals("38.5元", text(detail, R.id.commision));
        assertEquals("0.0元", text(detail, R.id.out_of_pocket));
        ListView products = (ListView) detail.findViewById(R.id.listView);
        // Header rows are subtracted so only the product lines are counted.
        assertEquals(2, products.getAdapter().getCount() - products.getHeaderViewsCount());

        click(detail, R.id.HEADER_RIGHT_BTN_ID);
        Intent share = shareTo(1);
        // The shared link ends with the order detail page for this order number.
        assertTrue(share.getStringExtra("url").endsWith("orderDtl.html?oId=SO8800000004"));
        click(detail, R.id.operation);
        assertEquals("SO8800000004", waitForScreen(PaymentMethodActivity.class).getIntent().getStringExtra("sn"));

        // Closing an unpaid order sets status 4 on the server and hides the operation button.
        click(detail, R.id.close_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForToast("订单关闭成功");
        waitUntil("shown closed", () -> "已关闭".equals(text(detail, R.id.order_state)));
        assertEquals(View.GONE, detail.findViewById(R.id.operation).getVisibility());
        assertEquals(4, serverRow("orders", "id", "o4").getIntValue("status"));
        // the list, not reloaded, still offers to pay it; the server refuses a charge
        rowView(list, 0).findViewById(R.id.state).performClick();
        PaymentMethodActivity pay = waitForScreen(PaymentMethodActivity.class);
        tapRow((ListView) pay.findViewById(R.id.listView), 0);
        waitUntil("refused", () -> "支付失败".equals(latestToast()) && pay.isFinishing());
        assertEquals(0, server.table("charges").size());

        ordersTab(orders, 1);
        waitUntil("the one awaiting shipment", () -> rowCount(list) == 1 && texts(rowView(list, 0)).contains("SO8800000003"));
        rowView(list, 0).performClick();
        OrderInfoForCenterActivity paid = waitForScreen(OrderInfoForCenterActivity.class);
        waitUntil("paid order", () -> "待发货".equals(text(paid, R.id.order_state)));
        // On an order awaiting shipment the same button finishes it instead of closing it: the
        // toast differs and the server status becomes 3.
        click(paid, R.id.close_order);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForToast("订单状态更改成功。");
        waitUntil("shown finished", () -> "已完成".equals(text(paid, R.id.order_state)));
        assertEquals(3, serverRow("orders", "id", "o3").getIntValue("status"));
        click(paid, R.id.operation);
        assertEquals("SO8800000003", waitForScreen(OrderStateActivity.class).getIntent().getStringExtra("sn"));
    }

    @Test
    public void orderTracking() {
        // Tab 2 lists shipped orders; the order found there already has two tracking entries.
        OrderStateActivity state = openTracking("空气净化器", 2);
        assertEquals("SO8800000002", state.getIntent().getStringExtra("sn"));
        assertEquals("YT2000000002", text(state, R.id.express_id));
        ViewGroup entries = (ViewGroup) state.findViewById(R.id.layout3);
        waitUntil("two entries", () -> entries.getChildCount() == 2);
        assertTrue(texts(entries.getChildAt(0)).contains("【上海】快件正在派送中"));

        type(state, R.id.edit, "【上海】快件已到达静安营业点");
        click(state, R.id.send);
        // A sent entry is stored on the server and shown first, so the newest entry is at index 0.
        waitUntil("three entries", () -> entries.getChildCount() == 3);
        assertTrue(texts(entries.getChildAt(0)).contains("【上海】快件已到达静安营业点"));
        assertNotNull(serverRow("tracks", "context", "【上海】快件已到达静安营业点"));

        // After the insert the last view is the oldest entry; confirming its deletion removes the
        // view and the server row with id 3003.
        entries.getChildAt(2).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitUntil("two again", () -> entries.getChildCount() == 2);
        assertNull(serverRow("tracks", "id", 3003));
    }

    /** An empty entry is not sent; an order with no entries gets its first one, which ships it. */
    @Test
    public void trackingRules() {
        OrderStateActivity state = openTracking("空气净化器", 2);
        ViewGroup entries = (ViewGroup) state.findViewById(R.id.layout3);
        waitUntil("two entries", () -> entries.getChildCount() == 2);
        // Sending with the text field empty adds nothing: the screen keeps two entries and the
        // tracks table, which holds entries for all orders, stays at 5 rows.
        click(state, R.id.send);
        quiet();
        assertEquals(2, entries.getChildCount());
        assertEquals(5, server.table("tracks").size());

        // SO8800000003 sits on tab 1, awaiting shipment, with no entries; the tracking screen must
        // stay open with an empty list rather than close.
        OrderStateActivity none = openTracking("电热水壶", 1);
        ViewGroup first = (ViewGroup) none.findViewById(R.id.layout3);
        quiet();
        assertFalse(none.isFinishing());
        assertEquals(0, first.getChildCount());
        type(none, R.id.edit, "【广州】已揽收");
        click(none, R.id.send);
        waitUntil("the first entry", () -> first.getChildCount() == 1);
        assertTrue(texts(first.getChildAt(0)).contains("【广州】已揽收"));
        // The first entry moves the order from status 1 to 2, shipped.
        assertEquals(2, serverRow("orders", "sn", "SO8800000003").getIntValue("status"));
    }

    // ---- helpers ----

    /** The state button of the only order on a tab of the list for a keyword. */
    private OrderStateActivity openTracking(String keyword, int status) {
        // The status doubles as the tab index, since tabs 1 to 3 list orders of status 1 to 3; for
        // example status 2 opens tab 2 and waits for a row whose server order has status 2.
        OrderManagementActivity orders = search(startSignedIn(), SearchActivity.MODE_ORDER, keyword, OrderManagementActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.mListView);
        // Switching tabs before the first tab has loaded could let that tab's late reply fill the
        // list.
        quiet();  // the first tab's orders are in before the tab is switched, as for a user
        ordersTab(orders, status);
        // The shown order id starts with the four characters of its label, so substring(4) turns
        // "订单号:SO8800000002" into "SO8800000002" for the server lookup.
        waitUntil("the order", () -> rowCount(list) == 1 && serverRow("orders", "sn", text(rowView(list, 0), R.id.order_id).substring(4))
                .getIntValue("status") == status);
        rowView(list, 0).findViewById(R.id.state).performClick();
        return waitForScreen(OrderStateActivity.class);
    }

    /**
     * The tab is chosen by clicking the text view inside the indexed child of the page selector.
     */
    private void ordersTab(OrderManagementActivity orders, int index) {
        ((ViewGroup) orders.findViewById(R.id.page_selector)).getChildAt(index).findViewById(R.id.text).performClick();
    }

    /**
     * Set by checkout and used by checkoutLeavesAnUnpaidOrder to receive the payment screen's
     * result; JUnit makes a new test instance for each test, so it is null until checkout runs.
     */
    private DetermineOrderActivity confirm;

    /** From the cart (the kettles ticked) through the address to the order, and on to payment. */
    private PaymentMethodActivity checkout(HomeActivity home) {
        ShoppingCartActivity cart = openCart(home);
        waitUntil("total", () -> sumText(cart).contains("￥198.0"));
        click(cart, R.id.pay_btn);
        ReceivingAddressActivity address = waitForScreen(ReceivingAddressActivity.class);
        type(address, R.id.receiver, "王先生");
        type(address, R.id.phone, "13900000010");
        click(address, R.id.area);
        tapText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("广东省广州市市辖区", text(address, R.id.area));
        type(address, R.id.address, "天河路1号");
        click(address, R.id.save_btn);
        confirm = waitForScreen(DetermineOrderActivity.class);
        String shown = texts(confirm.findViewById(R.id.mainView));
        // The confirmation screen must show the receiver, the full address joined from area and
        // detail, and the total 198.00 before payment is started.
        assertTrue(shown.contains("收货人:王先生") && shown.contains("广东省广州市市辖区天河路1号") && shown.contains("￥198.00"));
        click(confirm, R.id.pay_btn);
        return waitForScreen(PaymentMethodActivity.class);
    }

    private ShoppingCartActivity openCart(HomeActivity home) {
        // The cart is reached from the fifth home tab, index 4.
        click(tab(home, 4), R.id.shopping_cart);
        return waitForScreen(ShoppingCartActivity.class);
    }

    /** The screens started so far and not yet opened. */
    private List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // Each nextStarted call consumes one recorded start intent until it returns null, so a
        // second call to this method sees only screens started after the first.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private String sumText(ShoppingCartActivity cart) {
        return text(cart, R.id.sum);
    }

    /**
     * Collects the shelves rows whose userId matches, in the server table's order; tests rely on
     * that order to find a newly added counter at the end.
     */
    private List<JSONObject> shelvesOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : server.table("shelves")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** The position of the product with this id in a list of products. */
    private int positionOf(AdapterView<?> list, String productId) {
        // Items are cast to Product, so the list's adapter must hold products; if no id matches,
        // the AssertionError fails the test and names the missing product.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (productId.equals(((Product) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError("no " + productId);
    }

    private StorageTemplateActivity openCounters() {
        // The counters screen is opened from the signed-in home screen through the work entry with
        // index 9.
        return openWork(startSignedIn(), 9, StorageTemplateActivity.class);
    }

    private int rowCount(AbsListView list) {
        // Returns -1 while no adapter is set, so a wait for a count of 0 passes only once the list
        // has actually loaded empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
