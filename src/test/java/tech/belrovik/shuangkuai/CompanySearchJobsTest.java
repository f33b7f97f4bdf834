/*
 * Exercises the company and search screens of a signed-in user against the test server, checking
 * lists, follows and navigation intents. Each test starts from startSignedIn() and reaches its
 * screen through the private helpers at the bottom, which chain clicks and wait for each next
 * activity. Server state is read back through serverRow, and local chat data through DBUtil
 * queries. Follow tests restore the follow rows they change, so that later assertions about u1's
 * follows of c1 and c3 still hold.
 */
package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import tech.belrovik.shuangkuai.center.OrderManagementActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.enterprise.EnterpriseInfoActivity;
import tech.belrovik.shuangkuai.enterprise.EnterpriseListActivity;
import tech.belrovik.shuangkuai.enterprise.EnterpriseNewsInfoActivity;
import tech.belrovik.shuangkuai.enterprise.LikeEnterpriseListActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.search.ContactsListActivity;
import tech.belrovik.shuangkuai.search.CouponListActivity;
import tech.belrovik.shuangkuai.search.MessageActivity;
import tech.belrovik.shuangkuai.search.NewsListActivity;
import tech.belrovik.shuangkuai.search.ProductListActivity;
import tech.belrovik.shuangkuai.search.TweetListActivity;
import tech.belrovik.shuangkuai.service.LiveService;
import tech.belrovik.tools.DBUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Companies, their pages and news, and the search with its result lists. */
public class CompanySearchJobsTest extends AppTestBase {

    @Test
    public void followedCompaniesOpenFromTheCommunicateTab() {
        HomeActivity home = startSignedIn();
        LikeEnterpriseListActivity liked = openFollowedCompanies(home);
        // The screen is opened for the signed-in user, whose id u1 is passed as the extra "id".
        assertEquals("u1", liked.getIntent().getStringExtra("id"));
        waitUntil("the followed companies", () -> listText(liked).contains("青禾食品有限公司"));
        assertTrue(listText(liked).contains("星河电器有限公司"));
        // The followed list holds c1 and another company but not c3, the outdoor company, which
        // the keyword search below follows and then unfollows again.
        assertFalse(listText(liked).contains("远山户外用品有限公司"));
        // Row 0 is c1; its image opens a WebActivity whose url ends with the company page query
        // for cid=c1.
        rowView(rows(liked), 0).findViewById(R.id.image).performClick();
        assertTrue(waitForIntent(WebActivity.class).getStringExtra("url").endsWith("company.html?cid=c1"));
    }

    @Test
    public void companyListSearchesByKeywordFollowsAndOpensACompany() {
        final EnterpriseListActivity companies = openCompanyList(startSignedIn());
        type(companies, R.id.search_edit, "户外");
        click(companies, R.id.search_btn);
        waitUntil("the search result", () -> listText(companies).contains("远山户外用品有限公司"));
        assertFalse(listText(companies).contains("星河电器有限公司"));
        // Row 0 of the keyword result is c3, so following it adds the follows row (u1, c3) on the
        // server.
        final TextView like = (TextView) rowView(rows(companies), 0).findViewById(R.id.like_btn);
        assertEquals("关注", like.getText().toString());
        like.performClick();
        waitUntil("the follow", () -> "已关注".equals(text(rowView(rows(companies), 0), R.id.like_btn)));
        assertTrue(follows("u1", "c3"));
        // The row is looked up again rather than reusing like, since the list may rebuild its row
        // views after the follow.
        rowView(rows(companies), 0).findViewById(R.id.like_btn).performClick();
        // Unfollowing removes the row again, leaving c3 unfollowed as the last test expects.
        waitUntil("the unfollow", () -> !follows("u1", "c3"));
        tapRow(rows(companies), 0);
        assertEquals("c3", waitForScreen(EnterpriseInfoActivity.class).getIntent().getStringExtra("id"));

        // A keyword that finds nothing shows nothing, not the last keyword's companies.
        type(companies, R.id.search_edit, "无此企业");
        click(companies, R.id.search_btn);
        // The row count is checked only after quiet() returns, so the empty result cannot pass
        // just because the reload has not started yet.
        quiet();
        assertEquals(0, rows(companies).getCount());
    }

    @Test
    public void companyPageShowsItsPagesAndFollowsTheCompany() {
        final EnterpriseInfoActivity page = openCompanyPage(startSignedIn());
        // The header reports three followers for c1, and the like button starts in the followed
        // state because u1 follows c1.
        waitUntil("the header", () -> "3人关注".contentEquals(text(page, R.id.enterpriseInfo_info_like_count)));
        assertEquals("星河电器有限公司", text(page, R.id.enterpriseInfo_info_name));
        assertEquals("已关注", text(page, R.id.like));
        // Page 0 mixes the company's news, activities and products, so all three texts must appear
        // before the pages are switched.
        waitUntil("the home page", () -> pageText(page, 0).contains("星河电器发布新款空气净化器")
                && pageText(page, 0).contains("厨房电器 满300减30") && pageText(page, 0).contains("星河智能电饭煲 3L"));
        pageTab(page, 1);
        waitUntil("the products page", () -> pageText(page, 1).contains("星河无线吸尘器"));
        pageTab(page, 2);
        waitUntil("the activities page", () -> pageText(page, 2).contains("周年庆 全场电器8折起"));
        assertTrue(pageText(page, 2).contains("厨房电器 满300减30"));
        // The activities page lists only c1's activities; the new-rice text belongs to another
        // company.
        assertFalse(pageText(page, 2).contains("新米上市"));
        pageTab(page, 3);
        waitUntil("the coupons page", () -> pageText(page, 3).contains("100"));
        // Clicking twice unfollows and then follows again, so the test ends with the same follows
        // row for (u1, c1) it began with.
        click(page, R.id.like);
        waitUntil("the unfollow", () -> "关注".contentEquals(text(page, R.id.like)));
        assertFalse(follows("u1", "c1"));
        click(page, R.id.like);
        waitUntil("the follow", () -> "已关注".contentEquals(text(page, R.id.like)));
        assertTrue(follows("u1", "c1"));
    }

    @Test
    public void newsOnTheCompanyPageOpensItsDetail() {
        final EnterpriseInfoActivity page = openCompanyPage(startSignedIn());
        final ViewGroup news = (ViewGroup) page.findViewById(R.id.nListView);
        // News rows are plain children of the ViewGroup, not adapter rows, so the test waits for
        // the first child to exist before clicking it.
        waitUntil("the news row", () -> news.getChildCount() > 0);
        news.getChildAt(0).performClick();
        final EnterpriseNewsInfoActivity detail = waitForScreen(EnterpriseNewsInfoActivity.class);
        assertEquals("n1", detail.getIntent().getStringExtra("id"));
        waitUntil("the news", () -> "星河电器发布新款空气净化器".contentEquals(text(detail, R.id.title)));
        assertEquals("新品支持APP远程控制。", text(detail, R.id.content).trim());
        long createAt = serverRow("news", "id", "n1").getLongValue("createAt");
        // createAt is stored in seconds, and SimpleDateFormat needs milliseconds; for example,
        // 1700000000 seconds becomes 1700000000000 ms before formatting in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(createAt * 1000L), text(detail, R.id.date_creator));
    }

    @Test
    public void searchOpensTheProductListWithTheKeywordAndKeepsIt() {
        HomeActivity home = startSignedIn();
        // Category 0 of the search screen opens the product list, with the keyword carried in the
        // intent.
        final ProductListActivity products = search(home, 0, "电饭煲", ProductListActivity.class);
        waitUntil("the products", () -> texts(products.findViewById(R.id.mGridView)).contains("星河智能电饭煲 3L"));
        assertFalse(texts(products.findViewById(R.id.mGridView)).contains("星河空气净化器"));
        // Reopening search shows the keyword in the history flow layout, so a finished search
        // records its keyword.
        assertTrue(texts(openSearch(home).findViewById(R.id.history_flowlayout)).contains("电饭煲"));
    }

    @Test
    public void historyKeepsOneTagPerKeyNewestFirstFiltersAndClearsButNoEmptyKey() {
        HomeActivity home = startSignedIn();
        SearchActivity search = openSearch(home);
        // The clean button is shown only when history exists, so clearing it first gives an empty
        // history whatever earlier tests searched.
        if (search.findViewById(R.id.clean).getVisibility() == View.VISIBLE) {
            click(search, R.id.clean);
        }
        for (String key : new String[]{"净化器", "电饭煲", "净化器"}) {
            search(home, 0, key, ProductListActivity.class);
        }
        // An empty keyword still opens the product list with an empty keyword extra, but it must
        // not add a history tag.
        assertEquals("", search(home, 0, "", ProductListActivity.class).getIntent().getStringExtra("keyword"));
        search = openSearch(home);
        ViewGroup history = (ViewGroup) search.findViewById(R.id.history_flowlayout);
        // The three searches of two keys leave two tags, newest first: repeating 净化器 moves its
        // single tag to the front ahead of 电饭煲.
        assertEquals("净化器\n电饭煲\n", texts(history));
        type(search, R.id.search_edit, "电");
        // Typing filters the tags by the typed text; only 电饭煲 contains 电.
        assertEquals("电饭煲\n", texts(history));
        type(search, R.id.search_edit, "");
        // With the filter cleared, child 1 is 电饭煲 again, and clicking a tag copies its text into
        // the search field.
        history.getChildAt(1).performClick();
        assertEquals("电饭煲", text(search, R.id.search_edit));
        click(search, R.id.clean);
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.clean).getVisibility());
    }

    @Test
    public void eachCategoryOpensItsListAndAListSearchesAgainInItsCategory() throws ClassNotFoundException {
        HomeActivity home = startSignedIn();
        // The string array names the list activity class for each category chip, in chip order, so
        // index i selects chip i and its target class.
        String[] classes = home.getResources().getStringArray(R.array.search_categories_class_list);
        for (int i = 0; i < classes.length; i++) {
            SearchActivity search = openSearch(home);
            ((ViewGroup) search.findViewById(R.id.categories_flowlayout)).getChildAt(i).performClick();
            type(search, R.id.search_edit, "k" + i);
            click(search, R.id.search);
            // Class.forName turns the configured name into the class to wait for, which is why the
            // test declares ClassNotFoundException.
            Intent intent = waitForIntent(Class.forName(classes[i]));
            assertEquals("k" + i, intent.getStringExtra("keyword"));
        }
        // Category 5 is the news list; its header right button reopens search with the same
        // category preselected and the news hint in the field.
        NewsListActivity news = search(home, 5, "荣获", NewsListActivity.class);
        click(news, R.id.HEADER_RIGHT_BTN_ID);
        SearchActivity again = waitForScreen(SearchActivity.class);
        assertEquals("搜索资讯", ((EditText) again.findViewById(R.id.search_edit)).getHint().toString());
        assertTrue(((ViewGroup) again.findViewById(R.id.categories_flowlayout)).getChildAt(5).isSelected());
        type(again, R.id.search_edit, "品牌");
        click(again, R.id.search);
        assertEquals("品牌", waitForScreen(NewsListActivity.class).getIntent().getStringExtra("keyword"));
        // Handing the second search's result back to the first news list makes that list finish,
        // so a repeated search does not stack a second list on the first.
        returnResult(news, again);
        assertTrue(news.isFinishing());
    }

    @Test
    public void ordersCouponsAndTweetsListTheServersMatches() {
        HomeActivity home = startSignedIn();
        // Categories 1 to 3 open orders, coupons and tweets; each checks one matching entry and
        // one entry that must be filtered out.
        final OrderManagementActivity orders = search(home, 1, "电饭煲", OrderManagementActivity.class);
        waitUntil("the orders", () -> listText(orders).contains("SO8800000004"));
        assertFalse(listText(orders).contains("SO8800000003"));
        final CouponListActivity coupons = search(home, 2, "电饭煲", CouponListActivity.class);
        waitUntil("the coupons", () -> listText(coupons).contains("电饭煲9折券"));
        assertFalse(listText(coupons).contains("满500减50"));
        final TweetListActivity tweets = search(home, 3, "演示", TweetListActivity.class);
        waitUntil("the tweets", () -> listText(tweets).contains("今天的空气净化器演示很成功！"));
        assertFalse(listText(tweets).contains("青禾新米上市"));
    }

    @Test
    public void contactAndNewsRowsOpenTheProfileAndTheNews() {
        HomeActivity home = startSignedIn();
        // Category 4 opens contacts; row 0 is the matching user u3, whose profile opens with that
        // id.
        final ContactsListActivity contacts = search(home, 4, "王强", ContactsListActivity.class);
        waitUntil("the contacts", () -> listText(contacts).contains("王强"));
        assertFalse(listText(contacts).contains("李娜"));
        tapRow(rows(contacts), 0);
        assertEquals("u3", waitForScreen(PersonalInformationActivity.class).getIntent().getStringExtra("id"));
        // For 荣获 only news n2 matches, so row 0 must open n2 and not n1, the news of the company
        // page test.
        final NewsListActivity news = search(home, 5, "荣获", NewsListActivity.class);
        waitUntil("the news", () -> listText(news).contains("星河电器荣获年度品牌奖"));
        assertFalse(listText(news).contains("星河电器发布新款空气净化器"));
        tapRow(rows(news), 0);
        final EnterpriseNewsInfoActivity detail = waitForScreen(EnterpriseNewsInfoActivity.class);
        assertEquals("n2", detail.getIntent().getStringExtra("id"));
        waitUntil("the news", () -> "星河电器荣获年度品牌奖".contentEquals(text(detail, R.id.title)));
    }

    @Test
    public void messageSearchFindsTheLocalChatAndOpensIt() {
        final HomeActivity home = startSignedIn();
        // The friend refresh that home starts, run as Android runs a started service.
        createService(LiveService.class);
        waitUntil("the friends stored", () -> "李娜".equals(localName("rtc_u2")));
        // The nano-time suffix makes the word unique, so the count of stored messages containing
        // it is exactly 1 even if earlier runs left chats in the local database.
        final String word = "改期" + System.nanoTime();
        messageFromU2("李娜", true, "明天的演示" + word);
        waitUntil("the message stored", () -> localMessages(word) == 1);
        // Category 6 searches messages in the local Chat table, not on the server, which is why
        // the message must be stored locally first.
        final MessageActivity messages = search(home, 6, word, MessageActivity.class);
        waitUntil("the chat row", () -> listText(messages).contains("明天的演示" + word));
        assertTrue(listText(messages).contains("李娜"));
        tapRow(rows(messages), 0);
        Intent chat = waitForIntent(ChatActivity.class);
        // The chat intent carries the sender's rtc key and the friend name stored by the refresh
        // above.
        assertEquals("rtc_u2", chat.getStringExtra("rtc_key"));
        assertEquals("李娜", chat.getStringExtra("name"));
    }

    @Test
    public void withoutASessionFollowAndLoadFailAndNothingChanges() {
        HomeActivity home = startSignedIn();
        final EnterpriseListActivity companies = openCompanyList(home);
        tapRow(rows(companies), 0);
        final EnterpriseInfoActivity page = waitForScreen(EnterpriseInfoActivity.class);
        waitUntil("the header", () -> "已关注".contentEquals(text(page, R.id.like)));
        // After server.reset() each request below is expected to fail, and each failure must show
        // its dialog and leave the visible labels unchanged.
        server.reset();
        click(page, R.id.like);
        waitForDialog("操作失败。");
        assertEquals("已关注", text(page, R.id.like));
        // Row 2 of the company list is not followed by u1, so a failed follow must keep its label.
        rowView(rows(companies), 2).findViewById(R.id.like_btn).performClick();
        waitForDialog("操作失败，请稍后再试。");
        assertEquals("关注", text(rowView(rows(companies), 2), R.id.like_btn));
        click(companies, R.id.search_btn);
        waitForDialog("数据加载失败");
        // The server rows confirm that neither failed click changed the follows: c1 stays followed
        // and c3 stays unfollowed.
        assertTrue(follows("u1", "c1"));
        assertFalse(follows("u1", "c3"));
    }

    // ---- helpers ----

    private LikeEnterpriseListActivity openFollowedCompanies(HomeActivity home) {
        // The tab position is found by the label's index in the item text array, so reordering the
        // items does not break the lookup; if the label is missing, indexOf gives -1.
        int position = Arrays.asList(home.getResources().getStringArray(R.array.chat_fragment_item_text_list)).indexOf("关注企业");
        return openWork(home, position, LikeEnterpriseListActivity.class);
    }

    /** The company list, from the followed companies' header button. */
    private EnterpriseListActivity openCompanyList(HomeActivity home) {
        LikeEnterpriseListActivity liked = openFollowedCompanies(home);
        click(liked, R.id.HEADER_RIGHT_BTN_ID);
        final EnterpriseListActivity companies = waitForScreen(EnterpriseListActivity.class);
        // Waiting for the outdoor company's row ensures the whole list has loaded before callers
        // read or tap its rows.
        waitUntil("the companies", () -> listText(companies).contains("远山户外用品有限公司"));
        return companies;
    }

    /** The page of c1, the first row of the company list. */
    private EnterpriseInfoActivity openCompanyPage(HomeActivity home) {
        EnterpriseListActivity companies = openCompanyList(home);
        // The page tests assume c1 is row 0; this assertion fails early if the list order changes.
        assertTrue(texts(rowView(rows(companies), 0)).contains("星河电器有限公司"));
        tapRow(rows(companies), 0);
        return waitForScreen(EnterpriseInfoActivity.class);
    }

    private SearchActivity openSearch(HomeActivity home) {
        home.findViewById(R.id.search).performClick();
        return waitForScreen(SearchActivity.class);
    }

    private String listText(Activity activity) {
        return texts(activity.findViewById(R.id.mListView));
    }

    /** The texts of one page of the company page (0 home, 1 products, 2 activities, 3 coupons, 4 news). */
    private String pageText(EnterpriseInfoActivity page, int index) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.enterpriseInfo_viewPager);
        // The fragment's view is read from the pager adapter directly, so pages not yet created
        // are read as well, without swiping.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        // A fragment whose view is not created yet yields an empty string instead of failing, so
        // waitUntil simply retries.
        return view == null ? "" : texts(view);
    }

    private void pageTab(EnterpriseInfoActivity page, int index) {
        ((ViewGroup) page.findViewById(R.id.enterpriseInfo_page_choose)).getChildAt(index).performClick();
    }

    private boolean follows(String userId, String companyId) {
        // A follow exists exactly when the server has a row with both ids; null means none.
        return serverRow("follows", "userId", userId, "companyId", companyId) != null;
    }

    private AdapterView<?> rows(Activity activity) {
        // Company, order, coupon, tweet, contact, news and message lists all use the same
        // mListView id, so one cast serves every list screen.
        return (AdapterView<?>) activity.findViewById(R.id.mListView);
    }

    private String localName(String rtcKey) {
        // The cursor is closed by try-with-resources; with no stored friend the method returns
        // null, which keeps the waiting condition false.
        try (Cursor c = DBUtil.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select name from Chat_User where rtc_key=?", new String[]{rtcKey})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int localMessages(String word) {
        // The LIKE pattern wraps the word in wildcards so it matches inside the message text; the
        // words used contain no LIKE wildcard characters.
        try (Cursor c = DBUtil.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select count(*) from Chat where content like ?", new String[]{"%" + word + "%"})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
