/*
 * Shows one activity, chosen by the "id" intent extra, with its image, title, a live countdown and
 * a grid of its products. It also lets the user add the activity to chosen Favorites entries or
 * remove it from them. Nearly all work is routed through handler on the main thread. Message -18
 * fires three parallel requests; their callbacks post -2 when the activity is loaded and -1 when
 * an entry list is refreshed. Message -2 starts the countdown with 0, and TimerThread then posts 2
 * about ten times a second until message 1 or onPause stops it. onResume and each successful add
 * or delete send -18 again, so the screen reloads every time.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.MerchandiseActivityItemAdapter;
import tech.belrovik.shuangkuai.adapter.TemplateChooseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.api.model.ActivityDetail;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DateTimeUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.LoadingDialog;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class ActivitiesActivity extends BaseActivity {


    @Bind(R.id.to_storage)
    View to_storage;
    @Bind(R.id.insert)
    View insert;
    @Bind(R.id.delete)
    View delete;
    @Bind(R.id.top)
    Button top;
    @Bind(R.id.mGridView)
    GridView mGridView;

    @Bind(R.id.timer)
    RelativeLayout timerLayout;

    @Bind(R.id.timer_title)
    TextView timerTitle;
    @Bind(R.id.timer_count)
    TextView timerCount;
    @Bind(R.id.day_site_0)
    TextView daySite0;
    @Bind(R.id.day_site_1)
    TextView daySite1;
    @Bind(R.id.day_text)
    TextView dayText;
    @Bind(R.id.hour_site_0)
    TextView hourSite0;
    @Bind(R.id.hour_site_1)
    TextView hourSite1;
    @Bind(R.id.hour_text)
    TextView hourText;
    @Bind(R.id.minute_site_0)
    TextView minuteSite0;
    @Bind(R.id.minute_site_1)
    TextView minuteSite1;
    @Bind(R.id.minute_text)
    TextView minuteText;
    @Bind(R.id.second_site_0)
    TextView secondSite0;
    @Bind(R.id.second_site_1)
    TextView secondSite1;
    @Bind(R.id.second_text)
    TextView secondText;

    @Bind(R.id.activity_image)
    ImageView activityImage;

    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mPullRefreshView;


    @Bind(R.id.scrollView)
    ScrollView scrollView;

    private TextView title;
    private LoadingDialog loadingDialog;
    private BaseAdapter adapter;

    // 模板列表
    private List<Favorites> toList = new ArrayList<>();
    /**
     * Holds the entries that already contain this activity, from queryStorageByItem; it feeds the
     * delete and to-storage choices. toList above comes from queryStorage and feeds the insert
     * choice.
     */
    private List<Favorites> inList = new ArrayList<>();


    /**
     * Activity id from the intent; it is sent with every request and included in the share link.
     */
    private String id;
    /**
     * Falls back to the public activity mode when the extra is missing. Only that mode shows and
     * wires the bottom bar, and the mode also picks the product mode used on item click.
     */
    private int mode;
    /**
     * Becomes true only after the activity JSON parses with status 0; message -2 passes it to
     * dismissLoadingDialog.
     */
    private boolean getData;
    private Activity activity;
    /**
     * This is the same list object the grid adapter reads, so message -2 refills it in place
     * instead of replacing it.
     */
    private List<ActivityDetail> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because frameworkInit looks up and sizes views from
        // it.
        setContentView(R.layout.activity_merchandise_activities);
        init();
    }

    //初始化
    private void init() {

        id = getIntent().getStringExtra("id");
        mode = getIntent().getIntExtra("mode", R.id.Activity_Information_Mode_Public);
        frameworkInit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading starts here rather than in onCreate, so the activity and both entry lists are
        // fetched again each time the screen comes back to the foreground.
        handler.sendEmptyMessage(-18);
    }

    //获取数据
    private void getData() {
        // Reset before loading so that a pending or failed load reports false.
        getData = false;
        // Cancelling the loading dialog closes the screen.
        loadingDialog = FunctionUtil.showLoadingDialog(this, new LoadingDialog.UndoListener() {
            @Override
            public void undo(LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                toBack();
            }
        });

        // The three requests run in parallel and may finish in any order. Only this one is
        // required; the two storage queries fail silently and leave their lists unchanged.
        SKApiManager.queryActivity(id, new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                fail();

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // A non-zero status, or any exception while reading or parsing the body, ends
                    // in the local fail(), which shows a toast and closes the screen.
                    if (json.getShort("status") == 0) {
                        // activity is written on the OkHttp thread and read on the main thread
                        // only after message -2 arrives.
                        activity = JSON.parseObject(json.getString("result"), Activity.class);
                        getData = true;
                        handler.sendEmptyMessage(-2);
                    }else{
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            private void fail() {
                showToastOnMain("网络不稳定或活动已下架");
                toBack();
            }
        });

        SKApiManager.queryStorageByItem(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println("货架信息:" + json.toJSONString());
                    if (json.getShort("status") == 0) {
                        final List<Favorites> result = JSON.parseArray(json.getString("result"), Favorites.class);
                        // The swap is posted to the handler so that inList changes only on the
                        // main thread, where message -1 and the dialog read it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inList.removeAll(inList);
                                inList.addAll(result);
                                handler.sendEmptyMessage(-1);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        SKApiManager.queryStorage(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println("货架:" + json.toJSONString());
                    if (json.getShort("status") == 0) {
                        final List<Favorites> result = JSON.parseArray(json.getString("result"), Favorites.class);
                        // Like inList, toList is replaced only on the main thread, followed by a
                        // -1 refresh of the button states.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toList.removeAll(toList);
                                toList.addAll(result);
                                handler.sendEmptyMessage(-1);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //返回
    private void toBack() {
        // Every way out of this screen reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        exit();
    }

    //加载失败
    private void fail() {
        showAlertDialogOnMain("数据加载失败。");
    }

    //页面ui初始化
    private void frameworkInit() {

        // addHeader runs first; it adds the header whose title view message -2 sets later.
        addHeader();
        setActivity();
        setTimer();
        setGridView();
        bottomBar();
    }


    private void bottomBar() {
        System.out.println(mode == R.id.Activity_Information_Mode_Public);
        // In any other mode the three bottom buttons get no listeners. The top button below is set
        // up in every mode.
        if (mode == R.id.Activity_Information_Mode_Public) {
            View v = v(R.id.public_layout);
            v.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) v.getLayoutParams();
            // Sizes are fixed units multiplied by scale; for example, with scale 1.5 the bar is
            // (int)(80 * 1.5) = 120 px tall.
            flp.height = (int) (80 * scale);
            v.setLayoutParams(flp);

            TextUtil.setTextSize(insert, 30 * scale);
            TextUtil.setTextSize(delete, 30 * scale);

            View img = to_storage.findViewById(R.id.to_storage_image);
            llp = (LinearLayout.LayoutParams) img.getLayoutParams();
            llp.width = (int) (40 * scale);
            llp.height = (int) (40 * scale);
            img.setLayoutParams(llp);

            TextUtil.setTextSize(to_storage.findViewById(R.id.to_storage_text), 22 * scale);

            to_storage.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);

            // All three clicks go to onClick. Message -1 later replaces the to_storage listener
            // when inList is empty.
            to_storage.setOnClickListener(this);
            insert.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
        int p = (int) (20 * scale);
        rlp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        rlp.width = (int) (80 * scale);
        rlp.height = (int) (80 * scale);
        rlp.setMargins(p, p, p, p);
        top.setLayoutParams(rlp);
        top.setPadding(0, 0, 0, (int) (10 * scale));
        TextUtil.setTextSize(top, 20 * scale);
        // Clicking top scrolls the ScrollView back to its start.
        top.setOnClickListener(this);
    }


    //设置GridView
    private void setGridView() {
        mGridView.setHorizontalSpacing((int) (20 * scale));
        mGridView.setPadding((int) (20 * scale), (int) (5 * scale), (int) (20 * scale), 0);
        mGridView.setVerticalSpacing((int) (20 * scale));
        adapter = new MerchandiseActivityItemAdapter(this, list, mode);
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Public activities open their products in public mode; every other mode opens
                // them in private mode.
                FunctionUtil.toProductInformation(ActivitiesActivity.this, list.get(position).getItemId(),
                        mode == R.id.Activity_Information_Mode_Public ? R.id.Product_Information_Mode_Public : R.id.Product_Information_Mode_Private);
            }

        });
    }

    //设置倒计时
    private void setTimer() {
        timerLayout = (RelativeLayout) V(R.id.timer);
        timerLayout.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (12 * scale));
        timerTitle.setPadding(0, 0, 0, (int) (12 * scale));

        TextView[] tvs = {timerTitle, timerCount, daySite0, daySite1, dayText, hourSite0, hourSite1, hourText, minuteSite0, minuteSite1, minuteText, secondSite0, secondSite1, secondText};

        // The title gets text size 26 and the people count 20; every digit and unit label gets 24.
        // Only the eight digit views also get a fixed 25 by 34 box; for example, scale 2 gives 50
        // by 68.
        for (TextView tv : tvs) {
            switch (tv.getId()) {
                case R.id.timer_title:
                    TextUtil.setTextSize(tv, 26 * scale);
                    break;
                case R.id.timer_count:
                    TextUtil.setTextSize(tv, 20 * scale);
                    break;
                default:
                    TextUtil.setTextSize(tv, 24 * scale);
                    switch (tv.getId()) {
                        case R.id.day_text:
                        case R.id.hour_text:
                        case R.id.minute_text:
                        case R.id.second_text:
                            break;
                        default:
                            llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                            llp.width = (int) (25 * scale);
                            llp.height = (int) (34 * scale);
                            tv.setLayoutParams(llp);
                    }
            }
        }
    }

    //设置时间显示状态
    private void setTimerState() {
        // This check runs on each tick. The activity counts as ended when the deadline is now or
        // past, as not started while the start is still ahead, and as running otherwise.
        if (deadLineDate.getTime() <= System.currentTimeMillis())
            timerTitle.setText(R.string.timer_over);
        else if (startLineDate.getTime() > System.currentTimeMillis()) {
            timerTitle.setText(R.string.timer_start);
        } else {
            timerTitle.setText(R.string.timer_close);
        }
        // All digits are reset to zero first. Once both times are past and message 2 returns
        // early, the countdown keeps showing zeros.
        TextView[] tvs = {daySite0, daySite1, hourSite0, hourSite1, minuteSite0, minuteSite1, secondSite0, secondSite1};
        for (TextView view : tvs) {
            view.setText(R.string.zero);
        }
    }


    //设置活动图片
    private void setActivity() {
        llp = (LinearLayout.LayoutParams) activityImage.getLayoutParams();
        // Image height is 256 units times scale, for example 384 px at scale 1.5.
        llp.height = (int) (scale * 256);
        activityImage.setLayoutParams(llp);
        mPullRefreshView.getHeaderView().removeAllViewsInLayout();
        mPullRefreshView.getHeaderView().setBackgroundColor(getResources().getColor(R.color.background));
        mPullRefreshView.getFooterView().removeAllViewsInLayout();
        mPullRefreshView.getFooterView().setBackgroundColor(getResources().getColor(R.color.background));
        // Both listeners finish at once and the header and footer are emptied, so pulling the view
        // neither reloads nor pages and shows nothing extra.
        mPullRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                mPullRefreshView.onFooterLoadFinish();
            }
        });
        mPullRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                mPullRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    //添加头部
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        // Header bar gets a fixed color, with a white title below.
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(getResources().getColor(R.color.white));
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // The back and share buttons of the header are handled in onClick.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.share_like_bar_share_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                // The share text uses the loaded activity's name, and the link carries the
                // activity id and the current user's id.
                FunctionUtil.toShare(this, "http://www.share.example:1224/app/act_detail.html?aid=" + id + "&sid=" + BelrovikSKApplication.user.getUserid(), null,activity.getName());
                break;
            case R.id.to_storage:
                // Each bottom button opens the dialog only when its source list has entries, and
                // sets operationMode first; showTemplateList uses that mode to choose the list.
                if (inList.size() > 0) {
                    operationMode = R.id.Change_to_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.insert:
                if (toList.size() > 0) {
                    operationMode = R.id.Add_to_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.delete:
                if (inList.size() > 0) {
                    operationMode = R.id.Delete_for_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.top:
                scrollView.scrollTo(0, 0);
                break;
            case R.id.ok:
                // Collects the ids of the entries ticked in the dialog, and submit runs only when
                // at least one is ticked. There is no break, so control falls into cancel and the
                // dialog closes after a submit and also when nothing is ticked.
                selectList.removeAll(selectList);
                for (Favorites item : flist)
                    if (item.isSelect()) selectList.add(item.getId());
                if (selectList.size() > 0) submit();
            case R.id.cancel:
                dialog.dismiss();
            default:
                break;
        }
    }

    private void submit() {
        // Change_to_Template never reaches an add or delete, because its ok button is hidden; any
        // other mode is ignored.
        switch (operationMode) {
            case R.id.Add_to_Template:
                add();
                break;
            case R.id.Delete_for_Template:
                delete();
                break;
            default:
                break;
        }
    }

    private AlertDialog dialog;
    private Window window;
    private TemplateChooseAdapter fadapter;
    /**
     * Chosen by the last bottom-button click; it decides which list the dialog shows and what ok
     * submits.
     */
    private int operationMode = R.id.Add_to_Template;
    /**
     * This list is shared with fadapter by reference, and showTemplateList refills it in place for
     * the chosen mode.
     */
    private List<Favorites> flist = new ArrayList<>();
    /**
     * Ids of the ticked entries, rebuilt on each ok and sent by add or delete.
     */
    private List<String> selectList = new ArrayList<>();

    private void showTemplateList() throws Exception {
        // The dialog, its window and its adapter are built on the first call and reused
        // afterwards.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            // show() comes before setContentView because AlertDialog sets up its own content when
            // first shown; setting the view afterwards keeps the custom layout.
            dialog.show();
            window = dialog.getWindow();
            window.setContentView(R.layout.dialog_template_choose);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimBottom);

            ListView listView = (ListView) window.findViewById(R.id.listView);
            fadapter = new TemplateChooseAdapter(this, flist, 1, dialog);
            listView.setAdapter(fadapter);
            window.findViewById(R.id.bottom).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * 80)));
            int[] ids = {R.id.ok, R.id.cancel};
            for (int id : ids) {
                View v = window.findViewById(id);
                TextUtil.setTextSize(v, scale * 30);
                v.setOnClickListener(this);
            }

        } else {
            dialog.show();
        }

        // If no window is available the dialog is closed instead of being filled.
        if (window == null) dialog.dismiss();
        else {
            if (operationMode == R.id.Change_to_Template) {
                window.findViewById(R.id.ok).setVisibility(View.GONE);
            } else {
                window.findViewById(R.id.ok).setVisibility(View.VISIBLE);
            }

            // Entries to add come from toList; deletion and to-storage both list inList.
            flist.clear();
            switch (operationMode) {
                case R.id.Add_to_Template:
                    flist.addAll(toList);
                    break;
                case R.id.Delete_for_Template:
                case R.id.Change_to_Template:
                    flist.addAll(inList);
                    break;
                default:
                    break;
            }

            fadapter.setMode(operationMode);
        }
    }

    private void add() {
        // On status 0, a -18 reload refreshes both lists and with them the enabled state of insert
        // and delete. Status -1 shows the server's own message, and anything else shows a generic
        // failure.
        SKApiManager.addItem2MyStorage(id, 1, selectList, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("上架失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("上架成功");
                        handler.sendEmptyMessage(-18);
                    } else if (json.getShort("status") == -1) {
                        showAlertDialogOnMain(json.getString("message"));
                    }else {
                        showAlertDialogOnMain("上架失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("上架失败。");
                }
            }
        });
    }

    private void delete() {
        // Same flow as add, except that every non-zero status shows the generic failure.
        SKApiManager.removeItemFromMyStorage(id, 1, selectList, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("下架失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("下架成功");
                        handler.sendEmptyMessage(-18);
                    } else {
                        showAlertDialogOnMain("下架失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("下架失败。");
                }
            }
        });
    }

    /**
     * Both dates are set by message -2 and read on every tick.
     */
    private Date deadLineDate, startLineDate;
    /**
     * The handler is created on the main thread with no looper argument, so every message runs
     * there. Codes: -18 reload, -2 activity loaded, -1 entry lists changed, 0 start the countdown,
     * 1 stop it, 2 one tick.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // The most recently started countdown thread, or null before the first message 0.
        private Thread timer;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    // A missing, malformed or empty image list shows the default image.
                    String imagePath = null;
                    try {
                        imagePath = JSON.parseArray(activity.getImagePaths()).getString(0);
                    } catch (Exception e) {
                    }
                    FunctionUtil.setImage(activityImage, imagePath);
                    String t = Html.fromHtml(activity.getTitle()).toString();
                    // HTML markup is removed from the title and it is cut to 14 characters; for
                    // example, a 20-character title shows its first 14.
                    title.setText(t.length() > 14 ? t.substring(0, 14) : t);
                    timerCount.setText(activity.getPeoples() + getResources().getString(R.string.timer_count));
                    // Times arrive in seconds and are scaled to milliseconds. A null time becomes
                    // the epoch and so counts as past; with both null, the first tick shows the
                    // ended state with zeros.
                    startLineDate = new Date(activity.getStartTime() == null ? 0 : activity.getStartTime() * 1000L);
                    deadLineDate = new Date(activity.getEndTime() == null ? 0 : activity.getEndTime() * 1000L);
                    handler.sendEmptyMessage(0);
                    list.removeAll(list);
                    list.addAll(activity.getProducts());
                    adapter.notifyDataSetChanged();
                    FunctionUtil.dismissLoadingDialog(loadingDialog, getData);
                    break;
                case -1:
                    // A -1 arrives after each storage query, so the button states reflect
                    // whichever lists have arrived so far.
                    if (inList.size() < 1) {
                        delete.setClickable(false);
                        delete.setBackgroundColor(getResources().getColor(R.color.hint));
                        // With no entry holding this activity, to_storage shows a prompt instead
                        // of opening the dialog.
                        to_storage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAlertDialogOnMain("请先上架该活动。");
                            }
                        });
                    } else {
                        delete.setClickable(true);
                        delete.setBackgroundColor(getResources().getColor(R.color.belrovik_orange));
                        to_storage.setOnClickListener(ActivitiesActivity.this);
                    }
                    if (toList.size() < 1) {

                        insert.setClickable(false);
                        insert.setBackgroundColor(getResources().getColor(R.color.hint));
                    } else {
                        insert.setClickable(true);
                        insert.setBackgroundColor(getResources().getColor(R.color.belrovik_red));
                    }

                    break;
                case 0:
                    // Each message 0 replaces the running thread with a new one. Message 1 only
                    // clears isRun, and the loop checks it before each tick.
                    if (timer != null) timer.interrupt();
                    timer = new Thread(new TimerThread());
                    isRun = true;
                    timer.start();
                    break;
                case 1:
                    // isRun is cleared only while the thread is alive; the loop then exits at its
                    // next check.
                    if (timer.isAlive()) isRun = false;
                    break;
                case 2:
                    // Before the start, the countdown targets the start time; after it, the
                    // deadline. With the start 30 s and the deadline 100 s ahead, timeS = 30000
                    // overrides timeD = 100000. Once the start passes, timeS is negative and time
                    // stays at timeD.
                    long timeD = deadLineDate.getTime() - System.currentTimeMillis();
                    long timeS = startLineDate.getTime() - System.currentTimeMillis();
                    long time = 0;
                    setTimerState();
                    if (timeD >= 0)
                        time = timeD;
                    if (timeS > 0)
                        time = timeS;
                    // When both times are past, message 1 stops the thread and the zeros from
                    // setTimerState stay on screen.
                    if (timeD < 0 && timeS < 0) {
                        if (timer != null) handler.sendEmptyMessage(1);
                        return true;
                    }
                    // Each space-separated part of formatTime's result fills one row of two digit
                    // views from its first two characters, in day, hour, minute, second order.
                    String[] date = DateTimeUtil.formatTime(time).split(" ");
                    TextView tvs[][] = {
                            {daySite0, daySite1},
                            {hourSite0, hourSite1},
                            {minuteSite0, minuteSite1},
                            {secondSite0, secondSite1}
                    };
                    for (int i = 0; i < date.length; i++) {
                        tvs[i][0].setText(String.valueOf(date[i].charAt(0)));
                        tvs[i][1].setText(String.valueOf(date[i].charAt(1)));
                    }
                    break;
                case -18:
                    getData();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Volatile because the main thread writes it and the timer thread reads it.
     */
    private volatile boolean isRun;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticking thread at its next loop check; the -18 reload in onResume restarts it
        // through -2 and 0.
        isRun = false;
    }

    private class TimerThread implements Runnable {

        @Override
        public void run() {
            while (isRun && !Thread.currentThread().isInterrupted()) {
                try {
                    // Sleeps 100 ms before each tick, giving about ten ticks a second. An
                    // interrupt during the sleep ends the thread at once, while other exceptions
                    // are swallowed and the loop goes on.
                    Thread.sleep(100);
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key is consumed and leaves the screen the same way as the header back button;
        // other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
