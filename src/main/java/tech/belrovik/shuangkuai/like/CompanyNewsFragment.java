/*
 * Lists the signed-in user's company news under a header with a page selector, refreshed by
 * pulling down. onCreateView inflates the layout once and runs lazyLoad, which wires the refresh
 * view, the list, the adapter and a floating copy of the selector, then fetches data.
 * getData(size) calls the news API; the callback parses the reply and posts it as a -1 message.
 * The handler merges it into the shared list by mode, then sends -6 to redraw and end the refresh.
 * Failures send -6 directly, so the refresh indicator still stops.
 */
package tech.belrovik.shuangkuai.like;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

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
import tech.belrovik.shuangkuai.baseclass.LikeFragmentBaseFragment;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.HeaderListView;

public class CompanyNewsFragment extends LikeFragmentBaseFragment {
    private HeaderListView mListView;
    private List<News> list = new ArrayList<>();
    /**
     * -1 merges fetched items, with mode 0 appending and mode 1 replacing the list; -6 redraws and
     * finishes the header refresh. Other codes return false, so the message counts as unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    adapter.notifyDataSetChanged();
                    pullToRefreshView.onHeaderRefreshFinish();
                    break;
                case -1:
                    try {
                        List<News> tmp = (List<News>) msg.obj;
                        // A null or empty result leaves the list untouched, so a refresh that
                        // returns nothing keeps the old items instead of clearing them.
                        if (tmp != null && tmp.size() > 0)
                            switch (mode) {
                                case 0:
                                    list.addAll(tmp);
                                    break;
                                case 1:
                                    list.clear();
                                    list.addAll(tmp);
                                    break;
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    private LinearLayout page_selector_s;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is kept across calls, so a later onCreateView returns the same view and does
        // not run lazyLoad again itself.
        if (mainView == null) {
            act = (BaseActivity) getActivity();
            mainView = View.inflate(act, R.layout.fragment_like_company_news, null);
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        pullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.ptrv);
        // Only pull-down refresh is enabled; there is no load-more at the bottom.
        pullToRefreshView.setLoadMoreEnable(false);
        pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                getData();
            }
        });
        mListView = (HeaderListView) mainView.findViewById(R.id.listView);
        setHeader();
        // The header is added before setAdapter, so it sits at list position 0.
        mListView.addHeaderView(header);
        setPageOptionStyle(page_selector, 1);
        adapter = new EnterpriseInfoNewAdapter(act, list);
        mListView.setAdapter(adapter);
        page_selector_s = (LinearLayout) mainView.findViewById(R.id.page_selector_s);
        setPageSelector(page_selector_s);
        setPageOptionStyle(page_selector_s, 1);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println(firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
                // Position 0 is the header, so the floating selector appears once the header has
                // scrolled off the top and hides again when it returns.
                if (firstVisibleItem > 0)
                    page_selector_s.setVisibility(View.VISIBLE);
                else
                    page_selector_s.setVisibility(View.GONE);
            }
        });
        getData();
    }

    /**
     * Runs the base class's getDefaultData and then reFresh; both the first load and each
     * pull-down come through here.
     */
    private void getData() {
        getDefaultData();
        reFresh();
    }

    @Override
    public void getData(int size) {
        // Asks for the shared page value for the user's company, with an empty second argument;
        // the items sit in the "result" array inside the reply's "page" object.
        SKApiManager.queryNews(BelrovikSKApplication.user.getCompanyId(), "", page, size, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        List<News> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), News.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else
                        fail();
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            private void fail() {
                handler.sendEmptyMessage(-6);
            }
        });
    }
}
