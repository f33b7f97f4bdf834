/*
 * Robolectric tests cover the screens before home: launch routing with and without a saved login,
 * the first-run guide, login field checks, registration with an SMS code, and password reset. SMS
 * codes are read back from the server object, and saved flags and passwords are read through
 * FunctionUtil's preferences. Screens that finish with a result pass it to LoginActivity through
 * returnResult, and only then is HomeActivity expected.
 */
package tech.belrovik.shuangkuai;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tech.belrovik.shuangkuai.launch.LaunchActivity;
import tech.belrovik.shuangkuai.launch.NewVersionActivity;
import tech.belrovik.shuangkuai.login.ForgetPasswordActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.login.RegisterActivity;
import tech.belrovik.tools.FunctionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch, the first-run guide, login, register and the forgotten password. */
public class LaunchLoginTest extends AppTestBase {

    @Test
    public void launchSignsInWithTheSavedLogin() {
        startSignedIn();
        // Signing in through the saved login sets the application's static user to the saved
        // account.
        assertEquals("张伟", BelrovikSKApplication.user.getName());
    }

    @Test
    public void skipRoutesOnceAtTheTap() {
        // A saved login makes launch route to HomeActivity instead of the login screen.
        saveLogin(PHONE, PASSWORD);
        LaunchActivity launch = open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        long tapped = SystemClock.uptimeMillis();
        click(launch, R.id.skip);
        waitForIntent(HomeActivity.class);
        // The wait runs more than 1000 ms past the tap, so the splash timer has surely fired. If
        // the tap and the timer both routed, a second HomeActivity start would show up below.
        waitUntil("the 500 ms splash delay to pass", () -> SystemClock.uptimeMillis() > tapped + 1000);
        quiet();
        assertNull("HomeActivity opens once", nextStarted());
    }

    @Test
    public void launchWithoutSavedLoginOrWithAStalePasswordOpensLogin() {
        startAtLogin();
        // The wrong password is saved only after the first run reaches login. The second launch
        // must then fail sign-in and land on login again.
        saveLogin(PHONE, "wrong");
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void firstRunGuideShowsItsPagesThenLogin() {
        // No launch has happened before, so the guide shows first.
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        NewVersionActivity guide = waitForScreen(NewVersionActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(guide, R.id.to_use);
        waitForScreen(LoginActivity.class);
        // Passing the guide sets IsFirst in preferences.
        assertTrue(FunctionUtil.getBoolean(guide, "IsFirst"));
        // Passed on an older version, the guide shows again after the update.
        FunctionUtil.edit(guide, "Launch_Version", "0.9");
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        waitForScreen(NewVersionActivity.class);
    }

    @Test
    public void loginOpensHomeAndSavesTheLogin() {
        LoginActivity login = startAtLogin();
        assertNotNull(((ImageView) login.findViewById(R.id.login_icon_shuangkuai)).getDrawable());
        assertNotNull(((ImageView) login.findViewById(R.id.login_label_title)).getDrawable());
        type(login, R.id.login_phoneNumber_edit, PHONE);
        type(login, R.id.login_password_edit, PASSWORD);
        click(login, R.id.login_login_btn);
        waitForScreen(HomeActivity.class);
        assertEquals("u1", BelrovikSKApplication.user.getUserid());
        assertTrue(FunctionUtil.getBoolean(login, "isLogin"));
        assertEquals(PASSWORD, FunctionUtil.getString(login, "password"));
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() {
        final LoginActivity login = startAtLogin();
        // An empty phone, then an empty password, are each refused with a toast before any request
        // is sent.
        type(login, R.id.login_phoneNumber_edit, "");
        click(login, R.id.login_login_btn);
        assertEquals("请输入手机号码。", latestToast());
        type(login, R.id.login_phoneNumber_edit, PHONE);
        type(login, R.id.login_password_edit, "");
        click(login, R.id.login_login_btn);
        assertEquals("请输入密码。", latestToast());
        // A wrong password reaches the server and is refused there with a dialog.
        type(login, R.id.login_password_edit, "654321");
        click(login, R.id.login_login_btn);
        waitForDialog("手机号或密码错误。");
        // The login button must be clickable again, so the user can retry.
        assertTrue(login.findViewById(R.id.login_login_btn).isClickable());
    }

    @Test
    public void registerWithTheSmsCodeThenSignsIn() {
        LoginActivity login = startAtLogin();
        click(login, R.id.login_register_btn);
        final RegisterActivity register = waitForScreen(RegisterActivity.class);
        type(register, R.id.register_phoneNumber_edit, "13900000009");
        click(register, R.id.register_getVerification_btn);
        // The code is generated on the server and read back from it.
        waitUntil("the SMS code", () -> server.smsCode("13900000009") != null);
        type(register, R.id.register_verification_edit, server.smsCode("13900000009"));
        type(register, R.id.register_password_edit, "abc123");
        click(register, R.id.register_register_btn);
        // Without ticking the agreement, registering only shows a toast. Ticking it and tapping
        // again succeeds.
        assertEquals("请同意爽快服务协议", latestToast());
        click(register, R.id.register_agree_area_1);
        click(register, R.id.register_register_btn);
        waitUntil("registration", register::isFinishing);
        // The result goes to login, which then signs in with the new number.
        returnResult(login, register);
        waitForScreen(HomeActivity.class);
        assertEquals("13900000009", BelrovikSKApplication.user.getPhone());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() {
        LoginActivity login = startAtLogin();
        type(login, R.id.login_phoneNumber_edit, PHONE);
        click(login, R.id.login_forgetPW_btn);
        final ForgetPasswordActivity forget = waitForScreen(ForgetPasswordActivity.class);
        // The phone typed on login is carried into the reset screen.
        assertEquals(PHONE, text(forget, R.id.forgetpw_phoneNumber_edit));
        click(forget, R.id.forgetpw_getVerification_btn);
        waitUntil("the SMS code", () -> server.smsCode(PHONE) != null);
        // The wrong code is always different from the real one: "000000", or "111111" when the
        // real code is "000000".
        type(forget, R.id.forgetpw_verification_edit, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
        click(forget, R.id.forgetpw_next_btn);
        waitForDialog("验证码错误。");
        type(forget, R.id.forgetpw_verification_edit, server.smsCode(PHONE));
        click(forget, R.id.forgetpw_next_btn);
        // A correct code moves on to the page with the new password field and its submit button.
        waitUntil("the new-password page", () -> forget.findViewById(R.id.forgetpw_submit_btn).isShown());
        type(forget, R.id.forgetpw_password_edit, "newpass1");
        click(forget, R.id.forgetpw_submit_btn);
        waitUntil("the reset", forget::isFinishing);
        returnResult(login, forget);
        waitForScreen(HomeActivity.class);
        // After the reset, the new password is saved in preferences.
        assertEquals("newpass1", FunctionUtil.getString(login, "password"));
    }
}
