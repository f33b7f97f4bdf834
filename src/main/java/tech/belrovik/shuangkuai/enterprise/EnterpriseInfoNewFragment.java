/*
 * Sets up the company news screen: a pull-to-refresh list whose header refresh and footer load
 * both finish at once. Tapping a row opens EnterpriseNewsInfoActivity with a fade. The setup runs
 * a single time, once the view exists and the fragment is visible.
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
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.shuangkuai.entities.NewsEntity;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 图文界面
 * 
 */
public class EnterpriseInfoNewFragment extends BaseFragment2 implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * mainView
	 */
	private View mainView;

	/**
	 * 下拉刷新view
	 */
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * ListView
	 */
	private ListView mListView = null;
	/**
	 * adapter
	 */
	private BaseAdapter adapter;

	private String id;

	public static EnterpriseInfoNewFragment getInstance(String id) {
		EnterpriseInfoNewFragment f = new EnterpriseInfoNewFragment();
		f.id = id;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused on later onCreateView calls.
		if (mainView == null) {
			mainView = inflater.inflate(
					R.layout.fragment_enterprise_info_news, container, false);
			act = getActivity();
			scale = WindowSizeUtil.getWindowScale(act, 640.0F);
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
		// setListView assigns mListView, so this runs at most once per instance.
		if (isPrepared && isVisible && mListView == null) {
			setListView();
		}
	}

	/**
	 * ListView
	 */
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
		// Top and side padding of 20 design units scaled by scale, with no bottom padding.
		mListView.setPadding((int) (20 * scale), (int) (20 * scale),
				(int) (20 * scale), 0);
		// The local list holds three NewsEntity values with ids 1 to 3, titles Title0 to Title2
		// and the same image resource.
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		for (int i = 0; i < 3; i++) {
			list.add(new NewsEntity(i + 1, "Title" + i,
					"content\ncontent\ncontent abcdefghijklmnopqrstuvwxyz " +
					"abcdefghijklmnopqrstuvwxyz \n" + i, R.drawable.ad2));
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row opens the same activity with no extras, so the tapped position is not
				// passed on.
				act.startActivity(new Intent(act,
						EnterpriseNewsInfoActivity.class));
				// The fade animations replace the default transition for this launch.
				act.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// No data is fetched; finishing right away stops the footer spinner that the pull started.
		view.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Same for the header refresh: the spinner stops at once with no request made.
		view.onHeaderRefreshFinish();
	}
}
