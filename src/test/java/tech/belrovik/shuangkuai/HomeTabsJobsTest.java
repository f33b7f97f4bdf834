/*
 * Robolectric tests drive HomeActivity's five tabs and the talent ranking screen against server
 * tables from the shared base class. They assert on the rows each adapter draws, the extras of
 * each intent a tap starts, and the rows the server keeps. Every test starts signed in, picks a
 * tab by index and waits for the asynchronous loads to fill the views before it taps or asserts.
 * Some tests edit live server tables first to force paging, empty states or failures. The private
 * helpers at the end find a container's visible child, a pager's current fragment page, a column
 * of adapter-drawn texts, and a tweet's upvote count.
 */
package tech.belrovik.shuangkuai;

import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tech.belrovik.shuangkuai.adapter.CircleListAdapter;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.circle.CircleContentActivity;
import tech.belrovik.shuangkuai.circle.CircleForwardActivity;
import tech.belrovik.shuangkuai.enterprise.EnterpriseNewsInfoActivity;
import tech.belrovik.shuangkuai.like.TalentListActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.merchandise.CouponActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.standin.SKServer;
import tech.belrovik.view.AbPullToRefreshView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs (home, merchandise, communicate grid, circle, counter) and the talent ranking. */
public class HomeTabsJobsTest extends AppTestBase {

    @Test
    public void homeTabShowsAdsTalentsProductsAndNews() {
        // The first tab holds four parts, each filled by its own load: the top-three talent strip,
        // the ad banner, the hot products grid and the news page. Each part is waited for on its
        // own before it is checked.
        HomeActivity home = startSignedIn();
        View like = tab(home, 0);
        final ViewGroup talents = (ViewGroup) like.findViewById(R.id.talent_list_layout);
        waitUntil("the top three", () -> talents.getChildCount() == 3);
        // This wait needs real widths and positions, so the left-to-right order is checked only
        // after layout. Before layout every edge reads zero and the check would pass with nothing
        // placed.
        waitUntil("the three side by side", () -> talents.getChildAt(0).getWidth() > 0
                && talents.getChildAt(1).getLeft() >= talents.getChildAt(0).getRight());
        assertEquals(Arrays.asList("张伟", "李娜", "赵敏"), Arrays.asList(text(talents.getChildAt(0), R.id.name),
                text(talents.getChildAt(1), R.id.name), text(talents.getChildAt(2), R.id.name)));
        // The middle talent is the second-ranked name, and tapping it must open that user's
        // profile with id u2.
        talents.getChildAt(1).performClick();
        assertEquals("u2", waitForIntent(PersonalInformationActivity.class).getStringExtra("id"));

        // Each page of the banner opens its ad's link.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) like.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitUntil("the banner's pages", () -> pages.getChildCount() > 0);
        // The links go into a set, so neither the page order nor a page that repeats a link
        // affects the result. The set must equal the links of the first two ads rows.
        HashSet<String> links = new HashSet<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            links.add(waitForIntent(WebActivity.class).getStringExtra("url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(server.table("ads").getJSONObject(0).getString("link"),
                server.table("ads").getJSONObject(1).getString("link"))), links);

        // The recommended products of the company, best sellers first, under the header's row of two cells.
        final AdapterView<?> grid = (AdapterView<?>) like.findViewById(R.id.gridView);
        // The grid holds four cells: the header's two cells at positions 0 and 1, then two
        // products. The column read from position 2 therefore yields just the product titles, and
        // position 3 is p102.
        waitUntil("hot products", () -> grid.getCount() == 4);
        assertEquals(Arrays.asList("星河智能电饭煲 3L", "星河空气净化器"), column(grid, 2, R.id.title));
        rowView(grid, 3).performClick();
        Intent product = waitForIntent(ProductActivity.class);
        assertEquals("p102", product.getStringExtra("id"));
        // The mode extra carries a layout id used as a flag. A product opened from the home tab is
        // in public mode.
        assertEquals(R.id.Product_Information_Mode_Public, product.getIntExtra("mode", 0));

        click(home, R.id.talent_list);
        waitForIntent(TalentListActivity.class);

        ((ViewGroup) like.findViewById(R.id.page_selector)).getChildAt(1).findViewById(R.id.text).performClick();
        // The page container swaps its children by visibility, so the news page is found as its
        // visible child.
        final ViewGroup page = (ViewGroup) like.findViewById(R.id.page);
        // The news page is built only once it is selected, so the wait covers both the visible
        // child and its list view.
        waitUntil("the news page", () -> shown(page) != null && shown(page).findViewById(R.id.listView) != null);
        final AdapterView<?> news = (AdapterView<?>) shown(page).findViewById(R.id.listView);
        // The news list has three rows. Titles are read from position 1, and the row at position 2
        // opens news n2.
        waitUntil("company news", () -> news.getCount() == 3);
        assertEquals(Arrays.asList("星河电器发布新款空气净化器", "星河电器荣获年度品牌奖"), column(news, 1, R.id.title));
        rowView(news, 2).performClick();
        assertEquals("n2", waitForIntent(EnterpriseNewsInfoActivity.class).getStringExtra("id"));
    }

    /** Turned while another tab shows, the home screen comes back with the first tab alone. */
    @Test
    public void turnedHomeShowsOneTab() {
        HomeActivity home = startSignedIn();
        // Tab 3 is shown first, so the saved state belongs to a non-first tab.
        tab(home, 3);
        Bundle state = new Bundle();
        // The state is saved through Instrumentation, as a screen turn would save it, and then
        // handed to a fresh activity built from the same intent.
        new Instrumentation().callActivityOnSaveInstanceState(home, state);
        HomeActivity turned = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        shownTab(turned, 0);
        // Dialog fragments are left out, so only tab pages are counted. Exactly one page may be
        // visible after the rebuild.
        assertEquals("pages shown", 1, turned.getFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible() && !(f instanceof DialogFragment)).count());
    }

    @Test
    public void homeTabShowsWithoutAdsOrTalents() throws Exception {
        // Clearing ads must leave the banner without pages. The test also expects clearing orders
        // to leave the talent strip without children.
        liveTable("ads").clear();
        liveTable("orders").clear();
        HomeActivity home = startSignedIn();
        View like = tab(home, 0);
        final AdapterView<?> grid = (AdapterView<?>) like.findViewById(R.id.gridView);
        waitUntil("hot products", () -> grid.getCount() == 4);
        // The products grid is waited for first, so the empty parts are checked only after the tab
        // has loaded.
        quiet();
        assertEquals(0, ((ViewGroup) like.findViewById(R.id.talent_list_layout)).getChildCount());
        assertEquals(0, ((ViewGroup) ((ViewGroup) like.findViewById(R.id.convenientBanner)).getChildAt(0)).getChildCount());
        // Empty results must start no screen at all, and above all not the login.
        assertNull("no screen opens, the login least of all", nextStarted());
        assertFalse(home.isFinishing());
    }

    @Test
    public void talentRankingListsDayWeekAndMonth() {
        HomeActivity home = startSignedIn();
        click(home, R.id.talent_list);
        TalentListActivity ranking = waitForScreen(TalentListActivity.class);
        ViewGroup tabs = (ViewGroup) ranking.findViewById(R.id.page_selector);
        // These are the expected sales on the first row of each ranking page, indexed by tab
        // position 0 to 2.
        String[] first = {"销售额：207.0元", "销售额：1477.0元", "销售额：1776.0元"};
        ListView list = null;
        for (int mode = 0; mode < 3; mode++) {
            tabs.getChildAt(mode).findViewById(R.id.text).performClick();
            // Each tab change shows a different fragment, so the list is looked up again through
            // the pager's current page.
            final ListView shown = (ListView) currentPage((ViewPager) ranking.findViewById(R.id.viewPager)).findViewById(R.id.listView);
            waitUntil("ranking " + mode, () -> shown.getAdapter() != null && shown.getCount() > 0);
            // Mode 0 ranks one user only, while modes 1 and 2 list four users in the same order.
            assertEquals(mode == 0 ? Arrays.asList("王强") : Arrays.asList("张伟", "李娜", "赵敏", "王强"), column(shown, 0, R.id.name));
            assertEquals(first[mode], column(shown, 0, R.id.sale).get(0));
            // After the loop, list holds the last mode's list, which is the one tapped below.
            list = shown;
        }
        tapRow(list, 2);
        assertEquals("u4", waitForIntent(PersonalInformationActivity.class).getStringExtra("id"));
    }

    @Test
    public void merchandiseTabSortsPagesAndOpensDetails() throws Exception {
        JSONArray products = liveTable("products");
        // This adds 22 products to company c1, where product i has finalPrice 10+i, commission
        // 300-10i and sales 1000+i. So 货品0 is the cheapest and has the highest commission, and
        // 货品21 sells best.
        for (int i = 0; i < 22; i++) {
            products.add(JSONObject.parseObject("{'companyId':'c1','price':50,'stock':5,'imagePath':'[]'}")
                    .fluentPut("id", "px" + i).fluentPut("name", "货品" + i).fluentPut("finalPrice", 10 + i)
                    .fluentPut("commission", 300 - i * 10).fluentPut("sales", 1000 + i));
        }
        HomeActivity home = startSignedIn();
        final View tab = tab(home, 1);
        final AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.mGridView);
        // A page holds 20 rows. With default best-sellers-first order, 货品21 (sales 1021) comes
        // first.
        waitUntil("first page", () -> grid.getCount() == 20);
        assertEquals("货品21", column(grid, 0, R.id.title).get(0));
        rowView(grid, 19);
        // The second page fails once while signed out on the server, and is asked for again.
        pullAgainAfterAFailure((AbPullToRefreshView) tab.findViewById(R.id.mPullRefreshView), "加载失败");
        // The second page adds the remaining 6 rows, for 26 in all.
        waitUntil("second page", () -> grid.getCount() == 26);

        // Price up and down; the commission popup closed on its default label (commission down), commission up
        // and down; then sales again. Each starts at page 1.
        Object[][] sorts = {{R.id.all_filter_layout, 0, "货品0"}, {R.id.all_filter_layout, 1, "星河空气净化器"},
                {R.id.commision_filter_layout, -1, "货品0"}, {R.id.commision_filter_layout, 0, "星河电热水壶 1.7L"},
                {R.id.commision_filter_layout, 1, "货品0"}, {R.id.sale_filter_layout, -1, "货品21"}};
        for (final Object[] sort : sorts) {
            click(tab, (Integer) sort[0]);
            // Only the filters with a popup use it. The sales filter (-1, not commission) just
            // taps and re-sorts.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if ((Integer) sort[1] >= 0) {
                ListView options = (ListView) popup.getContentView().findViewById(R.id.list);
                options.performItemClick(options.getChildAt((Integer) sort[1]), (Integer) sort[1], 0);
            } else if (sort[0].equals(R.id.commision_filter_layout)) {
                popup.dismiss();
            }
            // A count of exactly 20 shows that each new sort started again at page 1.
            waitUntil("sorted " + sort[2], () -> grid.getCount() == 20 && sort[2].equals(column(grid, 0, R.id.title).get(0)));
        }
        // After the last sort (sales), row 1 is 货品20 with sales 1020, so the intent carries px20.
        tapRow(grid, 1);
        Intent product = waitForIntent(ProductActivity.class);
        assertEquals("px20", product.getStringExtra("id"));
        assertEquals(R.id.Product_Information_Mode_Public, product.getIntExtra("mode", 0));
        click(tab, R.id.categories);
        // The test's company has no categories, so tapping categories only shows a toast.
        waitForToast("该企业暂无商品分类");

        // The coupons page: the company's coupons.
        ((ViewGroup) tab.findViewById(R.id.page_selector)).getChildAt(2).performClick();
        // The coupons list sits in the pager's current fragment, not in the tab view directly.
        final ListView coupons = (ListView) currentPage((ViewPager) tab.findViewById(R.id.merchandise_viewPager)).findViewById(R.id.mListView);
        waitUntil("coupons", () -> coupons.getAdapter() != null && coupons.getCount() == 3);
        assertEquals(Arrays.asList("满500减50", "电饭煲9折券", "免费清洗服务"), column(coupons, 0, R.id.title));
        tapRow(coupons, 1);
        Intent coupon = waitForIntent(CouponActivity.class);
        assertEquals("cp2", coupon.getStringExtra("id"));
        assertEquals(R.id.Coupon_Information_Mode_Public, coupon.getIntExtra("mode", 0));
    }

    @Test
    public void circleTabPagesUpvotesForwardsAndOpensTaps() throws Exception {
        JSONArray tweets = liveTable("tweets");
        // Each added tweet's createAt is 200000+i seconds before now. The higher the i, the older
        // the tweet, so 旧动态24 sorts last.
        for (int i = 0; i < 25; i++) {   // old tweets with no images, sent without a datas list
            tweets.add(JSONObject.parseObject("{'userId':'u3','repostFromId':0,'type':0,'status':0}")
                    .fluentPut("id", 2000 + i).fluentPut("content", "旧动态" + i).fluentPut("createAt", System.currentTimeMillis() / 1000 - 200000 - i));
        }
        final HomeActivity home = startSignedIn();
        View tab = tab(home, 3);
        final ListView feed = (ListView) tab.findViewById(R.id.mListView);
        // The first page holds 20 rows.
        waitUntil("first page", () -> feed.getCount() == 20);
        assertEquals(Arrays.asList("今天的空气净化器演示很成功！", "转发支持！", "星河周年庆活动开始啦，欢迎咨询～", "青禾新米上市，欢迎品尝。"),
                column(feed, 0, R.id.content).subList(0, 4));
        rowView(feed, 19);
        pull((AbPullToRefreshView) tab.findViewById(R.id.mPullRefreshView), false);
        // The pull brings the rest: the 4 seeded tweets plus 25 added make 29.
        waitUntil("second page", () -> feed.getCount() == 29);
        // Position 28 is the last row and holds the oldest added tweet.
        assertEquals("旧动态24", column(feed, 28, R.id.content).get(0));
        // A null row's bare view, handed back for a tweet's row, is inflated again.
        CircleListAdapter rows = new CircleListAdapter(home, Arrays.asList(null, (Tweet) feed.getItemAtPosition(0)));
        rows.getView(1, rows.getView(0, null, feed), feed);

        // Row 2 is 张伟's tweet 1002 with two images, two upvotes and one repost.
        rowView(feed, 2).findViewById(R.id.like_count).performClick();
        // Tweet 1002 had two upvotes, so one tap must show 3 and leave three upvote rows on the
        // server.
        waitUntil("upvoted", () -> "3".equals(column(feed, 2, R.id.like_count).get(0)));
        assertEquals(3, upvotes(1002));
        View row = rowView(feed, 2);
        // The avatar opens the author's profile, and the comment icon opens the tweet's detail
        // with a long id.
        row.findViewById(R.id.image).performClick();
        assertEquals("u1", waitForIntent(PersonalInformationActivity.class).getStringExtra("id"));
        row.findViewById(R.id.comment_icon).performClick();
        assertEquals(1002L, waitForIntent(CircleContentActivity.class).getLongExtra("id", 0));
        AdapterView<?> images = (AdapterView<?>) row.findViewById(R.id.gridView);
        // Tapping image 1 must pass the full list of two images with index 1.
        images.performItemClick(images.getChildAt(1), 1, 1);
        Intent big = waitForIntent(BigImageActivity.class);
        assertEquals(2, big.getStringArrayListExtra("list").size());
        assertEquals(1, big.getIntExtra("index", 0));
        // Row 1 is a repost, and its forwarded block opens the original tweet 1002.
        rowView(feed, 1).findViewById(R.id.forward_content_layout).performClick();
        assertEquals(1002L, waitForIntent(CircleContentActivity.class).getLongExtra("id", 0));

        // Forwarding: the feed reloads with the repost on top.
        rowView(feed, 2).findViewById(R.id.forward_count).performClick();
        CircleForwardActivity forward = waitForScreen(CircleForwardActivity.class);
        assertEquals(1002L, forward.getIntent().getLongExtra("id", 0));
        type(forward, R.id.edit, "值得一看");
        click(forward, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("forwarded", forward::isFinishing);
        // The forward screen's result goes to home, which reloads the feed from page 1.
        returnResult(home, forward);
        waitUntil("feed reloaded", () -> feed.getCount() == 20 && "值得一看".equals(column(feed, 0, R.id.content).get(0)));
        // The new repost sits on top, so 1002 moves from row 2 to row 3, and its forward count
        // goes from 1 to 2.
        assertEquals("2", column(feed, 3, R.id.forward_count).get(0));
    }

    @Test
    public void circleUpvoteIgnoresARepeatedTapAndReportsFailure() throws Exception {
        HomeActivity home = startSignedIn();
        final ListView feed = (ListView) tab(home, 3).findViewById(R.id.mListView);
        waitUntil("feed", () -> feed.getCount() == 4);
        // The view is fetched once, so both taps hit the same view before any response arrives.
        // Only one upvote may be recorded.
        View like = rowView(feed, 2).findViewById(R.id.like_count);
        like.performClick();
        like.performClick();
        waitUntil("upvoted", () -> "3".equals(column(feed, 2, R.id.like_count).get(0)));
        quiet();
        assertEquals("3", column(feed, 2, R.id.like_count).get(0));
        assertEquals(3, upvotes(1002));

        // Tweet 1003 is deleted on the server before the tap; back again, a later tap upvotes it.
        JSONArray tweets = liveTable("tweets");
        // Tweet 1003 is removed from the server so its upvote request fails. The row object is
        // kept to be put back afterwards.
        Object tweet = tweets.stream().filter(t -> ((JSONObject) t).getLongValue("id") == 1003).findFirst().get();
        tweets.remove(tweet);
        rowView(feed, 3).findViewById(R.id.like_icon).performClick();
        waitForDialog("操作失败。").dismiss();
        // After the failure dialog, the count stays 0.
        assertEquals("0", column(feed, 3, R.id.like_count).get(0));
        tweets.add(tweet);
        rowView(feed, 3).findViewById(R.id.like_icon).performClick();
        // The next tap succeeds, so a failed upvote does not block later taps on the same row.
        waitUntil("upvoted after the failure", () -> "1".equals(column(feed, 3, R.id.like_count).get(0)));
    }

    @Test
    public void counterTabShowsCurrentCounterAndSwitches() {
        HomeActivity home = startSignedIn();
        final View tab = tab(home, 4);
        final AdapterView<?> goods = (AdapterView<?>) tab.findViewById(R.id.mGridView);
        waitUntil("counter products", () -> goods.getCount() == 2);
        assertEquals("我的柜台", text(tab, R.id.name));
        assertEquals(Arrays.asList("星河智能电饭煲 3L", "星河空气净化器"), column(goods, 0, R.id.title));
        tapRow(goods, 1);
        Intent product = waitForIntent(ProductActivity.class);
        assertEquals("p102", product.getStringExtra("id"));
        // A product opened from the counter tab carries private mode, unlike the public mode used
        // from the merchandise tab.
        assertEquals(R.id.Product_Information_Mode_Private, product.getIntExtra("mode", 0));

        ((ViewGroup) tab.findViewById(R.id.page_selector)).getChildAt(1).findViewById(R.id.text).performClick();
        final ListView coupons = (ListView) currentPage((ViewPager) tab.findViewById(R.id.storage_viewPager)).findViewById(R.id.mListView);
        waitUntil("counter coupons", () -> coupons.getAdapter() != null && coupons.getCount() == 1);
        tapRow(coupons, 0);
        Intent coupon = waitForIntent(CouponActivity.class);
        assertEquals("cp1", coupon.getStringExtra("id"));
        assertEquals(R.id.Coupon_Information_Mode_Private, coupon.getIntExtra("mode", 0));

        click(tab, R.id.share);
        // The share extras carry counter f1 and mode 1.
        Intent share = shareTo(1);
        assertEquals("http://www.storefront.example:1224/app/sales.html?favId=f1", share.getStringExtra("url"));
        assertEquals(1, share.getIntExtra("mode", -1));
        click(tab, R.id.shopping_cart);
        waitForIntent(ShoppingCartActivity.class);
        click(tab, R.id.image);
        waitForIntent(CenterHomeActivity.class);

        // Switching: the picker lists the counters, then cancel; the second one is chosen.
        click(tab, R.id.change_template);
        // texts joins each row's text with a newline, so the picker shows two counters and a
        // cancel row.
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.list);
        assertEquals("1号柜台：我的柜台\n2号柜台：厨房专区\n取消\n", texts(rows));
        rows.getChildAt(2).performClick();
        // After the tap, both the counter name and its products must change to the second
        // counter's.
        waitUntil("switched", () -> "厨房专区".equals(text(tab, R.id.name))
                && Arrays.asList("星河智能电饭煲 3L", "星河电热水壶 1.7L").equals(column(goods, 0, R.id.title)));
    }

    @Test
    public void userWithoutCounterIsToldSo() {
        // This phone belongs to a user who has no counter.
        HomeActivity home = startSignedIn("13800000003");
        tab(home, 4);
        waitForDialog("您目前没有柜台，快去创建吧！");
    }

    @Test
    public void lostSessionShowsRankingErrorAndSendsHomeToLogin() {
        HomeActivity home = startSignedIn();
        final AdapterView<?> grid = (AdapterView<?>) tab(home, 0).findViewById(R.id.gridView);
        // The first tab loads fully while the session is still valid.
        waitUntil("hot products", () -> grid.getCount() == 4);
        // Resetting the server drops the session. The ranking screen must then show its error
        // dialog, and a pull-down on the home tab must send the user to login.
        server.reset();
        click(home, R.id.talent_list);
        waitForScreen(TalentListActivity.class);
        waitForDialog("数据获取错误。");
        pull((AbPullToRefreshView) tab(home, 0).findViewById(R.id.ptrv), true);
        waitForIntent(LoginActivity.class);
    }

    @Test
    public void communicateGridOpensEachScreen() throws Exception {
        HomeActivity home = startSignedIn();
        AdapterView<?> grid = (AdapterView<?>) tab(home, 2).findViewById(R.id.gridView);
        // The two resource arrays run in parallel: position i gives both the label and the screen
        // class of grid cell i.
        String[] names = home.getResources().getStringArray(R.array.chat_fragment_item_text_list);
        String[] classes = home.getResources().getStringArray(R.array.chat_fragment_item_class_list);
        assertEquals(names.length, grid.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rowView(grid, i), R.id.text));
            // Each cell must start its screen class with the signed-in user's id u1.
            tapRow(grid, i);
            Intent intent = nextStarted();
            assertEquals(classes[i], intent.getComponent().getClassName());
            assertEquals("u1", intent.getStringExtra("id"));
            // The screen class is loaded by its name from the array, opened with the started
            // intent, and must stay open. It is finished before the next cell.
            android.app.Activity screen = open(Class.forName(classes[i]).asSubclass(android.app.Activity.class), intent);
            assertFalse(classes[i], screen.isFinishing());
            screen.finish();
        }
    }

    // ---- helpers ----

    private View shown(ViewGroup group) {
        // This returns the first child whose visibility is VISIBLE, or null when none is.
        // Invisible and gone children are skipped.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The page a pager shows now: the view of its current fragment. */
    private View currentPage(ViewPager pager) {
        // The tag is the one FragmentPagerAdapter gives the fragment at a position. The page must
        // already be added, because getView is called on the lookup's result.
        FragmentActivity act = (FragmentActivity) pager.getContext();
        return act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /** The text of one view in each row from position `from` on, as the list's adapter draws the rows. */
    private List<String> column(AdapterView<?> list, int from, int id) {
        // Each row is drawn anew with a null convertView, so rows off screen count too. A from at
        // or past the count gives an empty list.
        List<String> texts = new ArrayList<>();
        for (int i = from; i < list.getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private long upvotes(long tweetId) {
        // This counts the tweetUpvotes rows whose tweetId matches; a tweet with none gives 0.
        return server.table("tweetUpvotes").stream().filter(o -> ((JSONObject) o).getLongValue("tweetId") == tweetId).count();
    }
}
