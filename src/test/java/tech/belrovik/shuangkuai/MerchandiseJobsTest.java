/*
 * Robolectric tests cover the product, activity and coupon detail screens, shelving them on
 * counters, the cart and the activity list. openProduct, openActivity and openCoupon reach each
 * detail through HomeActivity's tabs as a user would, then wait until its counters have loaded.
 * Shelving goes through a counter chooser dialog: dialogWithRows finds it once its rows are laid
 * out, chooserRow finds a row by text, and choose ticks rows and confirms. Results are checked
 * through toasts, dialogs and server tables read directly. sellOut calls SKApiManager directly to
 * empty a product's stock.
 */
package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.center.template.TemplateModifyActivity;
import tech.belrovik.shuangkuai.home.MerchandiseFragment;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.merchandise.ActivitiesActivity;
import tech.belrovik.shuangkuai.merchandise.CouponActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.search.ActivityListActivity;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.view.AbPullToRefreshView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product, activity and coupon details, shelving on counters, the cart and the activity list. */
public class MerchandiseJobsTest extends AppTestBase {
    /**
     * These are tab indices as passed to tab(home, index).
     */
    private static final int MERCHANDISE_TAB = 1, COMMUNICATE_TAB = 2, COUNTER_TAB = 4;

    @Test
    public void productDetailShowsTheProductAndShares() {
        HomeActivity home = startSignedIn();
        ProductActivity p = openProduct(home, MERCHANDISE_TAB, "星河智能电饭煲 3L");
        assertEquals("p101", p.getIntent().getStringExtra("id"));
        assertEquals(R.id.Product_Information_Mode_Public, p.getIntent().getIntExtra("mode", 0));
        // All texts of the whole window are gathered, so each expected label is found wherever it
        // sits.
        String shown = texts(p.getWindow().getDecorView());
        for (String s : new String[]{"￥299.0", "399.0", "佣金：￥30.0", "库存：50件", "来自：星河电器有限公司"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The description is loaded into the WebView as data, so the shadow's last loaded data is
        // checked.
        assertTrue(shadowOf((WebView) p.findViewById(R.id.description_webView)).getLastLoadData().data.contains("24小时"));
        ViewGroup banner = (ViewGroup) p.findViewById(R.id.convenientBanner);
        // Child 1 of the banner holds one page dot per image, so this product has two images.
        assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount());  // one page dot per image
        assertEquals(View.VISIBLE, p.findViewById(R.id.public_layout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.private_layout).getVisibility());

        p.findViewById(R.id.share).performClick();
        assertEquals("http://www.shop.example:1224/app/product_detail.html?pid=p101&sid=u1", shareTo(1).getStringExtra("url"));
    }

    @Test
    public void shelveAndUnshelveAProduct() {
        HomeActivity home = startSignedIn();
        ProductActivity p = openProduct(home, MERCHANDISE_TAB, "星河电热水壶 1.7L");
        p.findViewById(R.id.insert).performClick();
        // The chooser row text includes the counter's current count. f1 holds 2 products before
        // shelving p103 and 3 afterwards, as the row chosen for unshelving shows.
        choose("我的柜台(2个商品,可添加)");
        waitForToast("上架成功");
        assertNotNull(serverRow("shelfItems", "favId", "f1", "itemId", "p103"));
        tab(home, COUNTER_TAB);
        rowWith((AdapterView<?>) shown(home, R.id.mGridView), "星河电热水壶 1.7L");

        quiet();  // the detail has reloaded its counters
        p.findViewById(R.id.delete).performClick();
        choose("我的柜台(3个商品,可添加)");
        waitForToast("下架成功");
        assertNull(serverRow("shelfItems", "favId", "f1", "itemId", "p103"));
        // Unshelving from f1 removes only that counter's row; the f2 row for the same product
        // stays.
        assertNotNull(serverRow("shelfItems", "favId", "f2", "itemId", "p103"));
        tab(home, MERCHANDISE_TAB);
        // Switching away and back makes the counter tab reload, and its count must drop back to 2.
        tab(home, COUNTER_TAB);
        AdapterView<?> counter = (AdapterView<?>) shown(home, R.id.mGridView);
        waitUntil("counter reloaded", () -> counter.getCount() == 2);
        assertFalse(texts(counter).contains("星河电热水壶"));
    }

    @Test
    public void addToCartFromTheCounter() {
        HomeActivity home = startSignedIn();
        ProductActivity p = openProduct(home, COUNTER_TAB, "星河智能电饭煲 3L");
        // Opened from the counter, the product is in private mode, which shows the private layout
        // only.
        assertEquals(R.id.Product_Information_Mode_Private, p.getIntent().getIntExtra("mode", 0));
        assertEquals(View.VISIBLE, p.findViewById(R.id.private_layout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.public_layout).getVisibility());
        p.findViewById(R.id.shopping_cart).performClick();
        waitForToast("已添加至购物车");
        assertEquals(1, cartAmount("p101"));

        // After adding, the cart screen is expected to open.
        ShoppingCartActivity cart = waitForScreen(ShoppingCartActivity.class);
        ListView rows = (ListView) shown(cart, R.id.mListView);
        rowShowing(rows, "星河智能电饭煲 3L").findViewById(R.id.image).performClick();
        ProductActivity inCart = waitForScreen(ProductActivity.class);
        // A product opened from the cart hides both the public and the private layout.
        assertEquals(R.id.Product_Information_Mode_For_Cart, inCart.getIntent().getIntExtra("mode", 0));
        waitUntil("detail", () -> texts(inCart.getWindow().getDecorView()).contains("星河智能电饭煲 3L"));
        assertEquals(View.GONE, inCart.findViewById(R.id.public_layout).getVisibility());
        assertEquals(View.GONE, inCart.findViewById(R.id.private_layout).getVisibility());
    }

    @Test
    public void activityDetailCountsDownListsItsProductsAndShares() {
        HomeActivity home = startSignedIn();
        ActivitiesActivity a = openActivity(home, "周年庆 全场电器8折起");
        assertEquals("a1", a.getIntent().getStringExtra("id"));
        // The activity ends in 10 days, so the countdown first shows 9 days and 23 hours. The day
        // digits read "0" and "9", and the hour digits "2" and "3".
        waitUntil("countdown", () -> "9".equals(text(a, R.id.day_site_1)));  // ends in 10 days
        assertEquals("距离活动结束还有", text(a, R.id.timer_title));
        assertEquals("0", text(a, R.id.day_site_0));
        assertEquals("23", text(a, R.id.hour_site_0) + text(a, R.id.hour_site_1));
        assertTrue(texts(a.getWindow().getDecorView()).contains("128人已参加"));

        AdapterView<?> products = (AdapterView<?>) a.findViewById(R.id.mGridView);
        waitUntil("products shown", () -> texts(products).contains("星河空气净化器"));
        assertTrue(texts(products).contains("星河智能电饭煲 3L"));

        a.findViewById(R.id.HEADER_RIGHT_BTN_ID).performClick();
        assertEquals("http://www.share.example:1224/app/act_detail.html?aid=a1&sid=u1", shareTo(1).getStringExtra("url"));
        // rowWith gives the position of the row whose text matches, and tapRow taps it.
        tapRow(products, rowWith(products, "星河空气净化器"));
        ProductActivity p = waitForScreen(ProductActivity.class);
        assertEquals("p102", p.getIntent().getStringExtra("id"));
        assertEquals(R.id.Product_Information_Mode_Public, p.getIntent().getIntExtra("mode", 0));
    }

    @Test
    public void couponDetailSharesItsCode() {
        HomeActivity home = startSignedIn();
        CouponActivity c = openCoupon(home, "满500减50");
        assertEquals("cp1", c.getIntent().getStringExtra("id"));
        View share = c.findViewById(R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("share button", () -> share.getVisibility() == View.VISIBLE);
        assertTrue(texts(c.getWindow().getDecorView()).contains("单笔满500元可用"));
        JSONObject code = null;
        for (Object o : server.table("couponCodes")) {
            JSONObject row = (JSONObject) o;
            // Opening the coupon is expected to create a code for the user. It is picked as a cp1
            // row whose code differs from the seeded one; if several match, the last one wins.
            if ("cp1".equals(row.getString("couponId")) && !"80000001".equals(row.getString("code"))) {
                code = row;
            }
        }
        assertEquals("u1", code.getString("userId"));
        share.performClick();
        // The shared link must carry that code.
        assertEquals("http://www.share-server.example:1224/app/sk_coupon_detail.html?cid=" + code.getString("code") + "&sid=u1", shareTo(1).getStringExtra("url"));
    }

    @Test
    public void activityListShowsTheCompanysActivities() {
        HomeActivity home = startSignedIn();
        ActivityListActivity list = openActivityList(home);
        AdapterView<?> rows = (AdapterView<?>) shown(list, R.id.mListView);
        rowWith(rows, "周年庆 全场电器8折起");
        assertEquals(2, rows.getCount());  // a1 and a2 of the user's company c1
        tapRow(rows, rowWith(rows, "厨房电器 满300减30"));
        ActivitiesActivity a = waitForScreen(ActivitiesActivity.class);
        assertEquals("a2", a.getIntent().getStringExtra("id"));
        assertEquals(R.id.Activity_Information_Mode_Public, a.getIntent().getIntExtra("mode", 0));
    }

    // ---- rules and error paths ----

    @Test
    public void activityListAsksForAFailedPageAgain() throws Exception {
        JSONArray activities = liveTable("activities");
        // Twenty clones of the first activity are added, each with a new id and title. The first
        // page shows 20 rows, and the second brings the total to 22.
        for (int i = 0; i < 20; i++) {
            activities.add(((JSONObject) activities.getJSONObject(0).clone()).fluentPut("id", "ax" + i).fluentPut("title", "活动" + i));
        }
        ActivityListActivity list = openActivityList(startSignedIn());
        AdapterView<?> rows = (AdapterView<?>) shown(list, R.id.mListView);
        waitUntil("first page", () -> rows.getCount() == 20);
        rowView(rows, 19);
        // The second page fails once with this toast and is then requested again.
        pullAgainAfterAFailure((AbPullToRefreshView) list.findViewById(R.id.mPullRefreshView), "数据加载失败。");
        waitUntil("second page", () -> rows.getCount() == 22);
    }

    @Test
    public void activityListSearchesTheKeywordItWasOpenedWith() {
        startSignedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityListActivity.class);
        // The keyword extra limits the list to the one activity that matches it.
        ActivityListActivity list = open(ActivityListActivity.class, intent.putExtra("keyword", "厨房"));
        AdapterView<?> rows = (AdapterView<?>) shown(list, R.id.mListView);
        rowWith(rows, "厨房电器 满300减30");
        quiet();
        assertEquals(1, rows.getCount());
        list.findViewById(R.id.HEADER_RIGHT_BTN_ID).performClick();
        waitForIntent(SearchActivity.class);
    }

    @Test
    public void noStockStopsShelvingAndTheCart() {
        HomeActivity home = startSignedIn();
        ProductActivity p = openProduct(home, MERCHANDISE_TAB, "星河无线吸尘器");
        p.findViewById(R.id.to_storage).performClick();  // on no counter yet
        // Before the product is shelved anywhere, to_storage only shows a dialog.
        waitForDialog("请先上架该商品。");
        p.findViewById(R.id.insert).performClick();
        // This product has no stock, so shelving it is refused.
        waitForDialog("该商品没有库存了，\n无法添加到货架。");

        // Ordering all 20 of p102 leaves none in stock. Adding it to the cart from the counter
        // must then be refused, and no cart row is left.
        sellOut("p102", 20);
        ProductActivity onCounter = openProduct(home, COUNTER_TAB, "星河空气净化器");
        onCounter.findViewById(R.id.shopping_cart).performClick();
        waitForDialog("该商品没有库存了，\n无法添加到购物车。");
        assertEquals(0, cartAmount("p102"));
    }

    @Test
    public void counterChooserRules() {
        HomeActivity home = startSignedIn();
        ProductActivity p = openProduct(home, MERCHANDISE_TAB, "星河智能电饭煲 3L");
        p.findViewById(R.id.insert).performClick();
        // Confirming with nothing ticked sends nothing: the chooser closes, no toast appears, and
        // shelfItems keeps its 7 rows.
        choose();  // nothing ticked: nothing is sent, the chooser closes
        quiet();
        assertFalse(dialogWith(R.id.listView, false));
        assertFalse(ShadowToast.showedToast("上架成功"));
        assertEquals(7, server.table("shelfItems").size());

        // This product is already shelved, so to_storage lists its counters without an ok button,
        // and tapping a row opens that counter.
        p.findViewById(R.id.to_storage).performClick();  // shelved: lists its counters, a row opens one
        Dialog d = dialogWithRows();
        assertEquals(View.GONE, d.findViewById(R.id.ok).getVisibility());
        chooserRow(d, "厨房专区").performClick();
        Intent counter = waitForIntent(TemplateModifyActivity.class);
        assertEquals("f2", counter.getStringExtra("id"));
        // The counter opens with id f2 and mode -14.
        assertEquals(-14, counter.getIntExtra("mode", 0));
    }

    @Test
    public void shelveAnActivityAndACoupon() {
        HomeActivity home = startSignedIn();
        ActivitiesActivity a = openActivity(home, "厨房电器 满300减30");
        a.findViewById(R.id.to_storage).performClick();
        waitForDialog("请先上架该活动。");
        a.findViewById(R.id.insert).performClick();
        // The counter's activity count goes from 0 to 1 once a2 is shelved, as the row chosen for
        // unshelving shows.
        choose("厨房专区(0个活动,可添加)");
        waitForToast("上架成功");
        assertNotNull(serverRow("shelfItems", "favId", "f2", "itemId", "a2"));
        quiet();
        a.findViewById(R.id.delete).performClick();
        choose("厨房专区(1个活动,可添加)");
        waitForToast("下架成功");
        assertNull(serverRow("shelfItems", "favId", "f2", "itemId", "a2"));

        CouponActivity c = openCoupon(home, "电饭煲9折券");
        c.findViewById(R.id.insert).performClick();
        // The coupon count on f1 goes from 1 to 2 once cp2 is shelved.
        choose("我的柜台(1个优惠券,可添加)");
        waitForToast("上架成功");
        assertNotNull(serverRow("shelfItems", "favId", "f1", "itemId", "cp2"));
        tab(home, COUNTER_TAB);
        ((ViewGroup) shown(home, R.id.page_selector)).getChildAt(1).findViewById(R.id.text).performClick();
        // Running the main looper's pending tasks lets the coupons page load before its list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        rowWith((AdapterView<?>) shown(home, R.id.mListView), "电饭煲9折券");
        quiet();
        c.findViewById(R.id.delete).performClick();
        choose("我的柜台(2个优惠券,可添加)");
        waitForToast("下架成功");
        assertNull(serverRow("shelfItems", "favId", "f1", "itemId", "cp2"));
    }

    @Test
    public void timesAndMissingItems() {
        startSignedIn();
        // Activity a4 starts in 2 days, so the day digit shows 1 and the title says the activity
        // has not started yet.
        ActivitiesActivity coming = open(ActivitiesActivity.class, detail(ActivitiesActivity.class, "a4"));  // starts in 2 days
        waitUntil("countdown", () -> "1".equals(text(coming, R.id.day_site_1)));
        assertEquals("距离活动开始还有", text(coming, R.id.timer_title));
        CouponActivity expired = open(CouponActivity.class, detail(CouponActivity.class, "cp5"));
        waitUntil("coupon", () -> texts(expired.getWindow().getDecorView()).contains("远山8.5折券"));
        quiet();
        // The expired coupon has no code, so its share button stays hidden.
        assertEquals(View.GONE, expired.findViewById(R.id.HEADER_RIGHT_BTN_ID).getVisibility());  // no code for it

        // Each unknown id must show its toast and close the screen.
        closes(open(ProductActivity.class, detail(ProductActivity.class, "p999")), "网络不稳定或产品已下架");
        closes(open(ActivitiesActivity.class, detail(ActivitiesActivity.class, "a999")), "网络不稳定或活动已下架");
        closes(open(CouponActivity.class, detail(CouponActivity.class, "cp999")), "网络不稳定或优惠券已下架");
        // Without an id extra, the product screen shows a toast and finishes.
        Activity noId = open(ProductActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class));
        assertTrue(ShadowToast.showedToast("无法获取该商品的信息"));
        assertTrue(noId.isFinishing());
    }

    // ---- helpers ----

    private static final Callback IGNORE = new Callback() {
        // Both callbacks do nothing; sellOut waits on the cart table instead of the responses.
        @Override
        public void onFailure(Request request, java.io.IOException e) {
        }

        @Override
        public void onResponse(Response response) {
        }
    };

    /** The user orders the whole stock of a product, so none is left. */
    private void sellOut(String productId, int stock) {
        // The whole stock goes into the cart. Once the order is settled, the cart row is gone and
        // cartAmount reads 0.
        SKApiManager.put2Cart(productId, stock, IGNORE);
        waitUntil("in cart", () -> cartAmount(productId) == stock);
        SKApiManager.settleOrder("张伟", PHONE, "上海市浦东新区世纪大道100号", null, null, Arrays.asList(productId), IGNORE);
        waitUntil("sold out", () -> cartAmount(productId) == 0);
    }

    private void closes(Activity screen, String toast) {
        // This waits for both conditions at once: the toast shown and the screen finishing.
        waitUntil(toast, () -> toast.equals(latestToast()) && screen.isFinishing());
    }

    private Intent detail(Class<?> screen, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    /** Opens a product from the merchandise tab (public) or the counter tab (private). */
    private ProductActivity openProduct(HomeActivity home, int index, String name) {
        // The grid is found among the views now shown, so the tab must be switched first.
        tab(home, index);
        AdapterView<?> grid = (AdapterView<?>) shown(home, R.id.mGridView);
        tapRow(grid, rowWith(grid, name));
        ProductActivity p = waitForScreen(ProductActivity.class);
        // The detail must show the product's name, and quiet then lets the counter loads finish,
        // before the caller taps.
        waitUntil("product shown", () -> texts(p.getWindow().getDecorView()).contains(name));
        quiet();  // and the counters it is on or may go on
        return p;
    }

    private ActivityListActivity openActivityList(HomeActivity home) {
        tab(home, COMMUNICATE_TAB);
        AdapterView<?> grid = (AdapterView<?>) shown(home, R.id.gridView);
        // The activity list is opened from the communicate grid's cell with this label.
        tapRow(grid, rowWith(grid, "活动列表"));
        return waitForScreen(ActivityListActivity.class);
    }

    private ActivitiesActivity openActivity(HomeActivity home, String title) {
        AdapterView<?> rows = (AdapterView<?>) shown(openActivityList(home), R.id.mListView);
        tapRow(rows, rowWith(rows, title));
        ActivitiesActivity a = waitForScreen(ActivitiesActivity.class);
        waitUntil("activity shown", () -> texts(a.getWindow().getDecorView()).contains("人已参加"));
        quiet();  // and the counters it is on or may go on
        return a;
    }

    /** Opens a coupon from the second page of the merchandise tab. */
    private CouponActivity openCoupon(HomeActivity home, String name) {
        tab(home, MERCHANDISE_TAB);
        // The merchandise fragment is a framework fragment, and its pager is switched to page 1,
        // the coupons, through its field.
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof MerchandiseFragment) {
                ((MerchandiseFragment) f).viewPager.setCurrentItem(1);
            }
        }
        AdapterView<?> rows = (AdapterView<?>) shown(home, R.id.mListView);
        tapRow(rows, rowWith(rows, name));
        CouponActivity c = waitForScreen(CouponActivity.class);
        waitUntil("coupon shown", () -> texts(c.getWindow().getDecorView()).contains(name));
        quiet();  // and the counters it is on or may go on
        return c;
    }

    /** In the counter chooser, ticks the rows with these texts and confirms. */
    private void choose(String... rows) {
        // This needs the chooser to be shown with all its rows as child views, because chooserRow
        // scans child views only.
        Dialog d = dialogWithRows();
        for (String row : rows) {
            chooserRow(d, row).performClick();
        }
        d.findViewById(R.id.ok).performClick();
    }

    private Dialog dialogWithRows() {
        // The wait covers any shown dialog holding the list. The showing one is then picked,
        // because the chooser dialog can be reused.
        dialogWith(R.id.listView, true);
        shadowOf(Looper.getMainLooper()).idle();  // lets the reused chooser lay out its new rows
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.listView) != null) {
                ListView rows = (ListView) d.findViewById(R.id.listView);
                // Waiting until each adapter row has a child view means no row is missed by the
                // scan.
                waitUntil("chooser rows", () -> rows.getCount() > 0 && rows.getChildCount() == rows.getCount());
                return d;
            }
        }
        throw new AssertionError("no chooser");
    }

    private View chooserRow(Dialog d, String text) {
        ListView rows = (ListView) d.findViewById(R.id.listView);
        // A row matches when its texts contain the given text; the first match is returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    /** Whether a shown dialog holds a view with this id; waits for it when wanted. */
    private boolean dialogWith(int id, boolean wait) {
        // The check runs again after the optional wait, so it reports the state at return time.
        java.util.function.BooleanSupplier found = () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    return true;
                }
            }
            return false;
        };
        if (wait) {
            waitUntil("dialog", found);
        }
        return found.getAsBoolean();
    }

    /**
     * With no cart row for the product, the amount is 0.
     */
    private int cartAmount(String productId) {
        JSONArray cart = server.table("cart");
        for (Object o : cart) {
            if (productId.equals(((JSONObject) o).getString("productId"))) {
                return ((JSONObject) o).getIntValue("amount");
            }
        }
        return 0;
    }

    /** Waits for a view with this id to be shown on the screen, and returns the first one. */
    private View shown(Activity activity, int id) {
        // The one-element array lets the lambda keep the first matching view across repeated
        // checks.
        View[] view = new View[1];
        waitUntil("view " + id, () -> {
            for (View v : shownViews(activity.getWindow().getDecorView(), View.class)) {
                if (view[0] == null && v.getId() == id) {
                    view[0] = v;
                }
            }
            return view[0] != null;
        });
        return view[0];
    }
}
