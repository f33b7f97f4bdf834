/*
 * Shows a company's activities as a paged list with pull-to-refresh. lazyLoad builds the list once
 * the view exists and the fragment is visible, then requests page 1. A header pull resets to page
 * 1 and replaces the list (mode 1); a footer pull moves to the next page and appends (mode 0). The
 * network callback parses the page and posts -1. The handler merges the items according to `mode`,
 * then posts -6 to redraw and stop both spinners.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.adapter.AllActivityAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class EnterpriseInfoActivityFragment extends BaseFragment2 implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {


    /**
     * Page size for the first load. GET_DATA_SIZE is used for pulls, and both are 20.
     */
    private final static int DEFAULT_SIZE = 20;
    private final static int GET_DATA_SIZE = 20;
    private View mainView;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView = null;
    private BaseAdapter adapter;
    private String id;

    /**
     * -1 merges a fetched page into `list`, and -6 refreshes the adapter. Any other code returns
     * false, leaving it unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    adapter.notifyDataSetChanged();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    break;
                case -1:
                    List<Activity> tmp = (List<Activity>) msg.obj;
                    switch (mode) {
                        case 0:
                            // In append mode, a null or empty page adds nothing.
                            if (tmp != null && tmp.size() > 0) list.addAll(tmp);
                            break;
                        case 1:
                            // In replace mode, a null result keeps the old items, while an empty
                            // result clears the list.
                            if (tmp != null) {
                                list.removeAll(list);
                                list.addAll(tmp);
                            }
                            break;
                    }
                    // The redraw is queued only after the merge, so the adapter always sees the
                    // updated list.
                    handler.sendEmptyMessage(-6);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * The 1-based page number. It is changed by both pull handlers and by fail().
     */
    private int page = 1;
    private List<Activity> list = new ArrayList<>();
    /**
     * 0 appends and 1 replaces. It defaults to 0, so the first load appends into the empty list.
     */
    private int mode;

    /**
     * Stores the company id on the new fragment; every query uses it.
     */
    public static EnterpriseInfoActivityFragment getInstance(String id) {
        EnterpriseInfoActivityFragment fragment = new EnterpriseInfoActivityFragment();
        fragment.id = id;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, because the pager can call onCreateView again for
        // the same fragment.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_enterprise_info_activities, container, false);
            act = getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void lazyLoad() {
        // Runs only after the view is inflated and while the fragment is visible. It runs only
        // once, because setListView assigns mListView.
        if (!isPrepared || !isVisible || mListView != null) {
            return;
        }
        setListView();
        getData(DEFAULT_SIZE);
    }

    private void getData(int size) {
        SKApiManager.queryActivity(id, "", false, page, size, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        // The items are nested two levels deep. The "page" field holds JSON text
                        // whose "result" field is the array of Activity objects.
                        List<Activity> list= JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"),Activity.class);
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

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }
        });
    }

    /**
     * Stops both spinners. A failed footer load past page 1 steps `page` back, so if page 3 fails,
     * the next footer pull requests page 3 again.
     */
    private void fail() {
        handler.sendEmptyMessage(-6);
        if (mode == 0 && page > 1) page--;
        showAlertDialogOnMain("数据加载失败。");
    }

    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        mListView = (ListView) mainView.findViewById(R.id.mListView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mListView.setPadding(0, (int) (20 * scale), 0, 0);
        mListView.setDividerHeight((int) (20 * scale));

        // The adapter shares `list`, so the handler's changes appear after notifyDataSetChanged.
        adapter = new AllActivityAdapter(act, list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, WebActivity.class);
                // `position` indexes `list` directly, and the tapped activity's id becomes the aid
                // query value.
                intent.putExtra("url", "http://www.app-host.example:1224/mobile_app/act_detail.html?aid=" + list.get(position).getId());
                sA(intent);
            }
        });

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // `page` is advanced before the request, so from page 2 this asks for page 3.
        page++;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A header refresh always starts again from page 1 and replaces everything loaded so far.
        page = 1;
        mode = 1;
        getData(GET_DATA_SIZE);
    }
}
