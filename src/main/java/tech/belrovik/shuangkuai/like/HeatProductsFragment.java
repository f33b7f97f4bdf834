/*
 * Shows a two-column grid of products under a header, fed by paged product queries. Setup runs
 * once, from onCreateView through lazyLoad. A pull on the header starts a reload through getData.
 * The network callback parses the reply on the OkHttp thread and posts the product list to
 * handler. The handler then appends to or replaces the shared list, according to the inherited
 * mode field, and refreshes the adapter and the pull indicator.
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
import tech.belrovik.shuangkuai.adapter.ProductForLikeAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.LikeFragmentBaseFragment;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.HeaderGridView;

public class HeatProductsFragment extends LikeFragmentBaseFragment {
    private HeaderGridView gridView;
    private List<Product> list = new ArrayList<>();

    private LinearLayout page_selector_s;

    // -1: data loaded, -6: refresh finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    try {
                        List<Product> tmp = (List<Product>) msg.obj;
                        // A null or empty page leaves the shown list as it is, but still falls
                        // through to -6 so the refresh spinner stops.
                        if (tmp != null && tmp.size() > 0) {
                            // mode 0 appends, mode 1 replaces
                            switch (mode) {
                                case 0:
                                    list.addAll(tmp);
                                    break;

                                case 1:
                                    list.clear();
                                    list.addAll(tmp);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(-6);
                    break;

                case -6:
                    adapter.notifyDataSetChanged();
                    pullToRefreshView.onHeaderRefreshFinish();
                    break;

                default:
                    // Unknown codes are reported as unhandled.
                    return false;
            }
            return true;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view hierarchy reuses it and skips the setup
        // and the first load.
        if (mainView == null) {
            act = (BaseActivity) getActivity();
            mainView = View.inflate(act, R.layout.fragment_like_heat_products, null);
            scale = WindowSizeUtil.getWindowScale(act, 640f);

            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        /**
         * 初始化界面
         */

        pullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.ptrv);
        pullToRefreshView.setLoadMoreEnable(false);
        // Load-more is disabled, so a header pull is the only user-triggered reload.
        pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                getData();
            }
        });


        gridView = (HeaderGridView) mainView.findViewById(R.id.gridView);
        // setHeader must build header before it can be attached here.
        setHeader();
        gridView.addHeaderView(header);
        setPageOptionStyle(page_selector, 0);


        adapter = new ProductForLikeAdapter(act, list);
        gridView.setAdapter(adapter);


        // A second selector, inside the fragment layout, that is shown while the grid is scrolled
        // away from its top.
        page_selector_s = (LinearLayout) mainView.findViewById(R.id.page_selector_s);
        setPageSelector(page_selector_s);
        setPageOptionStyle(page_selector_s, 0);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, firstVisibleItem 0 means the grid's first entry is at the top and
                // the selector is hidden; 1 or more shows it.
                if (firstVisibleItem > 0) {
                    page_selector_s.setVisibility(View.VISIBLE);
                } else {
                    page_selector_s.setVisibility(View.GONE);
                }
            }
        });

        gridView.setHorizontalSpacing((int) (20 * scale));
        gridView.setNumColumns(2);

        // Ads already held by the base class are shown at once.
        if (adList != null) {
            setHeaderAD(adList);
        }

        getData();
    }

    private void getData() {
        System.out.println(1231321313);
        // Both calls come from the base class; this file does not show whether they reach
        // getData(int).
        getDefaultData();
        reFresh();

    }

    @Override
    public void getData(int size) {

        // The reply is parsed off the main thread, and the results are handed to handler as
        // message -1.
        SKApiManager.queryProduct(
                "",
                true,
                BelrovikSKApplication.user.getCompanyId(), page, size, 3, new Callback() {
                    @Override
                    public void onResponse(Response rp) throws IOException {
                        try {
                        JSONObject json = JSON.parseObject(rp.body().string());
                        // Only status 0 counts as success; the products sit as a JSON string under
                        // page.result.
                        if (json.getShort("status") == 0) {
                            // This local list shadows the field, so the shown list is only changed
                            // on the handler thread.
                            List<Product> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), Product.class);
                            Message msg = handler.obtainMessage();
                            msg.what = -1;
                            msg.obj = list;
                            handler.sendMessage(msg);
                        } else {
                            fail();
                        }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            fail();
                        }
                    }

                    @Override
                    public void onFailure(Request arg0, IOException arg1) {
                        fail();
                    }

                    // Sends -6 alone, which stops the spinner without touching the list.
                    public void fail() {
                        handler.sendEmptyMessage(-6);
                    }
                }
        );
    }


}
