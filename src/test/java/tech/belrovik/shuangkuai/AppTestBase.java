package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.launch.LaunchActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.standin.SKServer;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.SKApplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: the application from the manifest, then the launcher activity,
 * against the API server stand-in. Screens are followed through the intents they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected SKServer server;
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = SKServer.start();
        server.reset();
    }

    /** The app's process ends with each test: its screens close and its signed-in user goes. */
    @After
    public void endProcess() {
        // A reply still on its way could close the next test's screens (exit closes the newest one).
        waitUntil("the requests to end", () -> SKApiManager.mOkHttpClient.getDispatcher().getRunningCallCount() == 0
                && SKApiManager.mOkHttpClient.getDispatcher().getQueuedCallCount() == 0);
        for (BaseActivity activity : new ArrayList<>(SKApplication.getActivitys())) {
            activity.finish();
        }
        SKApplication.getActivitys().clear();
        BelrovikSKApplication.user = null;
    }

    /** Idles the main looper, advancing its clock, until the condition holds (30 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Idles for a while with nothing to wait for, such as replies that must not change a screen. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app starts, from any screen or the application itself. */
    protected Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = opened.size() - 1; intent == null && i >= 0; i--) {
            intent = shadowOf(opened.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits for the app to start an activity of the given class, then opens it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitForScreen(final Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // A reply handler may start a screen and then close its own (exit); on a device the new
        // screen is created only after that handler returns.
        waitUntil("the replies to be handled", () -> SKApiManager.mOkHttpClient.getDispatcher().getRunningCallCount() == 0);
        return open(cls, found[0]);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** The app's start with a saved sign-in: LaunchActivity signs in again and opens HomeActivity. */
    protected HomeActivity startSignedIn() {
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "IsFirst", true);
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "isLogin", true);
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "phone", PHONE);
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "password", PASSWORD);
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        HomeActivity home = waitForScreen(HomeActivity.class);
        assertNotNull(BelrovikSKApplication.user);
        return home;
    }

    protected LoginActivity startAtLogin() {
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "IsFirst", true);
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        return waitForScreen(LoginActivity.class);
    }

    /** Hands the result that a finished screen set back to the screen that started it for a result. */
    protected void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the texts of the latest dialog shown, joined by new lines ("" when none). */
    protected String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** All the texts a view shows, joined by new lines. */
    protected String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        return sb.toString();
    }

    private void collectTexts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
