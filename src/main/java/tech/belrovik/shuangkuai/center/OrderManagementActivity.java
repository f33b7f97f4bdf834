/*
 * Shows sales orders in a pull-to-refresh list, filtered by a row of tabs whose selected index is
 * sent as the status and by a keyword taken from the starting intent. Pulling down reloads page
 * one and pulling up fetches the next page; both go through getData, whose network callback does
 * not touch the list but posts results to handler, and handler merges them into list and redraws
 * the adapter. A sequence number taken when a reload is sent lets handler drop replies that a
 * later reload made stale. The header buttons, the back key and the search screen's result decide
 * when the activity closes.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import tech.belrovik.shuangkuai.adapter.OrderManagementListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class OrderManagementActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private static final int DEFAULT_SIZE = 20;
    /**
     * Every getData call asks for this many orders, for reloads and load-more alike.
     */
    private static final int GET_DATA_SIZE = 20;

    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mAbPullToRefreshView;

    @Bind(R.id.mListView)
    ListView mListView = null;

    @Bind(R.id.page_selector)
    LinearLayout page_selector;

    private BaseAdapter adapter;

    /**
     * The Handler is created while the activity is built, so its messages are handled on the main
     * thread. Message -1 carries a page of results, -7 marks a failed request, and -6 redraws the
     * list and stops both spinners.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A reply sent before the latest reload is dropped entirely, including its -6
                    // redraw. This keeps a slow answer for a tab the user has left from
                    // overwriting the new tab's list.
                    if (msg.arg2 != requestSeq) {
                        break;
                    }
                    List<SalesOrder> tmp = (List<SalesOrder>)msg.obj;
                    if(tmp != null) {
                        // mode is the one recorded when the request was sent. 0
                        // appends a page, and 1 replaces the list.
                        switch (msg.arg1) {
                            case 0:
                                list.addAll(tmp);
                                break;
                            case 1:
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                        }
                    }
                    // The redraw and spinner stop happen even when the reply held no list.
                    handler.sendEmptyMessage(-6);
                    break;
                case -7:
                    // This undoes the page step of a failed load-more, so the next pull-up asks
                    // for the same page again. For example, page goes from 3 to 4 in onFooterLoad,
                    // the request fails, and page returns to 3. Reload failures and stale replies
                    // leave page alone, because a reload has already set it to 1.
                    if (msg.arg2 == requestSeq && msg.arg1 == 0) {
                        --page;
                    }
                    break;
                case -6:
                    adapter.notifyDataSetChanged();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private String keyword;
    /**
     * Starts at -1 so that the first setPageOptionStyle(0) counts as a change and loads data.
     */
    private int status = -1;
    /**
     * Set just before each getData call: 0 for load-more (append), 1 for a reload (replace).
     */
    private int mode;
    /**
     * Raised on each reload; every reply carries the value it had when its request was sent.
     */
    private int requestSeq;
    /**
     * The 1-based number of the last page requested.
     */
    private int page = 1;
    /**
     * The adapter is given this same instance, so handler edits it in place and then notifies the
     * adapter.
     */
    private List<SalesOrder> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_management);
        init();
    }

    private void init() {
        keyword = getIntent().getStringExtra("keyword");
        if(keyword == null) {
            keyword = "";
        }
        frameworkInit();
        // Selecting the first tab sends the first request through onHeaderRefresh, so
        // frameworkInit must already have built the tabs and the adapter.
        setPageOptionStyle(0);
    }

    private void getData(int size) {
        // Mode is copied here because a later pull can change the field before this reply arrives.
        final int reqMode = mode;
        // Only a reload (mode 1: a refresh or a tab switch) makes earlier requests stale; a
        // load-more sent after it stays current.
        if (mode == 1) ++requestSeq;
        final int seq = requestSeq;
        SKApiManager.queryOrder(keyword, status, page, size, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Both failure paths send the mode and sequence so handler can undo a load-more's
                // page step.
                handler.obtainMessage(-7, reqMode, seq).sendToTarget();
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject json;
                // A body that does not parse as JSON is treated like a failed request.
                try {
                    json = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    json = null;
                }
                if (json != null) System.out.println(json.toJSONString());
                // The reply counts as a success only when its status field equals 0; the orders
                // are in the result array inside the page field.
                if (json != null && Short.valueOf((short) 0).equals(json.getShort("status"))) {
                    // This local list hides the field of the same name; it only travels in the
                    // message, and handler merges it into the field.
                    List<SalesOrder> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), SalesOrder.class);
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    msg.obj = list;
                    msg.arg1 = reqMode;
                    msg.arg2 = seq;
                    handler.sendMessage(msg);
                } else {
                    handler.obtainMessage(-7, reqMode, seq).sendToTarget();
                    fail();
                }
            }
        });
    }

    private void fail() {
        showAlertDialogOnMain("加载失败");
        // Stops the spinners after the error, even though no data changed.
        handler.sendEmptyMessage(-6);
    }

    private void setListView() {
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        mListView.setDividerHeight((int)(scale*20));
        // The adapter shares list, so it shows whatever handler has merged into it.
        adapter = new OrderManagementListViewAdapter(this, list);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // Page moves forward before the request is sent; handler moves it back if the request
        // fails.
        ++page;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // Mode 1 makes the reply replace the list and makes any reply still pending go stale.
        page = 1;
        mode = 1;
        getData(GET_DATA_SIZE);
    }

    private void frameworkInit() {
        // setListView creates the adapter that handler's -6 message needs, and it runs before init
        // selects a tab.
        addHeader();
        setPageSelector();
        setListView();
    }

    /**
     * 设置Page选择器
     */
    private void setPageSelector() {
        // llp is reused here, then reassigned for each tab item below.
        llp = (LinearLayout.LayoutParams) page_selector.getLayoutParams();
        llp.bottomMargin = (int)(scale*5);
        page_selector.setLayoutParams(llp);
        String[] arr = getResources().getStringArray(R.array.order_management_page_list);
        int p = (int)(scale*20);
        for(int i=0; i<arr.length; ++i) {
            View v = View.inflate(this, R.layout.layout_item_page_selector, null);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(arr[i]);
            TextUtil.setTextSize(tv, scale * 26);
            tv.setPadding(p, p, p, p);

            // A width of 0 with weight 1 makes the tabs share the row's width equally.
            llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.weight = 1;
            v.setLayoutParams(llp);

            // The item root's id is its tab index. The TextView's listener reads it from its
            // parent, so the text view must be a direct child of the item root.
            v.setId(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPageOptionStyle(((View) v.getParent()).getId());
                }
            });
            page_selector.addView(v);
        }
    }

    private void setPageOptionStyle(int index) {
        // Tapping the tab that is already selected does nothing.
        if (status != index) {
            status = index;

            Resources res = getResources();
            for (int i = 0; i < page_selector.getChildCount(); i++) {
                View v = page_selector.getChildAt(i);
                if (index == i) {
                    v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.belrovik_red));
                    ((TextView)v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.belrovik_red));
                } else {
                    v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.gap));
                    ((TextView)v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.black));
                }
            }
            // Reloads page 1 for the new status; onHeaderRefresh does not read its view argument.
            onHeaderRefresh(null);
        }
    }

    private void search() {
        hideKeyboard();
        // The list is emptied at once, and the query uses whatever mode and page are current.
        list.removeAll(list);
        getData(GET_DATA_SIZE);
    }

    private void addHeader() {
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));

        V(R.id.header).setBackgroundColor(0xffc40d26);

        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_order_management);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("index", 1);
                // The search screen's answer arrives in onActivityResult.
                sAR(intent, 0);
                break;
        }
    }

    private void toBack() {
        // Result 0 equals RESULT_CANCELED.
        setResult(0);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled: it is passed up to this activity's caller and this screen
        // closes. Any other result leaves the list as it was.
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                exit();
                break;
        }
    }
}
