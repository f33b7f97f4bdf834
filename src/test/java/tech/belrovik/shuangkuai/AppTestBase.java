package tech.belrovik.shuangkuai;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.extras.PersistentCookieStore;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BindView;
import tech.belrovik.shuangkuai.baseclass.LikeFragmentBaseFragment;
import tech.belrovik.shuangkuai.home.CircleFragment;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.shuangkuai.home.LikeFragment;
import tech.belrovik.shuangkuai.home.MerchandiseFragment;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.home.StorageFragment;
import tech.belrovik.shuangkuai.launch.LaunchActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.qrcode.CaptureActivity;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.shuangkuai.service.LiveService;
import tech.belrovik.shuangkuai.share.ShareActivity;
import tech.belrovik.shuangkuai.wxapi.WXPayEntryActivity;
import tech.belrovik.standin.SKServer;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.ImageUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.PushReceiver;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.view.AbPullToRefreshView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: each test is a new process (the static state of the app and the
 * stand-ins as their classes make it, then the application from the manifest), then the launcher
 * activity, against the API server stand-in. Screens are followed through the intents they start.
 * The application starts in the @Before, after the reset, not before it (LazyApplication).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    /** The home tabs by footer cell: 首页, 商品, 工作台, 圈子, 柜台. */
    private static final Class<?>[] TABS = {LikeFragment.class, MerchandiseFragment.class, CommunicateFragment.class,
            CircleFragment.class, StorageFragment.class};

    /** BaseAdapter's shared image options as its class makes them, before any screen changes them. */
    private static DisplayImageOptions adapterImages;

    protected SKServer server;
    private final List<Activity> opened = new ArrayList<>();

    /** A new process: no state from an earlier one, the stand-in server as seeded, then the application. */
    @Before
    public void startProcess() throws ReflectiveOperationException {
        resetStatics();
        server = SKServer.start();
        server.reset();
        RuntimeEnvironment.getApplication();
    }

    /** The app's process ends with each test: its screens close. */
    @After
    public void endProcess() {
        // A reply still on its way could close the next test's screens (exit closes the newest one).
        quiet();
        for (BaseActivity activity : new ArrayList<>(SKApplication.getActivitys())) {
            activity.finish();
        }
    }

    /**
     * The statics as a new process has them. The classes are loaded once for all the tests, so what
     * the app, its libraries and the stand-ins keep in static fields would pass from test to test.
     */
    private static void resetStatics() throws ReflectiveOperationException {
        BelrovikSKApplication.user = null;
        BelrovikSKApplication.phone = null;
        BelrovikSKApplication.first = true;
        BelrovikSKApplication.dialog = null;
        SKApplication.getActivitys().clear();
        NotificationUtils.clearTags();
        BindView.BindViewMap.clear();
        PushReceiver.payloadData.setLength(0);
        LikeFragmentBaseFragment.onPageSelectorItemClick = null;
        LikeFragmentBaseFragment.page_selector = null;
        ImageUtil.builder = null;
        if (adapterImages == null) {
            adapterImages = BaseAdapter.builder.build();
        }
        BaseAdapter.builder = new DisplayImageOptions.Builder().cloneFrom(adapterImages);
        WXPayEntryActivity.answerPaidForTest(false);
        setStatic(BaseActivity.class, "isExit", false);
        resetStatic(BaseActivity.class, "scale", "llp", "rlp");
        resetStatic(CreateElementUtil.class, "scale");
        resetStatic(LikeFragmentBaseFragment.class, "adList", "header");
        resetStatic(DBUtil.class, "db");
        resetStatic(AVImClientManager.class, "imClientManager");
        resetStatic(PersistentCookieStore.class, "instance");
        resetStatic(LiveService.class, "Got");
        resetStatic(FirstOpenDialog.class, "scripts", "onDismissListener");
        resetStatic(FunctionUtil.class, "imageOptions");
        // Libraries and stand-ins.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        resetStatic(EventBus.class, "defaultInstance");
        resetStatic(PushManager.class, "instance");
        resetStatic(ShareSDK.class, "applicationContext");
        resetStatic(GalleryFinal.class, "mCoreConfig", "mCurrentFunctionConfig", "mCallback", "mRequestCode");
        resetStatic(AVOSCloud.class, "applicationContext", "applicationId", "clientKey");
        // The chat server: its clients and conversations go with the API server's reset; its SDK's
        // handlers (one registered by each application) and event handler go with the process.
        resetStatic(AVIMMessageManager.class, "classes", "handlers");
        resetStatic(AVIMClient.class, "clientEventHandler", "messageQueryCacheEnable");
        resetStatic(Class.forName("com.avos.avoscloud.im.v2.ImServer"), "clients", "conversations");
    }

    /**
     * Gives static fields the value a new process starts with: a final collection or map is
     * emptied, any other field gets its type's default (null, 0, false).
     */
    private static void resetStatic(Class<?> cls, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (Modifier.isFinal(field.getModifiers()) && value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (Modifier.isFinal(field.getModifiers()) && value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            }
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // ---- waiting ----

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

    /** Waits, with the main looper held, until no request is running or queued: their callbacks have run. */
    protected static void repliesArrive() throws InterruptedException {
        Dispatcher d = SKApiManager.mOkHttpClient.getDispatcher();
        long end = System.currentTimeMillis() + 30000;
        while (d.getRunningCallCount() + d.getQueuedCallCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Waits until no request is running or queued, twice in a row with the replies handled in between. */
    protected void quiet() {
        final Dispatcher d = SKApiManager.mOkHttpClient.getDispatcher();
        final int[] idle = {0};
        waitUntil("the requests to end", () -> {
            idle[0] = d.getRunningCallCount() + d.getQueuedCallCount() == 0 ? idle[0] + 1 : 0;
            return idle[0] >= 2;
        });
    }

    // ---- screens ----

    /** The next activity the app starts, from any screen or the application itself. */
    protected Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = opened.size() - 1; intent == null && i >= 0; i--) {
            intent = shadowOf(opened.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits for the app to start an activity of the class, and returns its intent without opening it. */
    protected Intent waitForIntent(Class<?> cls) {
        return waitForIntent(cls.getSimpleName(),
                i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    /** Waits for the app to start an activity for the action (an implicit intent). */
    protected Intent waitForIntent(String action) {
        return waitForIntent(action, i -> action.equals(i.getAction()));
    }

    private Intent waitForIntent(String what, Predicate<Intent> wanted) {
        final Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent intent; found[0] == null && (intent = nextStarted()) != null; ) {
                found[0] = wanted.test(intent) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of the given class, then opens it. */
    protected <T extends Activity> T waitForScreen(final Class<T> cls) {
        Intent intent = waitForIntent(cls);
        // A reply handler may start a screen and then close its own (exit); on a device the new
        // screen is created only after that handler returns.
        waitUntil("the replies to be handled", () -> SKApiManager.mOkHttpClient.getDispatcher().getRunningCallCount() == 0);
        return open(cls, intent);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** The app's start with u1's saved sign-in. */
    protected HomeActivity startSignedIn() {
        return startSignedIn(PHONE);
    }

    /**
     * The app's start with a saved sign-in: LaunchActivity signs in again, starts HomeActivity and
     * then closes itself (exit: the newest screen) on the sign-in thread, so HomeActivity opens once
     * LaunchActivity is closing, as on a device.
     */
    protected HomeActivity startSignedIn(String phone) {
        saveLogin(phone, PASSWORD);
        final LaunchActivity launch = open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Intent home = waitForIntent(HomeActivity.class);
        waitUntil("LaunchActivity to close", launch::isFinishing);
        assertNotNull(BelrovikSKApplication.user);
        return open(HomeActivity.class, home);
    }

    /** A past run's saved sign-in, past the first-run guide, which LaunchActivity signs in with. */
    protected void saveLogin(String phone, String password) {
        passGuide();
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "isLogin", true);
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "phone", phone);
        FunctionUtil.edit(RuntimeEnvironment.getApplication(), "password", password);
    }

    /** What NewVersionActivity keeps once its guide is passed: the flag and the version it was passed on. */
    private void passGuide() {
        Application app = RuntimeEnvironment.getApplication();
        FunctionUtil.edit(app, "IsFirst", true);
        try {
            FunctionUtil.edit(app, "Launch_Version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected LoginActivity startAtLogin() {
        passGuide();
        open(LaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        return waitForScreen(LoginActivity.class);
    }

    /** Hands the result that a finished screen set back to the screen that started it for a result. */
    protected void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The child has closed: its result goes back to the parent, which the user is on again (it resumes). */
    protected void backTo(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        returnResult(parent, child);
        resume(parent);
    }

    /** The user is back on a screen that another one covered: it resumes, and what it reloads comes in. */
    protected void resume(Activity activity) {
        new Instrumentation().callActivityOnResume(activity);
        quiet();
    }

    /** Taps the home footer's cell of a tab (see TABS) and returns the tab's view once it is shown. */
    protected View tab(HomeActivity home, int index) {
        home.findViewById(CreateElementUtil.FOOTER_DEFAULT_ID + 1 + index).performClick();
        return shownTab(home, index);
    }

    /** Waits for the home screen to show a tab (see TABS), and returns its view. */
    protected View shownTab(final HomeActivity home, final int index) {
        final View[] view = new View[1];
        waitUntil(TABS[index].getSimpleName(), () -> {
            for (Fragment f : home.getFragmentManager().getFragments()) {
                if (TABS[index].isInstance(f) && f.isVisible()) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** The view of the fragment a screen added under the tag, once it has one. */
    protected View fragmentView(final Activity activity, final String tag) {
        waitUntil(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens item n of the 工作台 tab's grid; the screen it opens is given the user's id. */
    protected <T extends Activity> T openWork(HomeActivity home, int n, Class<T> cls) {
        tapRow((AdapterView<?>) tab(home, 2).findViewById(R.id.gridView), n);
        T screen = waitForScreen(cls);
        assertEquals(BelrovikSKApplication.user.getUserid(), screen.getIntent().getStringExtra("id"));
        return screen;
    }

    /** Searches a category (its tag on the search screen) for the keyword and opens the list it starts. */
    protected <T extends Activity> T search(HomeActivity home, int category, String keyword, Class<T> list) {
        click(home, R.id.search);
        SearchActivity search = waitForScreen(SearchActivity.class);
        ((ViewGroup) search.findViewById(R.id.categories_flowlayout)).getChildAt(category).performClick();
        type(search, R.id.search_edit, keyword);
        click(search, R.id.search);
        T screen = waitForScreen(list);
        assertEquals(keyword, screen.getIntent().getStringExtra("keyword"));
        return screen;
    }

    /** Picks a platform in the share picker (0 新浪微博, 1 微信好友, 2 微信朋友圈, 3 QQ, 4 QQ空间); ShareActivity's intent. */
    protected Intent shareTo(int platform) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getListView().performItemClick(picker.getListView().getChildAt(platform), platform, platform);
        return waitForIntent(ShareActivity.class);
    }

    /** Saves the image as the newest photo, which the scanner's camera reads, and scans it from home. */
    protected QrcodeAcitvity scan(HomeActivity home, Bitmap image) throws IOException {
        File dir = new File(StaticInformation.image_absPath);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File photo = new File(dir, "scan.png");
        writePng(photo, image);
        try {
            click(home, R.id.scan);
            QrcodeAcitvity qrcode = waitForScreen(QrcodeAcitvity.class);
            CaptureActivity capture = waitForScreen(CaptureActivity.class);
            returnResult(qrcode, capture);
            return qrcode;
        } finally {
            photo.delete();
        }
    }

    /** The service the app asked to start. */
    protected Intent startedService(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The service the app asked to start, created and started as Android would. */
    protected <T extends Service> T createService(Class<T> cls) {
        return Robolectric.buildService(cls, startedService(cls)).create().startCommand(0, 1).get();
    }

    // ---- views ----

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            fail("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }

    protected String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap at the view's centre, down `at` ms from now and up 50 ms later. */
    protected static void tap(View view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger pulling the content down (refresh) or up (more). */
    protected static void pull(AbPullToRefreshView view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float step = down ? 60 : -60;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
    }

    /**
     * A pull for more that fails once, signed out on the server, with the screen's alert; then, signed in again,
     * the same pull once more.
     */
    protected void pullAgainAfterAFailure(AbPullToRefreshView view, String alert) throws ReflectiveOperationException {
        Runnable signBackIn = dropSessions();
        pull(view, false);
        waitForDialog(alert).dismiss();
        signBackIn.run();
        pull(view, false);
    }

    /** The view a list or grid shows for a position, scrolled into view and laid out first. */
    protected View rowView(final AdapterView<?> list, final int position) {
        waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        waitUntil("row " + position + " shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a row of a list or grid, as the list reports it to its listener. */
    protected void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Waits for a list or grid to have a row that shows the text, and returns its position. */
    protected int rowWith(final AdapterView<?> list, final String text) {
        final int[] at = {-1};
        waitUntil("a row showing " + text, () -> {
            for (int i = 0; at[0] < 0 && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                at[0] = texts(list.getAdapter().getView(i, null, list)).contains(text) ? i : -1;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The view of the first row of a list or grid that shows the text, scrolled into view. */
    protected View rowShowing(AdapterView<?> list, String text) {
        return rowView(list, rowWith(list, text));
    }

    /** The views of a class that a view shows (itself included, hidden ones left out), in drawing order. */
    protected static <V extends View> List<V> shownViews(View view, Class<V> cls) {
        List<V> found = new ArrayList<>();
        collectViews(view, cls, found);
        return found;
    }

    private static <V extends View> void collectViews(View view, Class<V> cls, List<V> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), cls, found);
            }
        }
    }

    /** The shown TextView with exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        for (TextView view : shownViews(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Taps the text shown: the nearest view around it that handles a tap. */
    protected void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no text " + text + " in\n" + texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    protected void tapText(Dialog dialog, String text) {
        tapText(dialog.getWindow().getDecorView(), text);
    }

    // ---- what the user is shown ----

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the texts of the latest dialog shown, joined by new lines ("" when none). */
    protected String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return "";
        }
        return texts(dialog.getWindow().getDecorView());
    }

    protected void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(latestToast()));
    }

    /** Waits for a dialog on screen that shows the text, and returns it. */
    protected Dialog waitForDialog(final String text) {
        final Dialog[] found = new Dialog[1];
        waitUntil("a dialog showing " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** All the texts a view shows, joined by new lines. */
    protected String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView text : shownViews(view, TextView.class)) {
            sb.append(text.getText()).append('\n');
        }
        return sb.toString();
    }

    // ---- the stand-ins ----

    /** The first row of a store table whose fields have these values (key, value, key, value...), or null. */
    protected JSONObject serverRow(String table, Object... keysAndValues) {
        for (Object o : server.table(table)) {
            JSONObject row = (JSONObject) o;
            boolean all = true;
            for (int i = 0; all && i < keysAndValues.length; i += 2) {
                all = String.valueOf(keysAndValues[i + 1]).equals(row.getString((String) keysAndValues[i]));
            }
            if (all) {
                return row;
            }
        }
        return null;
    }

    /**
     * 李娜 (u2), on the chat server as rtc_u2, writes the text to u1 in a conversation of that name (the
     * one the two already have, when unique), then leaves. Returns the conversation's id.
     */
    protected String messageFromU2(final String name, final boolean unique, final String text) {
        final AVIMClient u2 = AVIMClient.getInstance("rtc_u2");
        final String[] sent = new String[1];
        u2.open(null);
        u2.createConversation(Collections.singletonList("rtc_u1"), name, null, false, unique, new AVIMConversationCreatedCallback() {
            @Override
            public void done(final AVIMConversation conversation, AVIMException e) {
                AVIMTextMessage message = new AVIMTextMessage();
                message.setText(text);
                conversation.sendMessage(message, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        sent[0] = conversation.getConversationId();
                    }
                });
            }
        });
        waitUntil("the message from u2", () -> sent[0] != null);
        u2.close(null);
        return sent[0];
    }

    /** A table of the stand-in itself, as its operator would change it (server.table gives a copy). */
    protected JSONArray liveTable(String name) throws ReflectiveOperationException {
        Object store = store();
        Method table = store.getClass().getDeclaredMethod("table", String.class);
        table.setAccessible(true);
        return (JSONArray) table.invoke(store, name);
    }

    /** Takes every session off the server, so requests fail as signed out, until the returned step gives them back. */
    protected Runnable dropSessions() throws ReflectiveOperationException {
        final Object store = store();
        Field field = store.getClass().getDeclaredField("sessions");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        final Map<String, Object> sessions = (Map<String, Object>) field.get(store);
        final Map<String, Object> kept;
        synchronized (store) {
            kept = new HashMap<>(sessions);
            sessions.clear();
        }
        return () -> {
            synchronized (store) {
                sessions.putAll(kept);
            }
        };
    }

    private Object store() throws ReflectiveOperationException {
        Field field = SKServer.class.getDeclaredField("store");
        field.setAccessible(true);
        return field.get(server);
    }

    /** Writes the image as a PNG file and returns its bytes. */
    protected static byte[] writePng(File file, Bitmap image) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }
}
