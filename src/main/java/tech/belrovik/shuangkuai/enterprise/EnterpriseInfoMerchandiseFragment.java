/*
 * Shows a company's products in a paged grid with pull-to-refresh. The first visible load and
 * every footer load append a page to list, while a header refresh resets to page 1 and replaces
 * the contents. mode records which of the two applies when the reply arrives. Replies reach
 * handler as message -1 carrying the parsed page; after merging, message -6 refreshes the adapter
 * and ends both progress indicators. fail also sends -6, so the indicators stop on errors too.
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
import android.widget.GridView;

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
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoMerchandiseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

/*
 * 商品界面
 */
public class EnterpriseInfoMerchandiseFragment extends BaseFragment2 implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/*
	 * 初始数量
	 */
	private static final int DEFAULT_SIZE = 20;
	/**
	 * Page size for pull actions; the first load uses DEFAULT_SIZE instead.
	 */
	private static final int GET_DATA_SIZE = 20;
	/**
	 * 下拉刷新view
	 */
	private AbPullToRefreshView mAbPullToRefreshView;
	/*
	 * 显示view
	 */
	private GridView mGridView = null;
	private BaseAdapter adapter;
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				List<Product> tmp = (List<Product>) msg.obj;
				// A null or empty page changes nothing, so a refresh that returns no items keeps
				// the old ones on screen.
				if (null != tmp) {
					if (tmp.size() > 0) {
						// mode is read when the reply is handled, not when the request was sent,
						// so if a refresh and a footer load overlap, both replies follow the later
						// setting.
						switch (mode) {
						case 0:
							list.addAll(tmp);
							break;
						case 1:
							// Clearing and refilling the same list object keeps the adapter bound
							// to the data it displays.
							list.removeAll(list);
							list.addAll(tmp);
							break;
						}
					}
				}
				// Sent as a separate message so that success and failure both finish through the
				// same -6 path.
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				adapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				break;
			default:
				// Returning false leaves other message codes to the Handler's own handleMessage.
				return false;
			}
			return true;
		}
	});
	// 页码
	private int page = 1;
	// 内容队列
	private List<Product> list = new ArrayList<Product>();
	// 模式（刷新和添加）
	private int mode;
	private String id;

	public static EnterpriseInfoMerchandiseFragment getInstance(String id) {
		EnterpriseInfoMerchandiseFragment f = new EnterpriseInfoMerchandiseFragment();
		f.id = id;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(
					R.layout.fragment_enterprise_info_merchandise, container,
					false);
			act = getActivity();
			scale = WindowSizeUtil.getWindowScale(act, 640.0F);
			isPrepared = true;
			lazyLoad();
		}
		return mainView;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void lazyLoad() {
		// mGridView is assigned in setGridView, so this runs at most once; the first request uses
		// page 1 with mode still 0, which appends to the empty list.
		if (isPrepared && isVisible && mGridView == null) {
			setGridView();
			getData(DEFAULT_SIZE);
		}
	}

	/**
	 * 获取数据
	 */
	private void getData(int size) {
		SKApiManager.queryProduct("", false, id, page, size, 0,
				new Callback() {

					@Override
					public void onResponse(Response response)
							throws IOException {
						JSONObject json = JSON.parseObject(response.body()
								.string());
						System.out.println(json.toJSONString());
						// A status other than 0 goes to fail, the same as a network error.
						if (json.getShort("status") == 0) {
							// This local list is the parsed page and shadows the field; the field
							// is only changed later, on the handler's thread.
							List<Product> list = JSON.parseArray(JSON
									.parseObject(json.getString("page"))
									.getString("result"), Product.class);
							Message msg = handler.obtainMessage();
							msg.what = -1;
							msg.obj = list;
							handler.sendMessage(msg);
						} else
							fail();
					}

					@Override
					public void onFailure(Request request, IOException e) {
						fail();
					}
				});
	}

	private void fail() {
		// Only a failed footer load rolls back: if loading page 3 fails, page returns to 2 so the
		// next pull asks for page 3 again, while a failed refresh stays on page 1.
		if (mode == 0 && page > 1)
			page--;
		showAlertDialogOnMain("加载失败");
		// fail runs on the OkHttp callback thread, so the indicators are stopped through handler
		// rather than directly.
		handler.sendEmptyMessage(-6);
	}

	/**
	 * GridView
	 */
	private void setGridView() {
		mAbPullToRefreshView = (AbPullToRefreshView) mainView
				.findViewById(R.id.mPullRefreshView);
		mGridView = (GridView) mainView.findViewById(R.id.mGridView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// Spacing and padding use 20 design units scaled by scale; the bottom padding is left at
		// 0.
		mGridView.setHorizontalSpacing((int) (20 * scale));
		mGridView.setPadding((int) (20 * scale), (int) (20 * scale),
				(int) (20 * scale), 0);
		mGridView.setVerticalSpacing((int) (20 * scale));
		adapter = new EnterpriseInfoMerchandiseAdapter(act, list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(act, WebActivity.class);
				intent.putExtra("url", "http://www.app-host.example:1224/shop_app/sk_product_detail.html?pid="
						+ list.get(position).getId() + "&mode=0");
				sA(intent);
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// page is advanced before the request, and fail steps it back if this load fails.
		page++;
		mode = 0;
		getData(GET_DATA_SIZE);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		mode = 1;
		getData(GET_DATA_SIZE);
	}
}
