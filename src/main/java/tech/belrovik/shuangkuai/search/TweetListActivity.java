/*
 * Shows tweets that match a search keyword in a pull-to-refresh list, one page at a time. A header
 * pull restarts at page 1 and raises a generation counter, and a footer pull asks for the next
 * page. The network reply is parsed off the main thread and posted to the handler. The handler
 * drops replies from an older generation, appends to or replaces the shared list, then closes both
 * pull indicators and refreshes the adapter.
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CircleListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class TweetListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	@Bind(R.id.mPullRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@Bind(R.id.mListView)
	ListView mListView;

	/**
	 * Message -1 carries a parsed page, with the request's mode in arg1 and its generation in
	 * arg2. Message -6 ends both pull animations and redraws the list. Other codes return false,
	 * so the Handler's own handleMessage gets them.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean res = true;
			switch (msg.what) {
				case -1:		// 获取成功
					// A reply sent before the latest header refresh has a smaller generation and
					// is ignored here without sending -6; the newer request's own reply or failure
					// closes the indicators.
					if (msg.arg2 != generation){
						break;
					}
					List<Tweet> tmp = (List<Tweet>) msg.obj;
					// A null or empty page leaves the list as it was, so a refresh that finds
					// nothing keeps the old items on screen.
					if (tmp != null && tmp.size() > 0){
						// msg.arg1 is the mode recorded when the request was sent, so a response
						// is applied according to the pull gesture that asked for it.
						switch (msg.arg1){
							case 0:	// 加载更多
								list.addAll(tmp);
								break;
							case 1:	// 刷新
								// Removing the list from itself empties it while keeping the same
								// list object the adapter was built with.
								list.removeAll(list);
								list.addAll(tmp);
								break;
						}
					}
					handler.sendEmptyMessage(-6);
					break;
				case -6:		// 关闭下拉刷新
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					adapter.notifyDataSetChanged();
					break;
				default:
					res = false;
					break;
			}
			return res;
		}
	});

	private List<Tweet> list = new ArrayList<>();

	private static final int GET_DATA_SIZE = 20;
	private static final int DEFAULT_SIZE = 20;

	private BaseAdapter adapter;

	/**
	 * 0 means load more and 1 means refresh; it starts at 0, so the first load appends to the
	 * empty list.
	 */
	private int mode;
	/**
	 * Raised only by a header refresh; load-more requests keep the current value.
	 */
	private int generation;

	private String keyword;

	private int page = 1;		// 目前的读取的页数


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tweet_list);
		init();
	}

	private void init(){
		keyword = getIntent().getStringExtra("keyword");
		keyword = keyword == null ? "" : keyword;
		frameworkInit();
		getData(GET_DATA_SIZE);
	}

	private void frameworkInit() {
		addHeader();
		setListView();
	}

	private void addHeader(){
		((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(0xFFC40D26);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

		V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
		V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);

		((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_circle);
	}

	private void setListView(){
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mListView.setDividerHeight((int) (scale * 20));
		adapter = new CircleListAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setPadding(0, 0, 0, (int) (scale * 10));
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: on page 3 a footer pull requests page 4, and if that fails onFail sets page
		// back to 3.
		page++;
		mode = 0;
		getData(DEFAULT_SIZE);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		page = 1;
		mode = 1;
		// Raising the generation makes any reply still in flight, including earlier load-more
		// pages, be dropped when it arrives.
		generation++;
		getData(DEFAULT_SIZE);
	}

	/**
	 * Mode and generation are copied before sending because a later pull can change the fields
	 * before this reply comes back.
	 */
	private void getData(int size){
			// 根据页码加载数据
		final int reqMode = mode;
		final int reqGen = generation;
		SKApiManager.queryTweet("", keyword, page, size, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				onFail();
			}


			// OkHttp calls this off the main thread, so the parsed tweets go to the handler
			// instead of touching the list or views here.
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					JSONObject json = JSON.parseObject(response.body().string());
					// Status 0 means success, and the tweets are the result array inside the page
					// object. Any other status, bad JSON or missing field goes to onFail.
					if (json.getShort("status") == 0){
						System.out.println(JSON.parseObject(json.getString("page")).getString("result"));
						List<Tweet> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), Tweet.class);
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = list;
						msg.arg1 = reqMode;
						msg.arg2 = reqGen;
						handler.sendMessage(msg);
					}else{
						onFail();
					}
				}catch (Exception e) {
					onFail();
				}
			}
		});
		}

		/**
		 * Uses the mode and page fields as they are now. After a failed load-more past page 1,
		 * page is stepped back so the next footer pull asks for it again. -6 still closes the
		 * indicators.
		 */
		private void onFail(){
			if (mode == 0 && page > 1){
				page--;
			}
			showAlertDialogOnMain("数据加载失败");
			handler.sendEmptyMessage(-6);
		}



	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.HEADER_LEFT_BTN_ID:
				toBack();
				break;
			case R.id.HEADER_RIGHT_BTN_ID:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("index", 3);
				sAR(intent, 0);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			toBack();
			res = true;
		}
		return res;
	}

	private void toBack(){
		setResult(RESULT_OK, getIntent());
		exit();
	}

	// 接收其他界面传进来的消息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any screen started from here that finishes with RESULT_OK closes this one as well; other
		// result codes are ignored.
		switch (resultCode){
			case RESULT_OK:
				exit();
		}

	}
}
