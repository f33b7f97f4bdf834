/*
 * Robolectric tests that drive the personal-centre screens by clicks, typing and waits, then check
 * which screen was launched, what the views show and which rows the app wrote to the fake server
 * reached through server.table and serverRow. Every test begins with startSignedIn as u1 (张伟) and
 * opens screens through the shared helpers at the end: openCentre leads to openOwnProfile and
 * openCards, and bindCard runs both binding steps. pressPad taps digits on the latest dialog, and
 * paidIn recomputes a month's expected commission or sales from the server's order rows, so the
 * assertions follow whatever dates those rows carry.
 */
package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.center.IndustrySelectorActivity;
import tech.belrovik.shuangkuai.center.InformationModifyActivity;
import tech.belrovik.shuangkuai.center.MyCircleListActivity;
import tech.belrovik.shuangkuai.center.PersonalInfoModifyActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.center.QRCodeActivity;
import tech.belrovik.shuangkuai.center.bankcard.BankCardActivity;
import tech.belrovik.shuangkuai.center.bankcard.BankCardInformationActivity;
import tech.belrovik.shuangkuai.center.bankcard.BindBankCardActivity;
import tech.belrovik.shuangkuai.center.bankcard.BindBankCardSecondStepActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionInformationActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionMonthListActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionRecordActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionSettlementActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionWithdrawActivity;
import tech.belrovik.shuangkuai.center.commission.WithdrawRecordActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.setting.SettingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre, profiles, the QR card, bank cards, commission and withdrawal. */
public class CenterJobsTest extends AppTestBase {
    /** A card number that passes the Luhn check, of 中国建设银行 (prefix 621700). */
    private static final String CARD = "6217001234567890122";
    /** An 18-digit ID number with a valid area, birthday and check code. */
    private static final String ID_CARD = "110101199003071233";
    /**
     * The card already bound to u1 in the server's data, listed under 中国工商银行 and shown masked as
     * "**** **** **** 3334".
     */
    private static final String OWN_CARD = "6222021001112223334";

    // ---- personal centre ----

    @Test
    public void centreRowsOpenTheirScreens() {
        HomeActivity home = startSignedIn();
        CenterHomeActivity centre = openCentre(home);
        // The info row carries the signed-in user's name, so 张伟 shows that u1's profile was
        // loaded.
        assertTrue(texts(centre.findViewById(R.id.info_layout)).contains("张伟"));
        click(centre, R.id.info_layout);
        // The profile screen gets the user to show through the "id" extra; here it is the
        // signed-in u1.
        assertEquals("u1", waitForIntent(PersonalInformationActivity.class).getStringExtra("id"));
        click(centre, R.id.commission_settlement_layout);
        waitForIntent(CommissionSettlementActivity.class);
        click(centre, R.id.bank_card_layout);
        waitForIntent(BankCardActivity.class);
        click(centre, R.id.HEADER_RIGHT_BTN_ID);
        waitForIntent(SettingActivity.class);

        // The counter tab's portrait opens the centre too.
        click(tab(home, 4), R.id.image);
        waitForIntent(CenterHomeActivity.class);
    }

    // ---- a user's profile ----

    @Test
    public void strangerProfileAddsFriendThenChatsAndShowsCircleAndCard() {
        HomeActivity home = startSignedIn();
        // 赵敏 (u4) is among the home tab's top sellers and not a friend of 张伟.
        waitUntil("top sellers", () -> findText(home.getWindow().getDecorView(), "赵敏") != null);
        tapText(home, "赵敏");
        PersonalInformationActivity profile = waitForScreen(PersonalInformationActivity.class);
        TextView button = profile.findViewById(R.id.toInfoModify);
        // The button's label tells the cases apart: "加为好友" for a stranger, "编辑资料" for one's own
        // profile (see openOwnProfile); the wait covers the asynchronous load.
        waitUntil("profile", () -> "加为好友".contentEquals(button.getText()));
        assertEquals("北京市朝阳区建国路88号", text(profile, R.id.location));

        button.performClick();
        // Once the friendship is saved, the bottom bar with the chat button appears and the add
        // button is hidden.
        waitUntil("friend added", () -> profile.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, button.getVisibility());
        // The relation is stored one way, from u1 to u4, with status 1.
        assertNotNull(serverRow("relations", "userId", "u1", "targetUserId", "u4", "status", 1));

        click(profile, R.id.to_chat);
        Intent chat = waitForIntent(ChatActivity.class);
        assertEquals("u4", chat.getStringExtra("id"));
        // For u4 the chat key is "rtc_u4", taken from the profile that was loaded.
        assertEquals("rtc_u4", chat.getStringExtra("rtc_key"));
        assertEquals("赵敏", chat.getStringExtra("name"));

        // The QR icon stands at the row's right end, clear of its label.
        assertTrue(profile.findViewById(R.id.qrcode).getLeft() > profile.findViewById(R.id.qrcode_text).getRight());
        click(profile, R.id.qrcode_text_layout);
        // The QR screen receives the whole User object as a serializable extra, not just the id.
        assertEquals("u4", ((User) waitForIntent(QRCodeActivity.class).getSerializableExtra("user")).getUserid());

        click(profile, R.id.circle_btn);
        assertEquals("u4", waitForIntent(MyCircleListActivity.class).getStringExtra("id"));
    }

    // ---- edit profile (one's own profile opens editing) ----

    @Test
    public void profileChangesReachServerAndShowOnReturn() throws Exception {
        PersonalInformationActivity profile = openOwnProfile(startSignedIn());
        click(profile, R.id.toInfoModify);
        PersonalInfoModifyActivity modify = waitForScreen(PersonalInfoModifyActivity.class);
        TextView name = modify.findViewById(R.id.name);
        // The edit screen loads the profile asynchronously, so the row is read only after it shows
        // the old name.
        waitUntil("profile loaded", () -> "张伟".contentEquals(name.getText()));

        // The name through the text editor.
        click(modify, R.id.name_text_layout);
        InformationModifyActivity editor = waitForScreen(InformationModifyActivity.class);
        // The spaces around the name are typed on purpose; the assertions below expect "张大伟", so
        // the editor trims before saving.
        type(editor, R.id.eidttext, " 张大伟 ");
        click(editor, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("name saved", editor::isFinishing);
        // The editor's result reaches the edit screen only through returnResult; the name row
        // updates from that result.
        returnResult(modify, editor);
        assertEquals("张大伟", name.getText().toString());
        assertEquals("张大伟", serverRow("users", "id", "u1").getString("name"));

        // The industry from the server's tags.
        click(modify, R.id.industry_text_layout);
        IndustrySelectorActivity industries = waitForScreen(IndustrySelectorActivity.class);
        ListView tags = industries.findViewById(R.id.mListView);
        // The tags come from the server; the list counts as loaded once the adapter holds all
        // eight.
        waitUntil("tags", () -> tags.getAdapter() != null && tags.getAdapter().getCount() == 8);
        // Row 4, the fifth tag, is the one the assertions below expect to be "数码产品".
        tapRow(tags, 4);
        waitUntil("industry saved", industries::isFinishing);
        returnResult(modify, industries);
        assertEquals("数码产品", text(modify, R.id.industry));
        assertEquals("数码产品", serverRow("users", "id", "u1").getString("induTag"));

        // The portrait from the camera, cropped, then uploaded.
        click(modify, R.id.image_text_layout);
        // The portrait row opens a chooser dialog; "拍照" sends the camera intent.
        tapText(ShadowDialog.getLatestDialog(), "拍照");
        Intent camera = waitForIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera intent names its output file in EXTRA_OUTPUT, so the test writes a 40 by 40
        // picture to that path itself.
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] png = writePng(shot, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // The result carries no data, so the app has to read the picture from the file it named
        // rather than from the intent.
        shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = waitForIntent("com.android.camera.action.CROP");
        // After the camera result the app asks for a crop; that result carries no data either.
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload counts as done once the stored portrait URL points under the server's /files/
        // path.
        waitUntil("portrait uploaded", () -> serverRow("users", "id", "u1").getString("portrait").startsWith(server.url("/files/")));

        // Back on the profile, which reloads on resume.
        click(modify, R.id.HEADER_LEFT_BTN_ID);
        // backTo resumes the profile screen, which triggers its reload.
        backTo(profile, modify);
        waitUntil("profile reloaded", () -> "张大伟".equals(text(profile, R.id.name)));
        assertEquals("数码产品", text(profile, R.id.industry));
        String portrait = serverRow("users", "id", "u1").getString("portrait");
        // The signed-in user held by the application object gets the new portrait URL as well.
        assertEquals(portrait, BelrovikSKApplication.user.getPortrait());
        try (InputStream in = new URL(portrait).openStream()) {
            // The bytes served back equal those written at the camera step, so the picture reached
            // the server unchanged.
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    /** Each editor mode saves its own field and fills its own row; a name of spaces is refused. */
    @Test
    public void profileFieldsMapToTheirServerFields() {
        PersonalInformationActivity profile = openOwnProfile(startSignedIn());
        click(profile, R.id.toInfoModify);
        PersonalInfoModifyActivity modify = waitForScreen(PersonalInfoModifyActivity.class);
        waitUntil("profile loaded", () -> "张伟".equals(text(modify, R.id.name)));

        click(modify, R.id.name_text_layout);
        InformationModifyActivity editor = waitForScreen(InformationModifyActivity.class);
        // A name of only spaces counts as empty once trimmed.
        type(editor, R.id.eidttext, "   ");
        click(editor, R.id.HEADER_RIGHT_BTN_ID);
        waitForDialog("名字不能为空或空格！");
        // After the refusal the editor stays open and the server keeps the old name.
        assertFalse(editor.isFinishing());
        assertEquals("张伟", serverRow("users", "id", "u1").getString("name"));

        edit(modify, R.id.location_text_layout, "杭州市滨江区江南大道1号");
        edit(modify, R.id.introduction_text_layout, "数码产品顾问");
        edit(modify, R.id.enterprise_text_layout, "远山户外用品有限公司");
        assertEquals("杭州市滨江区江南大道1号", text(modify, R.id.location));
        assertEquals("数码产品顾问", text(modify, R.id.introduction));
        assertEquals("远山户外用品有限公司", text(modify, R.id.enterprise));
        JSONObject me = serverRow("users", "id", "u1");
        assertEquals("杭州市滨江区江南大道1号", me.getString("address"));
        assertEquals("数码产品顾问", me.getString("intro"));
        // The enterprise row saves the id of a matching company, "c3", and not the text typed.
        assertEquals("c3", me.getString("companyId"));
        // Unlike the name, an empty introduction is saved as given.
        edit(modify, R.id.introduction_text_layout, "");   // an introduction may be left empty
        assertEquals("", serverRow("users", "id", "u1").getString("intro"));

        click(modify, R.id.gender_text_layout);
        tapText(ShadowDialog.getLatestDialog(), "女");
        waitUntil("gender", () -> "女".equals(text(modify, R.id.gender)));
        // The gender is stored as a number; "女" is saved as 2.
        assertEquals(2, serverRow("users", "id", "u1").getIntValue("gender"));
    }

    // ---- a user's tweets ----

    @Test
    public void ownCircleListsOwnTweets() {
        PersonalInformationActivity profile = openOwnProfile(startSignedIn());
        click(profile, R.id.circle_btn);
        MyCircleListActivity circle = waitForScreen(MyCircleListActivity.class);
        ListView list = circle.findViewById(R.id.mListView);
        // Only u1's two tweets are listed; the check below makes sure another user's tweet is left
        // out.
        waitUntil("tweets", () -> list.getAdapter().getCount() == 2);
        String shown = texts(list);
        assertTrue(shown, shown.contains("星河周年庆活动开始啦"));
        assertFalse(shown.contains("青禾新米上市"));
    }

    // ---- my QR card ----

    @Test
    public void qrCardIsReadBackByTheScanner() throws Exception {
        HomeActivity home = startSignedIn();
        PersonalInformationActivity profile = openOwnProfile(home);
        click(profile, R.id.qrcode_text_layout);
        QRCodeActivity card = waitForScreen(QRCodeActivity.class);
        // The card's picture is read straight from the ImageView's BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // scan feeds the bitmap to the scanner started from home; the decoded text is toasted and
        // then opens the matching profile.
        scan(home, qr);
        assertEquals("SK-PROFILE:u1", latestToast());
        assertEquals("u1", waitForIntent(PersonalInformationActivity.class).getStringExtra("id"));
    }

    // ---- bank cards ----

    @Test
    public void cardDetailsThenUnbind() {
        BankCardActivity cards = openCards(startSignedIn());
        ListView list = cards.findViewById(R.id.listView);
        assertTrue(texts(list).contains("中国工商银行"));
        tapRow(list, 0);
        BankCardInformationActivity detail = waitForScreen(BankCardInformationActivity.class);
        // The detail screen masks all but the last four digits.
        assertEquals("**** **** **** 3334", text(detail, R.id.card));
        click(detail, R.id.unbind);
        waitUntil("unbound", detail::isFinishing);
        // Unbinding deletes the row on the server before the detail screen closes.
        assertTrue(server.table("bankCards").isEmpty());
        returnResult(cards, detail);
        // The result handed back names the bank and the full number, and the list screen toasts
        // both.
        waitForToast("解除绑定：中国工商银行," + OWN_CARD);
        quiet();
        // After the result the list reloads and ends up empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- bind a card ----

    @Test
    public void bindCardThenItIsListed() {
        BankCardActivity cards = openCards(startSignedIn());
        click(cards, R.id.HEADER_RIGHT_BTN_ID);
        BindBankCardActivity bind = waitForScreen(BindBankCardActivity.class);
        bindCard(bind);
        returnResult(cards, bind);
        ListView list = cards.findViewById(R.id.listView);
        // Two rows: the card already bound plus the new one, which the server stores second (index
        // 1).
        waitUntil("listed", () -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list).contains("**** **** **** 0122"));
        JSONObject row = server.table("bankCards").getJSONObject(1);
        assertEquals(CARD, row.getString("bankCard"));
        assertEquals(ID_CARD, row.getString("idCard"));
        assertEquals("张伟", row.getString("userName"));
    }

    /** The first step's checks, then the second step's phone and password checks. */
    @Test
    public void bindCardChecksEachField() {
        BankCardActivity cards = openCards(startSignedIn());
        click(cards, R.id.HEADER_RIGHT_BTN_ID);
        BindBankCardActivity bind = waitForScreen(BindBankCardActivity.class);
        click(bind, R.id.next);
        waitForDialog("请输入持卡人姓名。");
        type(bind, R.id.name, "张伟");
        type(bind, R.id.card, CARD);
        // The number differs from ID_CARD only in its last digit, so the check code fails.
        type(bind, R.id.id_card, "110101199003071234");
        click(bind, R.id.next);
        waitForToast("身份证无效，校验码错误。");
        type(bind, R.id.id_card, ID_CARD);
        // The card field checks the number once typing stops, then again at 下一步.
        type(bind, R.id.card, "6217001234567890123");
        waitForDialog("银行卡格式错误。");
        click(bind, R.id.next);
        waitForDialog("您输入的银行卡卡号格式有误。");
        // With the card refused, no next screen was started.
        assertNull(nextStarted());

        type(bind, R.id.card, CARD);
        click(bind, R.id.next);
        BindBankCardSecondStepActivity second = waitForScreen(BindBankCardSecondStepActivity.class);
        // The phone must match the signed-in user's PHONE; any other number is refused.
        type(second, R.id.phone, "13800000002");
        type(second, R.id.password, PASSWORD);
        click(second, R.id.next);
        waitForDialog("您输入的手机号码错误。");
        type(second, R.id.phone, PHONE);
        // The password must match PASSWORD, the signed-in user's login password.
        type(second, R.id.password, "654321");
        click(second, R.id.next);
        waitForDialog("您输入的登录密码错误。");
        assertFalse(second.isFinishing());
        // Neither refused attempt added a card, so only the card already bound remains.
        assertEquals(1, server.table("bankCards").size());
    }

    // ---- commission overview ----

    @Test
    public void commissionTotalsAndLastCommissions() {
        CenterHomeActivity centre = openCentre(startSignedIn());
        click(centre, R.id.commission_settlement_layout);
        CommissionSettlementActivity overview = waitForScreen(CommissionSettlementActivity.class);
        TextView pending = overview.findViewById(R.id.audit_this_month);
        // The pending and issued totals come from the server's data; the wait covers the
        // asynchronous load.
        waitUntil("totals", () -> "￥50.0".contentEquals(pending.getText()));
        assertEquals("￥100.0", text(overview, R.id.issue_this_month));
        Calendar now = Calendar.getInstance();
        // This month's commission and sales depend on when the seeded orders were paid, so paidIn
        // recomputes them for the current month.
        assertEquals("￥" + paidIn(now, "commission"), text(overview, R.id.commission_this_month));
        assertEquals("￥" + paidIn(now, "finalPrice"), text(overview, R.id.sale_this_month));

        ListView list = overview.findViewById(R.id.mListView);
        // The list shows the last four commission lines, newest first.
        waitUntil("last commissions", () -> list.getAdapter().getCount() == 4);
        // The newest paid order first: SO8800000003, 2 × 8.5.
        View first = rowView(list, 0);
        assertTrue(texts(first).contains("订单号:SO8800000003"));
        assertTrue(texts(first).contains("￥17.0"));
        first.performClick();
        CommissionInformationActivity order = waitForScreen(CommissionInformationActivity.class);
        assertEquals("o3", order.getIntent().getStringExtra("id"));
        waitUntil("order", () -> "SO8800000003".equals(text(order, R.id.order_id)));
        // The field may carry a currency sign or label, so everything but digits and the point is
        // stripped before comparing.
        assertEquals("17.0", text(order, R.id.commision).replaceAll("[^0-9.]", ""));
    }

    // ---- commission by month ----

    @Test
    public void commissionByMonth() {
        CenterHomeActivity centre = openCentre(startSignedIn());
        click(centre, R.id.commission_settlement_layout);
        CommissionSettlementActivity overview = waitForScreen(CommissionSettlementActivity.class);
        click(overview, R.id.HEADER_RIGHT_BTN_ID);
        CommissionRecordActivity record = waitForScreen(CommissionRecordActivity.class);
        ListView months = record.findViewById(R.id.mListView);
        waitUntil("months", () -> months.getAdapter().getCount() > 0);
        // The newest month first: that of SO8800000003, paid two days ago.
        Calendar newest = Calendar.getInstance();
        // payTime is kept in seconds, so it is scaled to milliseconds.
        newest.setTimeInMillis(serverRow("orders", "id", "o3").getLongValue("payTime") * 1000);
        String year = String.valueOf(newest.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added and the result padded to two digits; March
        // gives "03".
        String month = String.format("%02d", newest.get(Calendar.MONTH) + 1);
        assertTrue(texts(rowView(months, 0)).contains(year + "年" + month + "月"));
        tapRow(months, 0);
        CommissionMonthListActivity list = waitForScreen(CommissionMonthListActivity.class);
        assertEquals(year, list.getIntent().getStringExtra("year"));
        assertEquals(month, list.getIntent().getStringExtra("month"));
        // The sum is shown as the plain double text, so a month totalling 17 shows "17.0".
        waitUntil("month sum", () -> String.valueOf(paidIn(newest, "commission")).equals(text(list, R.id.sum)));
        // The month list's heading shows the year alone.
        assertEquals(year + "年", text(list, R.id.month_text));
    }

    // ---- withdraw ----

    @Test
    public void withdrawReachesServerAndIsListed() {
        HomeActivity home = startSignedIn();
        GridView grid = tab(home, 2).findViewById(R.id.gridView);
        // Item 10 of the work grid on tab 2 is the withdrawal entry.
        assertEquals("佣金提现", grid.getAdapter().getItem(10));
        tapRow(grid, 10);
        CommissionWithdrawActivity withdraw = waitForScreen(CommissionWithdrawActivity.class);
        TextView card = withdraw.findViewById(R.id.savings_card_id);
        waitUntil("card", () -> "**** **** **** 3334".contentEquals(card.getText()));
        click(withdraw, R.id.savings_card_id);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens on the bound card, so "确定" keeps OWN_CARD.
        tapText(picker, "确定");
        type(withdraw, R.id.sum_edit, "80");
        click(withdraw, R.id.next_btn);
        // Six digits on the pad complete the password and submit the request.
        pressPad(9, 0, 1, 2, 3, 4);
        // The server holds two withdrawals already, so the new one is the third, at index 2.
        waitUntil("withdrawn", () -> server.table("withdrawals").size() == 3);
        waitForToast("提现申请已提交");
        JSONObject w = server.table("withdrawals").getJSONObject(2);
        assertEquals(80.0, w.getDoubleValue("applMoney"), 0.001);
        assertEquals(OWN_CARD, w.getString("bankCard"));

        click(withdraw, R.id.HEADER_RIGHT_BTN_ID);
        WithdrawRecordActivity record = waitForScreen(WithdrawRecordActivity.class);
        ListView list = record.findViewById(R.id.mListView);
        waitUntil("records", () -> list.getAdapter().getCount() == 3);
        // The record list puts the newest withdrawal first and shows it as an outgoing amount.
        assertTrue(texts(rowView(list, 0)).contains("- ￥80.0"));
    }

    /** An empty amount is refused; backspace clears the last digit; the server refuses more than is left. */
    @Test
    public void withdrawChecksAmountAndPad() {
        HomeActivity home = startSignedIn();
        CommissionWithdrawActivity withdraw = openWork(home, 10, CommissionWithdrawActivity.class);
        waitUntil("card", () -> "**** **** **** 3334".contentEquals(text(withdraw, R.id.savings_card_id)));

        click(withdraw, R.id.next_btn);
        // The amount is checked only after all six digits are pressed.
        pressPad(1, 2, 3, 4, 5, 6);
        waitForDialog("请输入提现金额。");

        // 407 earned, 150 withdrawn or pending: 257 is left.
        type(withdraw, R.id.sum_edit, "257.5");
        click(withdraw, R.id.next_btn);
        // Three digits, then backspace clears the third slot, whose tag goes back to null.
        pressPad(1, 2, 3);
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.backSpace).performClick();
        assertNull(pad.findViewById(R.id.site3).getTag());
        // Four more digits make six in all and submit.
        pressPad(4, 5, 6, 7);
        // No toast may reveal the digits entered.
        assertNull("the password is not shown", latestToast());
        waitForDialog("可提取佣金不足");
        // The refused request adds no row; the two seeded withdrawals remain.
        assertEquals(2, server.table("withdrawals").size());
    }

    /** With no card bound, the label opens the binding; the card bound there is then shown. */
    @Test
    public void withdrawWithoutACardBindsOneFirst() throws Exception {
        // The cards are cleared in the server's live table before sign-in, so the withdrawal
        // screen finds none.
        liveTable("bankCards").clear();
        CommissionWithdrawActivity withdraw = openWork(startSignedIn(), 10, CommissionWithdrawActivity.class);
        quiet();
        // With no card the label becomes a prompt, and clicking it opens the binding screen.
        assertEquals("请点击绑定银行卡", text(withdraw, R.id.savings_card_id));
        click(withdraw, R.id.savings_card_id);
        BindBankCardActivity bind = waitForScreen(BindBankCardActivity.class);
        bindCard(bind);
        returnResult(withdraw, bind);
        // The card returned by the binding is shown masked at once.
        waitUntil("the bound card", () -> "**** **** **** 0122".equals(text(withdraw, R.id.savings_card_id)));
    }

    // ---- helpers ----

    /** Binds CARD to u1 through both steps, which then close. */
    private void bindCard(BindBankCardActivity bind) {
        type(bind, R.id.name, "张伟");
        type(bind, R.id.card, CARD);
        type(bind, R.id.id_card, ID_CARD);
        // The bank name appears on its own once the number is typed, so it is waited for before
        // going on.
        waitUntil("bank name", () -> "中国建设银行".equals(text(bind, R.id.bank)));
        click(bind, R.id.next);
        BindBankCardSecondStepActivity second = waitForScreen(BindBankCardSecondStepActivity.class);
        type(second, R.id.phone, PHONE);
        type(second, R.id.password, PASSWORD);
        click(second, R.id.next);
        // The second step's result reaches the first only through returnResult, after which the
        // first step closes too.
        returnResult(bind, second);
        waitUntil("bound", bind::isFinishing);
    }

    /**
     * Taps each digit in order on the most recently shown dialog, so the pad must be that dialog;
     * each digit indexes ids, so only 0 to 9 are valid.
     */
    private static void pressPad(int... digits) {
        Dialog pad = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        for (int d : digits) {
            pad.findViewById(ids[d]).performClick();
        }
    }

    /**
     * The home screen's centre button opens the personal centre.
     */
    private CenterHomeActivity openCentre(HomeActivity home) {
        click(home, R.id.center);
        CenterHomeActivity centre = waitForScreen(CenterHomeActivity.class);
        return centre;
    }

    /** Edits one row in the text editor, saves, and hands the result back. */
    private void edit(PersonalInfoModifyActivity modify, int row, String value) {
        click(modify, row);
        InformationModifyActivity editor = waitForScreen(InformationModifyActivity.class);
        type(editor, R.id.eidttext, value);
        click(editor, R.id.HEADER_RIGHT_BTN_ID);
        waitUntil("saved", editor::isFinishing);
        returnResult(modify, editor);
    }

    /**
     * The own profile counts as loaded once its button reads "编辑资料"; a stranger's profile shows
     * "加为好友" there instead.
     */
    private PersonalInformationActivity openOwnProfile(HomeActivity home) {
        click(openCentre(home), R.id.info_layout);
        PersonalInformationActivity profile = waitForScreen(PersonalInformationActivity.class);
        waitUntil("own profile", () -> "编辑资料".equals(text(profile, R.id.toInfoModify)));
        return profile;
    }

    /**
     * Waits until the one bound card has both an adapter entry and a laid-out row view, so later
     * taps and text reads find the row.
     */
    private BankCardActivity openCards(HomeActivity home) {
        click(openCentre(home), R.id.bank_card_layout);
        BankCardActivity cards = waitForScreen(BankCardActivity.class);
        ListView list = cards.findViewById(R.id.listView);
        waitUntil("cards", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        return cards;
    }

    /** The sum of a line field (times the amount) over u1's orders paid (status 1-3) in the month of the date. */
    private double paidIn(Calendar date, String field) {
        Calendar c = Calendar.getInstance();
        // Clearing first drops the current time of day, so the set below gives midnight on the
        // first day of the date's month.
        c.clear();
        c.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
        // The bounds are in seconds to match payTime; from is inclusive and to, a month later,
        // exclusive.
        long from = c.getTimeInMillis() / 1000;
        c.add(Calendar.MONTH, 1);
        long to = c.getTimeInMillis() / 1000;
        double sum = 0;
        for (Object row : server.table("orders")) {
            JSONObject o = (JSONObject) row;
            int status = o.getIntValue("status");
            long paid = o.getLongValue("payTime");
            // Only u1's orders with status 1, 2 or 3 paid inside the month count.
            if ("u1".equals(o.getString("userId")) && status >= 1 && status <= 3 && paid >= from && paid < to) {
                JSONArray lines = o.getJSONArray("products");
                for (int i = 0; i < lines.size(); i++) {
                    // Each line adds amount times the field, so two items at 8.5 commission add
                    // 17.0.
                    sum += lines.getJSONObject(i).getIntValue("amount") * lines.getJSONObject(i).getDoubleValue(field);
                }
            }
        }
        // Rounds to two decimals so sums such as 16.999999 compare equal to the shown 17.0.
        return Math.round(sum * 100) / 100.0;
    }
}
