package tech.belrovik.tools;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import tech.belrovik.shuangkuai.api.extras.PersistentCookieStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that jobs rest on: the ID-card check (bank-card binding, network registration), the
 * card-number check (bank-card binding) and the sign-in cookie kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsRulesTest {

    @Test
    public void idCardCheck() throws Exception {
        // The example number of GB 11643: 17 digits weighted give 167, 167 mod 11 = 2, code "X".
        assertEquals("", FunctionUtil.IDCardValidate("11010519491231002X"));
        assertEquals("", FunctionUtil.IDCardValidate("11010519491231002x"));
        // Same number with a wrong check digit.
        assertFalse(FunctionUtil.IDCardValidate("110105194912310021").isEmpty());
        // 30 February does not exist; a birth date in the future is refused too.
        assertFalse(FunctionUtil.IDCardValidate("11010519490230002X").isEmpty());
        assertFalse(FunctionUtil.IDCardValidate("110105299912310023").isEmpty());
        // Wrong length.
        assertFalse(FunctionUtil.IDCardValidate("1101051949123100").isEmpty());
    }

    @Test
    public void bankCardCheck() {
        assertTrue(BankCardUtil.checkBankCard("6222021001122334458"));
        assertTrue(BankCardUtil.checkBankCard("4111 1111 1111 1111"));
        // Luhn fails on the last digit.
        assertFalse(BankCardUtil.checkBankCard("6222021001122334450"));
        // Luhn-valid but 11 digits, and 20 digits.
        assertFalse(BankCardUtil.checkBankCard("79927398713"));
        assertFalse(BankCardUtil.checkBankCard("62220210011223344580"));
        assertEquals("中国工商银行", BankCardUtil.getBankName("6222021001122334458"));
        assertEquals("**** **** **** 4458", BankCardUtil.maskBankCard("6222021001122334458"));
    }

    @Test
    public void cookieSurvivesRestart() {
        Application app = RuntimeEnvironment.getApplication();
        HttpCookie session = new HttpCookie("SESSION", "abc123");
        session.setDomain("127.0.0.1");
        session.setPath("/");
        HttpCookie gone = new HttpCookie("old", "x");
        gone.setDomain("127.0.0.1");
        gone.setPath("/");
        gone.setMaxAge(0);
        PersistentCookieStore store = new PersistentCookieStore(app);
        store.add(URI.create("http://127.0.0.1:1224/api/1.0/my/signin"), session);
        store.add(URI.create("http://127.0.0.1:1224/api/1.0/my/signin"), gone);

        // A new store reads the same preferences, as after a restart.
        List<HttpCookie> read = new PersistentCookieStore(app).get(URI.create("http://127.0.0.1:1224/api/1.0/my/profile"));
        assertEquals(1, read.size());
        assertEquals("SESSION", read.get(0).getName());
        assertEquals("abc123", read.get(0).getValue());
        assertEquals("/", read.get(0).getPath());
    }
}
