/*
 * Searches users by the keyword extra and shows them in a pull-to-refresh ListView, 20 per
 * request. getData calls SKApiManager.queryUser with a callback that parses page.result into
 * Contact objects and posts them to handler together with the request's mode and generation. The
 * handler appends to or replaces the shared list, then stops both pull indicators and redraws the
 * adapter. A header pull restarts at page 1 and bumps generation; a footer pull moves to the next
 * page.
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import tech.belrovik.shuangkuai.adapter.ConnectPartnerContactAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class ContactsListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@Bind(R.id.mPullRefreshView)
	    AbPullToRefreshView mAbPullToRefreshView;

	@Bind(R.id.mListView)
	    ListView mListView;

	private static final int GET_DATA_SIZE = 20;
	private static final int DEFAULT_SIZE = 20;
	private String keyword;

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity. Code -1
	 * carries a parsed page, -6 stops the pull indicators and redraws the list, and other codes
	 * return false.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case -1:
					// 获取联系人列表成功
					if (msg.arg2 != generation)
					{
						// Reached when arg2, the generation captured at request time, no longer
						// matches because a header refresh bumped it; the stale reply changes
						// neither list nor the indicators.
						break;
					}
					List<Contact> tmp = (List<Contact>) msg.obj;
					// A null or empty page leaves list as it was, so a refresh returning nothing
					// keeps the old rows; -6 is still sent afterwards.
					if (tmp != null && tmp.size() > 0)
					{
						switch (msg.arg1)
						{
							case 0:
								// 加载更多
								list.addAll(tmp);
								break;
							// Removing the list from itself empties it, so the fresh page 1 rows
							// replace the old ones.
							case 1:
								// 刷新
								list.removeAll(list);
								list.addAll(tmp);
								break;
							default:
								break;
						}

					}

					handler.sendEmptyMessage(-6);
					break;
				case -6:
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					adapter.notifyDataSetChanged();
					break;
				default:
					return false;

			}

			return true;
		}
	});
	private BaseAdapter adapter;

	/**
	 * page counts from 1; mode is 0 for load-more and 1 for refresh; generation counts header
	 * refreshes.
	 */
	private int page = 1;
	private int mode;
	private int generation;
	private List<Contact> list = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		keyword = getIntent().getStringExtra("keyword");

		keyword = keyword == null ? "" : keyword;

		frameworkInit();
		getData(GET_DATA_SIZE);
	}

	/**
	 * 框架初始化
	 */
	private void frameworkInit()
	{
		addHeader();
		setListView();
	}

	/**
	 * 添加标题栏
	 */
	private void addHeader()
	{
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(Color.rgb(196, 13, 38));
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
		V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
		((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.contact);
	}

	/**
	 * 设置联系人列表
	 */
	private void setListView()
	{
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		adapter = new ConnectPartnerContactAdapter(this, list);
		mListView.setAdapter(adapter);
		// Bottom padding is 10 times the inherited scale, e.g. 20 px when scale is 2.
		mListView.setPadding(0, 0, 0, (int) (scale * 10));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ContactsListActivity.this, PersonalInformationActivity.class);
				intent.putExtra("id", list.get(position).getId());
				sA(intent);
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// Example: after page 1, a footer pull asks for page 2 in append mode, and onFail steps
		// page back to 1 if that request fails.
		page++;
		mode = 0;
		getData(GET_DATA_SIZE);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		page = 1;
		mode = 1;
		generation++;
		getData(GET_DATA_SIZE);
	}

	/**
	 * 获取数据
	 * 
	 * @param size
	 */
	private void getData(int size)
	{

		// Copied into finals because later pulls can change mode and generation before the
		// callback runs; the reply carries these copies in arg1 and arg2.
		final int reqMode = mode;
		final int reqGen = generation;
		SKApiManager.queryUser(keyword, page, size, new Callback()
		{

			@Override
			public void onResponse(Response response) throws IOException
			{
				try
				{
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					// A nonzero status, or any exception while reading or parsing the body, is
					// reported through onFail.
					if (json.getShort("status") == 0)
					{
						List<Contact> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), Contact.class);
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = list;
						msg.arg1 = reqMode;
						msg.arg2 = reqGen;
						handler.sendMessage(msg);
					}
					else
					{
						onFail();
					}
				}
				catch (Exception e)
				{
					onFail();
				}

			}

			@Override
			public void onFailure(Request request, IOException exception)
			{
				onFail();
			}
		});
	}

	/**
	 * 加载数据失败
	 */
	private void onFail()
	{
		showAlertDialogOnMain("数据加载失败");
		// Undoes a failed load-more's page increment so the next footer pull retries that page;
		// page never drops below 1 here.
		if (mode == 0 && page > 1)
		{
			page--;
		}
		// Posted to handler so the indicators are stopped on its thread, even when the failure
		// comes from the network callback.
		handler.sendEmptyMessage(-6);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.HEADER_LEFT_BTN_ID:
				toBack();
				break;
			case R.id.HEADER_RIGHT_BTN_ID:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("index", 4);
				sAR(intent, 0);
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			toBack();
			return true;
		}

		return false;
	}

	private void toBack()
	{
		setResult(RESULT_OK, getIntent());
		exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case RESULT_OK:
				exit();
				break;
		}
	}
}
