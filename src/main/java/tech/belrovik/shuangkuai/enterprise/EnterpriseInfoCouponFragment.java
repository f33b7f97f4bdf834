/*
 * Shows a pull-to-refresh list on the same layout as the activities page, but makes no request.
 * Once visible, it fills the list locally with five fixed ActivityEntity entries. Both pull
 * gestures finish immediately and leave the list unchanged.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.adapter.ShareTemplateModifyAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.shuangkuai.entities.ActivityEntity;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class EnterpriseInfoCouponFragment extends BaseFragment2 implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {


    private View mainView;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView = null;
    private BaseAdapter adapter;

    private List<ActivityEntity> list;
    private String id;

    public static EnterpriseInfoCouponFragment getInstance(String id) {
        EnterpriseInfoCouponFragment fragment = new EnterpriseInfoCouponFragment();
        fragment.id = id;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls, and the first lazyLoad attempt is
        // made here.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_enterprise_info_activities, container, false);
            act = getActivity();
            // The scale is computed against a base width of 640.
            scale = WindowSizeUtil.getWindowScale(act, 640f);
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
        // Builds the list only after inflation, only while visible, and only once, because
        // mListView is assigned in setListView.
        if (!isPrepared || !isVisible || mListView != null) {
            return;
        }
        setListView();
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

        // The loop runs for i = 0 to 4, creating entries with numbers 1 to 5 and strings "100" to
        // "104", all using the ad2 drawable.
        list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new ActivityEntity(i + 1, "10" + i, R.drawable.ad2));
        }
        adapter = new ShareTemplateModifyAdapter(act, list, null);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, WebActivity.class);
                // The tapped entry's getId value becomes the aid query value in the page URL.
                intent.putExtra("url", "http://www.app-host.example:1224/mobile_app/act_detail.html?aid=" + list.get(position).getId());
                sA(intent);
            }
        });

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Finishes at once, so the footer spinner stops without adding items.
        view.onFooterLoadFinish();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Finishes at once, so the header spinner stops with the same five entries.
        view.onHeaderRefreshFinish();
    }
}
