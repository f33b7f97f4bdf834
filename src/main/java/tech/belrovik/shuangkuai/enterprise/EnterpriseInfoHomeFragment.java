/*
 * Shows a company's summary page with three sections: a product grid, an activity list and a news
 * list, each fed by one HTTP query. lazyLoad runs once the view is inflated and the fragment is
 * visible. It scales the section titles, binds an adapter to each of the three member lists, then
 * starts the three requests. Each callback parses its reply off the main thread and posts a task
 * to handler. That task refills the matching list in place and queues message -1, which refreshes
 * all three adapters together, so the lists are only changed inside those posted tasks.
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
import android.widget.TextView;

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
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoMerchandiseAdapter;
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoNewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.api.model.News;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.NoScroolListView;

/**
 * 企业信息首页（商品、活动、新闻）
 * 
 */
public class EnterpriseInfoHomeFragment extends BaseFragment2 {
	private View mainView;
	private GridView gridView;
	private BaseAdapter adapter;
	private BaseAdapter newsAdapter;
	private BaseAdapter activityAdapter;
	private NoScroolListView newsListView, activityListView;
	private String id;

	/**
	 * Built with no explicit Looper, so it runs on the looper of the thread that constructs the
	 * fragment; message -1 redraws all three sections at once, whichever list changed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				adapter.notifyDataSetChanged();
				activityAdapter.notifyDataSetChanged();
				newsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 新闻队列
	 */
	private List<News> newsList = new ArrayList<News>();
	/**
	 * 活动队列
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private List<Product> productList = new ArrayList<Product>();

	/**
	 * Stores the company id used as the filter in all three queries; it is set directly on the
	 * field rather than through setArguments.
	 */
	public static EnterpriseInfoHomeFragment getInstance(String id) {
		EnterpriseInfoHomeFragment f = new EnterpriseInfoHomeFragment();
		f.id = id;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so a later onCreateView returns the same tree and does not
		// repeat the setup or the loading.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_enterprise_info_home,
					container, false);
			act = getActivity();
			// scale is later multiplied into every design size below; with scale 1.5, for example,
			// the 20-unit title padding becomes 30 pixels.
			scale = WindowSizeUtil.getWindowScale(act, 640.0F);
			isPrepared = true;
			lazyLoad();
		}
		return mainView;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		}
		if (null != intent) {
			sA(intent);
		}
	}

	@Override
	protected void lazyLoad() {
		// Both flags must be set, and gridView stays null until setMerchandise assigns it, so the
		// setup and the three requests happen at most once per fragment instance.
		if (isPrepared && isVisible && gridView == null) {
			// 设置界面
			int[] texts = { R.id.enterprise_info_home_merchandise_text,
					R.id.enterprise_info_home_activity_text,
					R.id.enterprise_info_home_new_text };
			for (int myid : texts) {
				TextView tView = (TextView) mainView.findViewById(myid);
				TextUtil.setTextSize(tView, 20 * scale);
				// The (int) cast truncates, so with scale 1.33 each side gets 26 pixels rather
				// than 26.6.
				tView.setPadding((int) (20 * scale), (int) (20 * scale),
						(int) (20 * scale), (int) (20 * scale));
			}
			// Adapters are bound before any request starts, so every posted refill finds its
			// adapter already in place.
			setMerchandise();
			setActivity();
			setNews();
			// 获取数据
			// 获取商品
			getProducts();
			// 获取活动
			getActivitys();
			// 获取新闻
			getNews();
		}
	}

	/**
	 * 获取图文
	 */
	private void getNews() {
		// The callback runs on the OkHttp worker thread; a reply whose status is not 0 leaves
		// newsList as it was.
		SKApiManager.queryNews(id, "", 1, 1, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// Any exception here, from a body that is not JSON, a missing page object or a
					// missing status field, is caught below and only printed, leaving the list
					// untouched.
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// The list is cleared and refilled in place, on the main thread, because the
						// adapter holds this same list object. Assigning a new list would leave the
						// adapter showing stale data.
						final List<News> result = JSON.parseArray(JSON
								.parseObject(json.getString("page"))
								.getString("result"), News.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Removing the list from itself empties it; together with addAll
								// this swaps the contents while keeping the object the adapter
								// holds.
								newsList.removeAll(newsList);
								newsList.addAll(result);
								// Dropping any pending -1 first means replies that arrive close
								// together cause a single adapter refresh rather than several.
								handler.removeMessages(-1);
								handler.sendEmptyMessage(-1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A network failure does nothing, so the section keeps whatever it last showed, which
			// is empty on the first load.
			@Override
			public void onFailure(Request request, IOException e) {

			}
		});
	}

	/**
	 * 获取活动
	 */
	private void getActivitys() {
		SKApiManager.queryActivity(id, "", false, 1, 1, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// Same parse-then-post flow as getNews, refilling activityList.
						final List<Activity> result = JSON.parseArray(JSON
								.parseObject(json.getString("page"))
								.getString("result"), Activity.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								activityList.removeAll(activityList);
								activityList.addAll(result);
								handler.removeMessages(-1);
								handler.sendEmptyMessage(-1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {

			}
		});
	}

	/**
	 * 获取商品
	 */
	private void getProducts() {
		// Arguments follow the order used by the merchandise fragment's getData, so this asks for
		// page 1 with a size of 3.
		SKApiManager.queryProduct("", false, id, 1, 3, 0, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						final List<Product> result = JSON.parseArray(JSON
								.parseObject(json.getString("page"))
								.getString("result"), Product.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								productList.removeAll(productList);
								productList.addAll(result);
								handler.removeMessages(-1);
								handler.sendEmptyMessage(-1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {

			}
		});
	}

	/*
	 * 设置新闻列表
	 */
	private void setNews() {
		newsListView = (NoScroolListView) mainView.findViewById(R.id.nListView);
		newsAdapter = new EnterpriseInfoNewAdapter(act, newsList);
		newsListView.setAdapter(newsAdapter);
	}

	/*
	 * 设置活动列表
	 */
	private void setActivity() {
		activityListView = (NoScroolListView) mainView
				.findViewById(R.id.aListView);
		activityAdapter = new AllActivityAdapter(act, activityList);
		activityListView.setAdapter(activityAdapter);
	}

	/*
	 * 设置商品列表
	 */
	private void setMerchandise() {
		gridView = (GridView) mainView
				.findViewById(R.id.enterprise_info_home_merchandise_gridView);
		adapter = new EnterpriseInfoMerchandiseAdapter(act, productList);
		gridView.setAdapter(adapter);
		// Horizontal padding and column spacing both use 19 design units scaled by scale.
		gridView.setPadding((int) (19 * scale), 0, (int) (19 * scale), 0);
		gridView.setHorizontalSpacing((int) (19 * scale));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes productList directly, which holds because that same list backs
				// the grid's adapter; the product id becomes the pid query value.
				Intent intent = new Intent(act, WebActivity.class);
				intent.putExtra("url", "http://www.app-host.example:1224/shop_app/sk_product_detail.html?pid="
						+ productList.get(position).getId() + "&mode=0");
				sA(intent);
			}
		});
	}
}
