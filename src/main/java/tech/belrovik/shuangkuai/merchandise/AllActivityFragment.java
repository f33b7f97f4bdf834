/*
 * Shows a company's activities in a pull-to-refresh list, filtered by an optional keyword. A
 * header pull or search() goes back to page 1 and replaces the list, while a footer pull asks for
 * the next page and appends it. getData sends the query through SKApiManager. Its callback hands
 * the parsed page to the handler as SET_LIST, which merges it into list according to mode and then
 * sends -6 to redraw the list and stop both spinners. The pull listeners, fail() and the handler
 * all share page and mode, so each request sets both before it calls getData.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import tech.belrovik.shuangkuai.adapter.AllActivityAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 全部活动
 * 
 */
@SuppressLint("ValidFragment")
public class AllActivityFragment extends BaseFragment3 implements
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private static final int DEFAULT_SIZE = 20;
    /**
     * Page size sent with every request, for the first load, refreshes and footer loads alike.
     */
    private static final int GET_DATA_SIZE = 20;

    /**
     * Message code for a freshly parsed page; -6 is the follow-up code that refreshes the adapter
     * and ends the pull animations.
     */
    private static final int SET_LIST = -1;
    private static final int ADD_LAST = 0;
    private static final int ADD_FIRST = 1;

    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView = null;

    private BaseAdapter adapter;

    /**
     * Set by onFooterLoad and onHeaderRefresh before each request, and read when the result
     * arrives; its initial 0 equals ADD_LAST, so the first load from lazyLoad appends to the empty
     * list.
     */
    private int mode;

    /**
     * List and adapter changes happen here, on the handler's thread, instead of on the network
     * callback's thread; unknown codes return false so default handling still applies.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LIST:
                    @SuppressWarnings("unchecked")
                    List<Activity> tmp = (List<Activity>) msg.obj;
                    switch (mode) {
                        case ADD_LAST:
                            // An append skips a null or empty page, so the rows already shown stay
                            // untouched.
                            if (tmp != null && tmp.size() > 0) {
                                list.addAll(tmp);
                            }
                            break;
                        case ADD_FIRST:
                            // A refresh replaces the list even when the new page is empty, so a
                            // search with no hits leaves the list empty; removeAll(list) clears it
                            // first.
                            if (tmp != null) {
                                list.removeAll(list);
                                list.addAll(tmp);
                            }
                            break;
                        default:
                            break;
                    }
                    // Sent after every SET_LIST in every mode, so the spinners stop even when
                    // nothing was merged.
                    handler.sendEmptyMessage(-6);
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

    private View mainView;

    /**
     * One-based number of the page last requested; a footer pull raises it before asking, e.g.
     * after the first page it asks for page 2.
     */
    private int page = 1;

    private List<Activity> list = new ArrayList<Activity>();

    private String keyword;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept between onCreateView calls, so argument reading and the first
        // lazyLoad run once per instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_all_activities,
                    container, false);
            act = getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            keyword = getArguments() == null ? null : getArguments().getString("keyword");
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        // mListView stays null until setListView runs, so the list is built and the first page
        // fetched only once, on the first call where the fragment is both prepared and visible.
        if (mListView == null) {
            setListView();
            getData(GET_DATA_SIZE);
        }

    }

    private void getData(int size) {

        // A null keyword from the arguments becomes an empty string before every query.
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        System.out.println("keyword:" + keyword + ",CompanyId:"
                + BelrovikSKApplication.user.getCompanyId());
        SKApiManager.queryActivity(BelrovikSKApplication.user.getCompanyId(),
                keyword, false, page, size, new Callback() {

                    @Override
                    public void onResponse(final Response rp)
                            throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(rp.body()
                                    .string());
                            System.out.println(json.toJSONString());
                            // Status 0 means success; the "page" field is itself a JSON string
                            // whose "result" holds the activity array. Any other status, or any
                            // exception while reading or parsing, goes to fail().
                            if (json.getShort("status") == 0) {
                                // This local list shadows the field; it is only handed to the
                                // handler, which merges it on its own thread.
                                List<Activity> list = JSON.parseArray(
                                        JSON.parseObject(json.getString("page"))
                                                .getString("result"),
                                        Activity.class);
                                Message msg = handler.obtainMessage();
                                msg.what = SET_LIST;
                                msg.obj = list;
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

    /**
     * Sends -6 so the pull view stops spinning even when no data came back. A failed footer load
     * gives its page back, so the next one asks for it again.
     */
    private void fail() {
        // E.g. page 3 is raised to 4 by a footer pull; if that load fails it drops back to 3. Page
        // 1 is never lowered.
        if (mode == ADD_LAST && page > 1) {
            page--;
        }
        handler.sendEmptyMessage(-6);
        showAlertDialogOnMain("数据加载失败。");
    }

    @SuppressWarnings("deprecation")
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView
                .findViewById(R.id.mPullRefreshView);
        mListView = (ListView) mainView.findViewById(R.id.mListView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));

        // Sizes are design values multiplied by scale, e.g. 20 * scale between rows.
        mListView.setPadding(0, 0, 0, (int) (10 * scale));
        mListView.setDividerHeight((int) (20 * scale));

        adapter = new AllActivityAdapter(act, list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes list directly, which matches the rows because the adapter was
                // built on this same list.
                FunctionUtil.toActivityInformation((BaseActivity) act, list
                        .get(position).getId(),
                        R.id.Activity_Information_Mode_Public);
            }
        });

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        page += 1;
        mode = ADD_LAST;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        page = 1;
        mode = ADD_FIRST;
        getData(GET_DATA_SIZE);
    }

    /**
     * Stores the new keyword and reloads from page 1. It passes no view because onHeaderRefresh
     * does not use its argument.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        onHeaderRefresh(null);
    }
}
