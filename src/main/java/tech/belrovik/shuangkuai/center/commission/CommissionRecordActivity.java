/*
 * Lists the months that have commission records and opens the month detail screen for a tapped
 * month. getData fetches the month strings, splits each into year and month in a fresh list of
 * maps, and posts that list to the main-thread handler as code -1. The handler swaps it into the
 * adapter's list and chains to -6, which stops the pull-down animation and redraws. Pulling down
 * repeats getData. Failures show a dialog and still post -6.
 */
package tech.belrovik.shuangkuai.center.commission;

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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CommissionRecordListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 佣金记录
 *
 */
public class CommissionRecordActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

	// List数据
	private List<Map<String, Object>> list;
	
	@Bind(R.id.mPullRefreshView)
	AbPullToRefreshView mPullRefreshView;
	
	@Bind(R.id.mListView)
	ListView mListView;
	
	private BaseAdapter adapter;
	/**
	 * -1 refills the list from msg.obj and forwards to -6, which ends the pull-down animation and
	 * redraws the list. Every code returns true, including unknown ones.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				// Clears and refills the instance the adapter holds, rather than assigning msg.obj
				// to the list field.
				list.clear();
				list.addAll((List<Map<String, Object>>) msg.obj);
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				// 结束下拉控件的刷新动画
				
				mPullRefreshView.onHeaderRefreshFinish();
				adapter.notifyDataSetChanged();
				break;		
			}
			return true;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_record);
		init();
	}


	/**
	 * The list must exist before frameworkInit passes it to the adapter.
	 */
	private void init() {
		list = new ArrayList<Map<String,Object>>();
		frameworkInit();
		
		getData();		
	}
	
	private void getData(){
		SKApiManager.queryCommissionYm(new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					// Any non-zero status goes to fail(). Any exception while reading or parsing
					// is caught by the outer catch and also goes to fail().
					if(json.getShort("status") == 0){
						// Built off the main thread and handed over whole, so the adapter's list
						// is changed only on the main thread.
						final List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						
						JSONArray arr = json.getJSONArray("result");
						for(int i = 0; i < arr.size(); ++i){
							try{
								// Each entry is split on "-": part 0 becomes the year and part 1
								// the month. An entry with no "-" has one part, so reading part 1
								// throws and that entry is skipped silently.
								String[] strs = arr.getString(i).split("-");
								Map<String, Object> resultMap = new HashMap<String, Object>();
								resultMap.put("year", strs[0]);
								resultMap.put("month", strs[1]);
								// show and list are filled with false and an empty list; only year
								// and month are read in this file.
								resultMap.put("show", false);
								resultMap.put("list", new ArrayList<>());
								
								newList.add(resultMap);
							}catch(Exception e){
								//格式错误
							}
						}
						
						handler.obtainMessage(-1, newList).sendToTarget();
					}else{
						fail();
					}
				}catch(Exception e){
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
	 * Runs on the network thread, so it uses the main-thread dialog helper and lets -6 end the
	 * refresh animation. The list stays as it was.
	 */
	private void fail(){
		showAlertDialogOnMain("数据获取失败。");
		handler.sendEmptyMessage(-6);
	}


	private void frameworkInit() {
		addHeader();	
		
		setListView();
	}

	private void setListView(){
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// Only pull-down refresh is active; loading more at the footer is switched off.
		mPullRefreshView.setLoadMoreEnable(false);
		adapter = new CommissionRecordListViewAdapter(this, list);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommissionRecordActivity.this, CommissionMonthListActivity.class);
				// position indexes the list directly. The year and month strings pass unchanged as
				// the extras that CommissionMonthListActivity reads in init.
				Map<String, Object> map = list.get(position);
				intent.putExtra("year", (String) map.get("year"));
				intent.putExtra("month", (String) map.get("month"));
				sA(intent);				
			}
		});
	}
	

	private void addHeader() {
		//创建头部
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
				.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(-3928794);
		//居中标题
		TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
		title.setTextColor(Color.WHITE);
		title.setText(R.string.title_activity_commission_record);
		//返回按钮
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HEADER_LEFT_BTN_ID:
			toBack();
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			toBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shared by the header back button and the hardware back key, so both finish with
	 * RESULT_CANCELED.
	 */
	private void toBack(){
		setResult(RESULT_CANCELED);
		exit();
	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Reloads from the server. The animation ends when -6 arrives, on either the success or
		// the failure path.
		getData();
	}
}
