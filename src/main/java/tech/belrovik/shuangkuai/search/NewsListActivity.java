/*
 * Shows a paged, keyword-filtered list of company news fetched from the server. Pulling the header
 * reloads page 1 and replaces the list, while pulling the footer requests the next page and
 * appends it. getData captures the mode and generation at send time, and the network callback
 * passes them with the parsed items to the handler. The handler drops replies from an older
 * generation, updates the shared list and then finishes both pull indicators. Failures roll back
 * the page counter and take the same finishing path.
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoNewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.News;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.enterprise.EnterpriseNewsInfoActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 新闻列表
 */
public class NewsListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    /**
     * Page size sent with every query from this screen.
     */
    private static final int GET_DATA_SIZE = 20;
    private static final int DEFAULT_SIZE = 20;
    @Bind(R.id.mListView)
    ListView mListView;
    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mAbPullToRefreshView;
    /**
     * Created while the activity is constructed, so it runs on that thread's looper; network
     * callbacks reach the list and the views only through its messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean b;
            List<News> tmp;
            switch (msg.what) {
                // Stops both indicators, whichever one is running, then redraws from the list.
                case -6: // 结束刷新并更新列表
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    adapter.notifyDataSetChanged();
                    b = true;
                    break;

                case -1: // 数据获取成功
                    // Drops stale replies: a load-more sent with generation 0 that arrives after a
                    // header refresh raised it to 1 carries arg2 0 and is ignored, leaving the
                    // newer reply to finish the indicators.
                    if (msg.arg2 != generation) {
                        b = true;
                        break;
                    }
                    tmp = (List<News>) msg.obj;
                    // A null or empty page leaves the list as it was but still ends the refresh.
                    if (tmp != null && tmp.size() > 0) {
                        switch (msg.arg1) {
                            case 0: // 加载更多
                                list.addAll(tmp);
                                break;

                            case 1: // 重新刷新
                                // Removing the list from itself empties it before the fresh page
                                // is added.
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                        }
                    }
                    handler.sendEmptyMessage(-6);
                    b = true;
                    break;

                default:
                    b = false;
            }
            return b;
        }
    });
    private BaseAdapter adapter;
    /**
     * Shared with the adapter and changed only on the handler, always followed by a -6 message
     * that redraws it.
     */
    private List<News> list = new ArrayList<>();
    /**
     * One-based; onFail moves it back after a failed load-more.
     */
    private int page = 1;
    private String keyword;
    /**
     * 0 appends the next page and 1 replaces the list. It is captured when the request is sent, not
     * read when the response arrives.
     */
    private int mode;
    /**
     * Raised only by a header refresh and stamped on each request, so replies to requests sent
     * before the latest refresh can be told apart.
     */
    private int generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        keyword = getIntent().getStringExtra("keyword");
        keyword = keyword == null ? "" : keyword;
        frameworkInit();
        // The first load uses page 1, mode 0 and generation 0, so it appends to the empty list.
        getData(GET_DATA_SIZE);
    }

    /**
     * 初始化基础框架
     */
    private void frameworkInit() {
        addHeader();
        setListView();
    }

    /**
     * 添加表头
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);

        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.enterprise_news);
    }

    /**
     * 设置ListView
     */
    private void setListView() {
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        adapter = new EnterpriseInfoNewAdapter(this, list);
        mListView.setAdapter(adapter);
        mListView.setPadding(0, 0, 0, (int) (10 * scale));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsListActivity.this, EnterpriseNewsInfoActivity.class);
                intent.putExtra("id", list.get(position).getId());
                sA(intent);
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page advances before the request is sent; a failure moves it back so the next pull
        // retries the same page.
        page++;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        page = 1;
        mode = 1;
        // Bumped before sending so that any reply still in flight from earlier requests is
        // discarded.
        generation++;
        getData(GET_DATA_SIZE);
    }

    private void getData(int size) {
        // Copied now so that a later refresh or load-more changing these fields does not alter how
        // this reply is applied.
        final int reqMode = mode;
        final int reqGen = generation;
        SKApiManager.queryNews(BelrovikSKApplication.user.getCompanyId(), keyword, page, size, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onFail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    // Status 0 means success; any other status, or an exception while reading or
                    // parsing, goes to onFail.
                    if (json.getShort("status") == 0) {
                        System.out.println(JSON.parseObject(json.getString("page")).getString("result"));

                        // The items sit as a JSON array under result inside the page object.
                        List<News> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), News.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        msg.arg1 = reqMode;
                        msg.arg2 = reqGen;
                        handler.sendMessage(msg);

                    } else {
                        onFail();
                    }

                } catch (Exception e) {
                    onFail();
                }
            }
        });
    }

    /**
     * Reads the current mode and page rather than the captured ones: after a footer load raised
     * page from 2 to 3, a failure returns it to 2, while a failed first load at page 1 is left
     * alone.
     */
    private void onFail() {
        if (mode == 0 && page > 1) {
            page--;
        }
        showAlertDialogOnMain("数据加载失败");
        // Finishes both indicators so that a failed pull does not keep spinning.
        handler.sendEmptyMessage(-6);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;

            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("index", 5);
                sAR(intent, 0);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toBack();
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }

    /**
     * 发送返回信号
     */
    private void toBack() {
        //发送返回信号
        setResult(RESULT_OK, getIntent());
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK delivered here closes this list too, whatever the request code.
        switch (resultCode) {
            case RESULT_OK:
                exit();
                break;
        }
    }
}
