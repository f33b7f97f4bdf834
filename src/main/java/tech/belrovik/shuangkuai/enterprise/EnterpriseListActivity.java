/*
 * Lists companies found by a search keyword, 20 rows per request, with pull-down to reload and
 * pull-up to fetch more. init takes the keyword from the intent, builds the header, search bar and
 * list, then requests page 1. onHeaderRefresh and onFooterLoad adjust page, mode and generation
 * before calling getData. The network callback posts the parsed page to handler tagged with the
 * request's mode and generation; the handler fills the list it shares with the adapter and stops
 * both spinners. fail() undoes a failed page step and stops the spinners the same way.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import tech.belrovik.shuangkuai.adapter.EnterpriseListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Company;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 查找企业
 */
public class EnterpriseListActivity extends BaseActivity
        implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    /**
     * The view binder in this package assigns these fields directly, which is why they are not
     * private.
     */
    @Bind(R.id.search_edit)
    TextView searchEdit;
    @Bind(R.id.search_btn)
    Button searchBtn;
    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mAbPullToRefreshView;
    @Bind(R.id.mListView)
    ListView mListView = null;

    private final static int SET_LISTVIEW = -1;
    private final static int REFRESH = -2;
    /**
     * These are the values of mode, which travel in arg1: 0 makes the handler replace the rows and
     * 1 makes it append them.
     */
    private final static int ADD_FIRST = 0;
    private final static int ADD_LAST = 1;
    private final static int DEFAULT_SIZE = 20;

    private final static int GET_DATA_SIZE = DEFAULT_SIZE;

    /**
     * Never null once init has run, because an absent extra becomes the empty string.
     */
    private String keyword;

    private BaseAdapter adapter;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LISTVIEW:
                    // A reply with an older generation comes from a superseded refresh or search.
                    // It is dropped whole, leaving the list and the spinners untouched.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    final List<Company> tmp = (List<Company>) msg.obj;
                    // A null or empty page leaves the rows as they are. For a search the list was
                    // already cleared, so it stays blank.
                    if (tmp != null && tmp.size() > 0) {
                        switch (msg.arg1) {
                            case 0:
                                // The list is emptied in place because the adapter holds this same
                                // object; assigning a new list would leave the adapter showing the
                                // old one.
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                            case 1:
                                list.addAll(tmp);
                                break;
                            default:
                                break;
                        }
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                case -6:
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
     * Set by the refresh and load callbacks just before each request. getData copies it, so a
     * later change cannot alter a pending reply.
     */
    private int mode;
    /**
     * Raised by each header refresh and by each search. The first load runs with 0, the field's
     * initial value.
     */
    private int generation;
    /**
     * One-based page number sent with each query.
     */
    private int page = 1;

    /**
     * Shared with the adapter and the row click handler, so positions in the list view index
     * straight into it.
     */
    private List<Company> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_list);
        init();
    }

    private void init() {
        keyword = getIntent().getStringExtra("keyword");

        keyword = keyword == null ? "" : keyword;

        // The views and adapter must exist before getData, because the reply's handler calls
        // notifyDataSetChanged and stops the pull view's spinners.
        frameworkInit();
        getData(GET_DATA_SIZE);
    }

    private void getData(final int size) {
        // Example: a refresh makes generation 1 and a search then makes it 2. When the first reply
        // arrives with arg2 1, the handler drops it.
        final int reqMode = mode;
        final int reqGen = generation;
        SKApiManager.queryCompany(keyword, false, page, size, new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    // A missing status or a body that is not JSON throws, and the catch below
                    // sends it to fail() like a non-zero status.
                    if (json.getShort("status") == 0) {
                        System.out.print(json.toJSONString());
                        // The rows sit in the result field of a nested page object. This local
                        // list shadows the field and is handed to the handler as is.
                        List<Company> list = JSON.parseArray(
                                JSON.parseObject(json.getString("page"))
                                        .getString("result"),
                                Company.class
                        );
                        Message msg = handler.obtainMessage();
                        msg.what = SET_LISTVIEW;
                        msg.obj = list;
                        msg.arg1 = reqMode;
                        msg.arg2 = reqGen;
                        handler.sendMessage(msg);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }
        });
    }

    private void fail() {
        // Undoes the page step of a failed pull-up, so the next pull-up asks for the same page
        // again; page 1 is never stepped below.
        if (mode == ADD_LAST && page > 1) {
            page--;
        }
        showAlertDialogOnMain("数据加载失败");
        handler.sendEmptyMessage(-6);
    }

    private void frameworkInit() {
        addHeader();
        setSearchLayout();
        searchEdit.setText(keyword);
        setListView();
    }


    private void setSearchLayout() {
        // Every size below is a base value multiplied by scale, e.g. 20 becomes 30 when scale is
        // 1.5.
        V(R.id.search_layout).setPadding(
                (int) (20 * scale),
                (int) (15 * scale),
                (int) (20 * scale),
                (int) (15 * scale)
        );

        rlp = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();

        rlp.height = (int) (50 * scale);

        searchEdit.setLayoutParams(rlp);
        searchEdit.setPadding(
                (int) (50 * scale),
                0,
                (int) (10 * scale),
                0
        );
        TextUtil.setTextSize(searchEdit, 24f * scale);
        searchEdit.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
        rlp.width = (int) (50 * scale);
        searchBtn.setLayoutParams(rlp);
        searchBtn.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffC40D26);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_enterprise_list);

        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.header_scanner_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, QrcodeAcitvity.class);
                break;
            case R.id.search_btn:
                // The typed keyword replaces the current one and reloads from page 1; the old
                // rows go first, so a keyword that finds nothing shows nothing.
                keyword = searchEdit.getText().toString();
                list.clear();
                adapter.notifyDataSetChanged();
                onHeaderRefresh(null);
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exit2();
            is = true;
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    private void setListView() {
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        mListView.setDividerHeight((int)(scale * 20f));
        adapter = new EnterpriseListViewAdapter(this, list);
        mListView.setAdapter(adapter);
        // A row opens the company's page.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EnterpriseListActivity.this, EnterpriseInfoActivity.class);
                // position indexes the same list the adapter draws from, so the clicked company's
                // id goes to the info screen as the id extra.
                intent.putExtra("id", list.get(position).getId());
                sA(intent);
            }
        });
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page advances before the request, and fail() steps it back if the request fails.
        // generation is left alone, so a refresh started meanwhile makes this reply stale.
        page++;
        mode = ADD_LAST;
        getData(GET_DATA_SIZE);
    }


    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Example: after pull-ups to page 3, a refresh sets page 1 and mode 0 and raises
        // generation. Its reply replaces every row, and any earlier pending reply is dropped.
        page = 1;
        mode = ADD_FIRST;
        generation++;
        getData(GET_DATA_SIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (resultCode) {
            case RESULT_OK:
                // A result with data supplies the new keyword and reloads from page 1, while a
                // successful result without data closes this screen.
                if (intent != null) {
                    String k = intent.getStringExtra("keyword");
                    searchEdit.setText(k);
                    keyword = k;
                    onHeaderRefresh(null);
                } else {
                    exit();
                }
                break;
            default:
                break;
        }

    }
}
