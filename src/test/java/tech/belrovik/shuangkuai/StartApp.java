package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

import tech.belrovik.shuangkuai.launch.LaunchActivity;
import tech.belrovik.shuangkuai.launch.NewVersionActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;

/**
 * The start (README): the stand-in server, then the app as Android starts it under Robolectric,
 * its host here: the application from the manifest, then the launcher activity. It prints each
 * screen it reaches: the first-run guide, the login screen, and HomeActivity after signing in with
 * -Dstart.phone / -Dstart.password (a seeded user by default). Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        final PrintStream console = System.out;
        // The app logs every request; only the screens are printed here.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            console.println("API server stand-in at http://" + System.getProperty("skapi.host"));
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) {
                    console.println("screen: " + activity.getClass().getName());
                }
                public void onActivityStarted(Activity activity) { }
                public void onActivityResumed(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
            console.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            open(LaunchActivity.class, null);
            click(waitForScreen(NewVersionActivity.class), R.id.to_use);
            LoginActivity login = waitForScreen(LoginActivity.class);
            type(login, R.id.login_phoneNumber_edit, System.getProperty("start.phone", PHONE));
            type(login, R.id.login_password_edit, System.getProperty("start.password", PASSWORD));
            click(login, R.id.login_login_btn);
            waitForScreen(HomeActivity.class);
            console.println("signed in as " + BelrovikSKApplication.user.getName() + " of " + BelrovikSKApplication.user.getCompanyName());
        } finally {
            System.setOut(console);
        }
    }
}
