/*
 * Shows a paged, pull-to-refresh list of the companies followed by the user whose id arrives in
 * the launching intent. Creation builds the header and the list, then loads page 1; a footer pull
 * asks for the next page and a header pull reloads page 1. Each request goes through SKApiManager,
 * and its callback hands the parsed rows to the handler, which appends to or replaces the shared
 * list according to mode and then ends both spinners. page and mode are set before each request
 * and read again when its reply or failure arrives.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.LikeEnterpriseListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Company;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class LikeEnterpriseListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    /**
     * Page size for the first load and footer loads; DEFAULT_SIZE serves header refreshes, and
     * both are 20.
     */
    private static final int GET_DATA_SIZE = 20;
    private static final int DEFAULT_SIZE = 20;
    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mAbPullToRefreshView;
    @Bind(R.id.mListView)
    ListView mListView = null;
    private BaseAdapter adapter;
    /**
     * 0 appends the reply to list, which covers the first load because the field starts at 0; 1
     * replaces list on a header refresh.
     */
    private int mode;
    /**
     * Built when the activity is constructed, so messages run on that thread's looper; the network
     * callback only posts here and never touches list or the adapter itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    List<Company> tmp = (List<Company>) msg.obj;
                    // An empty or missing reply changes nothing, so a header refresh that returns
                    // no rows keeps the old rows on screen.
                    if (tmp != null && tmp.size() > 0) {
                        switch (mode) {
                            case 0: {
                                list.addAll(tmp);
                                break;
                            }
                            case 1: {
                                // removeAll with the list itself as argument empties it before the
                                // new page is added.
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                            }
                        }
                    }
                    // Both spinners are ended whichever pull started the request, and this also
                    // runs on failure because fail posts -1 with no list.
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Next page to request, starting at 1; it is raised before a footer load and reset to 1 on a
     * header refresh.
     */
    private int page = 1;
    private String id;
    private List<Company> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_enterprise_list);
        init();
    }

    private void init() {
        // A missing or empty id closes the screen with result 0 before any view setup or request.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            toBack();
        } else {
            frameworkInit();
            setListView();
            getData(GET_DATA_SIZE);
        }
    }

    private void getData(int size) {
        SKApiManager.queryMyFollowCompany(id, page, size,
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        fail();
                    }

                    // A failed next page is asked for again; -1 with no list stops the spinners.
                    private void fail() {
                        if (mode == 0) page--;
                        handler.sendEmptyMessage(-1);
                        showAlertDialogOnMain("数据加载失败");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            // Only status 0 counts as success; any other status, and any exception
                            // while reading or parsing the body, goes to fail.
                            if (json.getShort("status") == 0) {
                                // This local list shadows the field; the rows sit under result
                                // inside the reply's page object.
                                List<Company> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"),
                                        Company.class);
                                Message msg = handler.obtainMessage();
                                msg.what = -1;
                                msg.obj = list;
                                handler.sendMessage(msg);
                            } else {
                                fail();
                            }
                        } catch (Exception e) {
                            fail();
                        }
                    }
                });
    }

    private void frameworkInit() {
        addHeader();
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).
                addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_like_enterprise);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setBackgroundColor(0xFFC40D26);
        right.setText(R.string.title_activity_enterprise_list);
        right.setTextColor(-1);
        right.setOnClickListener(this);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
        TextUtil.setTextSize(right, 30 * scale);
    }

    /**
     * Only the right header button builds an intent; the left one leaves at once through toBack.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, EnterpriseListActivity.class);
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    private void toBack() {
        // Result code 0 equals Activity.RESULT_CANCELED.
        setResult(0);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through toBack, so it reports the same result as the
        // header back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListView() {
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mListView.setPadding(0, (int) (20 * scale), 0, 0);
        mListView.setDividerHeight((int) (20 * scale));
        // The adapter holds the same list instance that the handler changes, so
        // notifyDataSetChanged alone is enough to redraw.
        adapter = new LikeEnterpriseListAdapter(this, list);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Example: a first load that fails runs in mode 0 and drops page from 1 to 0, so this
        // increment brings it back to 1 and the same page is asked for again.
        page++;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A header refresh restarts from page 1 in replace mode.
        page = 1;
        mode = 1;
        getData(DEFAULT_SIZE);
    }
}
