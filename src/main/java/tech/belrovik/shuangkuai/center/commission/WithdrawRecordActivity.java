/*
 * Shows the user's withdrawal records in a pull-to-refresh list, loaded 20 at a time. Pulling down
 * resets page to 1 and sets mode 1, so the results replace the list. Pulling up advances page and
 * sets mode 0, so the results are appended. The okhttp callback parses the result array nested in
 * the page object and posts it to the handler, which merges it into the list the adapter shows and
 * then ends both loading indicators. A failure rolls back a load-more page and ends the indicators
 * the same way.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import tech.belrovik.shuangkuai.adapter.WithdrawRecordListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.CommissionLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 提现记录
 */
public class WithdrawRecordActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Page size sent with every request.
     */
    private static final int DEFAULT_SIZE = 20;
    private static final int GET_DATA_SIZE = DEFAULT_SIZE;
    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;
    /**
     * 0 appends the next page and 1 replaces the list; the handler reads it when results arrive.
     * It starts at 0, so the first load appends to the empty list.
     */
    private int mode;

    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mPullRefreshView;
    @Bind(R.id.mListView)
    ListView mListView;

    private BaseAdapter adapter;
    private List<CommissionLog> list = new ArrayList<>();

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // -6 ends both pull indicators and redraws the list. It is sent after every result
                // and by onFail, so each request ends its spinner whether it succeeded or failed.
                case -6:
                    mPullRefreshView.onHeaderRefreshFinish();
                    mPullRefreshView.onFooterLoadFinish();
                    adapter.notifyDataSetChanged();
                    return true;
                case -1:
                    List<CommissionLog> tmp = (List<CommissionLog>) msg.obj;
                    // An empty or null page leaves the list unchanged in either mode, so a refresh
                    // that returns nothing keeps the old rows.
                    if (tmp != null && tmp.size() > 0) {
                        switch (mode) {
                            case 0:
                                list.addAll(tmp);
                                break;
                            case 1:
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                        }
                    }
                    handler.sendEmptyMessage(-6);
                    return true;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        init();
    }

    private void init() {
        frameworkInit();
        // The first load asks for page 1 with mode 0, appending into the empty list.
        getData(GET_DATA_SIZE);
    }

    private void frameworkInit() {
        addHeader();
        setListView();
    }

    /**
     * Requests the current page. On status 0 the records are taken from the result array inside
     * the page object and posted as -1; any other status or a parse error goes to onFail.
     */
    private void getData(int size) {
        System.out.println(page+","+size);
        SKApiManager
                .queryCmmissionLog(page, size, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onFail();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            System.out.println(json.toJSONString());
                            if (json.getShort("status") == 0) {
                                JSONObject resultObject = JSON.parseObject(json.getString("page"));
                                List<CommissionLog> list = JSON.parseArray(resultObject.getString("result"), CommissionLog.class);

                                Message msg = handler.obtainMessage();
                                msg.what = -1;
                                msg.obj = list;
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

    private void onFail() {
        // Undoes the page++ of a failed load-more, so the next pull asks for the same page again:
        // page 3 goes back to 2. A failed refresh keeps page at 1.
        if (mode == 0 && page > 1) {
            page--;
        }
        showAlertDialogOnMain("数据加载失败");
        handler.sendEmptyMessage(-6);
    }

    /*
* 设置上拉下拉的监听
*/
    private void setListView(){
        //设置监听器
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        //设置进度条的样式
        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this
                .getResources().getDrawable(R.drawable.progress_circular));
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this
                .getResources().getDrawable(R.drawable.progress_circular));
        // The adapter wraps the same list instance the handler edits, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new WithdrawRecordListAdapter(this,list);
        mListView.setAdapter(adapter);
        mListView.setDividerHeight((int)(scale*10));
    }

    private void addHeader() {
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(-3928794);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setTextColor(Color.WHITE);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_withdraw_record);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the header back button is handled here; it sets result 0 and exits.
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(0);
                exit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 0 and exits, then still passes the key on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // page is advanced before the request; onFail rolls it back when the request fails.
        page++;
        mode=0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Starts over at page 1 and replaces the list once the results arrive.
        page=1;
        mode=1;
        getData(GET_DATA_SIZE);

    }

}
