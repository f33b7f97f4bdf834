/*
 * Loads the company's coupons into a pull-to-refresh list and opens a coupon's details when its
 * row is tapped. The first fetch of page 1 runs once the view exists and the fragment is visible.
 * A header pull reloads page 1 and replaces the list, a footer pull appends the next page, and
 * search changes the keyword and then refreshes. Network callbacks only post messages to the
 * handler, which changes the list, refreshes the adapter and stops the indicators. The request
 * mode and a generation counter ride along in each message, so replies to stale requests can be
 * dropped.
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
import tech.belrovik.shuangkuai.adapter.CouponAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Coupon;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

@SuppressLint("ValidFragment")
public class CouponFragment extends BaseFragment3 implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private View mainView = null;
	private ListView mListView = null;
	/**
	 * ADD_LAST and ADD_FIRST are list modes carried in a message's arg1, while SET_LIST and -6 are
	 * values of what; ADD_LAST equals the int default, so mode starts as append.
	 */
	private static final int ADD_LAST = 0;
	private static final int ADD_FIRST = 1;
	private static final int SET_LIST = -1;
	private static final int DEFAULT_SIZE = 20;
	private static final int GET_DATA_SIZE = 20;

	/**
	 * Built with the looper of the thread that constructs the fragment; list and adapter changes
	 * happen on that thread, not on the HTTP callback thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// -6 ends a load whatever its outcome: it refreshes the adapter and stops both
			// indicators, since either a header refresh or a footer load may be running.
			case -6:
				adapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				break;
			case SET_LIST:
				// Drops a response requested before the latest header refresh; for example, a
				// load-more sent at generation 0 that lands after a refresh set generation 1 would
				// otherwise append page 2 to the fresh page 1.
				if (msg.arg2 != generation) {
					break;
				}
				List<Coupon> tmp = (List<Coupon>) msg.obj;
				// msg.arg1 is the mode captured when the request was sent. Its default of 0 is
				// ADD_LAST, so the first load appends to the empty list.
				switch (msg.arg1) {
				case ADD_LAST:
					if (tmp != null && tmp.size() > 0) {
						list.addAll(tmp);
					}
					break;
				case ADD_FIRST:
					if (tmp != null) {
						// removeAll(list) empties the list in place, so an empty but non-null
						// result clears the list, while a null result keeps the old items.
						list.removeAll(list);
						list.addAll(tmp);
					}
					break;
				}
				handler.sendEmptyMessage(-6);
				break;
			default:
				return false;
			}
			return true;
		}
	});
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mainView is kept once inflated, so inflation, scale and the first lazyLoad happen once
		// per fragment instance and later calls return the same view.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_all_activities,
					container, false);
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

	private String keyword;

	/**
	 * Mode and generation are copied now because a later pull can change both fields before the
	 * response arrives.
	 */
	private void getData(int size) {
		if (TextUtils.isEmpty(keyword)) {
			keyword = "";
		}
		final int reqMode = mode;
		final int reqGen = generation;
		System.out.println("keyword:" + keyword + ",CompanyId:"
				+ BelrovikSKApplication.user.getCompanyId());
		SKApiManager.queryCoupon(BelrovikSKApplication.user.getCompanyId(),
				keyword, page, size, new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject json = JSON.parseObject(response.body()
									.string());
							System.out.println(json.toJSONString());
							// A success body has the shape {"status":0,"page":{"result":[...]}}:
							// page is read as a string and parsed again, and its result array
							// becomes the coupons. A non-zero status, or any exception while
							// reading or parsing, goes to fail.
							if (json.getShort("status") == 0) {
								List<Coupon> list = JSON.parseArray(JSON
										.parseObject(
												json.getString("page"))
										.getString("result"), Coupon.class);
								Message msg = handler.obtainMessage();
								msg.what = SET_LIST;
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
					public void onFailure(Request request, IOException exception) {
						fail();
					}
				});
	}

	/**
	 * Runs on the HTTP callback thread and reads the current mode, not the one captured for the
	 * request; it still sends -6 so the indicators stop.
	 */
	private void fail() {
		// A failed load-more steps back so the same page is requested again next time.
		if (mode == ADD_LAST && page > 1) {
			page--;
		}
		handler.sendEmptyMessage(-6);
		showAlertDialogOnMain("数据加载失败。");
	}

	/**
	 * page counts from 1; for example, onFooterLoad raises it from 1 to 2 before sending, and if
	 * that fails it drops back to 1, so the next footer load asks for page 2 again.
	 */
	private int page = 1;
	private List<Coupon> list = new ArrayList<Coupon>();
	private int mode;
	/**
	 * Raised on each header refresh; each response carries the value from send time and is dropped
	 * in the handler if the value has moved on.
	 */
	private int generation;

	@Override
	protected void lazyLoad() {
		// mListView being null marks the first visible load, so list setup and the first fetch
		// happen once.
		if (!isPrepared || !isVisible) {
			return;
		}
		if (mListView == null) {
			setListView();
			getData(GET_DATA_SIZE);
		}
	}

	private AbPullToRefreshView mAbPullToRefreshView;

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
		// Sizes are design units times scale; with scale 1.5 the sides get 30 px, the bottom 15 px
		// and the dividers 30 px.
		mListView.setPadding((int) (scale * 20), 0, (int) (scale * 20),
				(int) (scale * 10));
		mListView.setDividerHeight((int) (scale * 20));
		adapter = new CouponAdapter(act, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail of the coupon at the clicked position, read straight from list.
				FunctionUtil
						.toCouponInformation((BaseActivity) act, list
								.get(position).getId(),
								R.id.Coupon_Information_Mode_Public);

			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page advances before the request is sent; fail undoes this on error.
		page++;
		mode = ADD_LAST;
		getData(GET_DATA_SIZE);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Starts over at page 1 in replace mode and bumps generation, so responses still in flight
		// are ignored.
		page = 1;
		mode = ADD_FIRST;
		generation++;
		getData(GET_DATA_SIZE);
	}

	/**
	 * The view argument is null; onHeaderRefresh never uses it. Before the list is set up, the
	 * keyword is only kept for the first load.
	 */
	public void search(String keyword) {
		this.keyword = keyword;
		if (mListView != null) {
			onHeaderRefresh(null);
		}
	}
}
