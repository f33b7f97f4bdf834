/*
 * Shows one month's commission: the chosen year and month, the month's total, the change against
 * the previous month, and a list of that month's sales orders. The year and month arrive as intent
 * extras. getData asks the server for them, and the network callback stores the parsed result in
 * monthlyCommission and posts code -2 to the main-thread handler. The handler fills the views and
 * the list, then chains to -6 to stop the refresh animations and redraw. Tapping the month row
 * opens a year-month picker whose choice replaces year and monthNumber and reloads.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.graphics.Color;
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
import com.bigkoo.pickerview.TimePickerView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CommissionSettlementListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.MonthlyCommission;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 *佣金月结算列表
 *
 */
public class CommissionMonthListActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{

	
	@Bind(R.id.month_text)
	TextView month_text;
	
	@Bind(R.id.sum_text)
	TextView sum_text;
	
	@Bind(R.id.compare_text)
	TextView compare_text;
	
	@Bind(R.id.month)
	TextView month;
	
	@Bind(R.id.sum)
	TextView sum;
	
	@Bind(R.id.compare)
	TextView compare;
	
	@Bind(R.id.mPullRefreshView)
	AbPullToRefreshView mPullRefreshView;
	
	@Bind(R.id.mListView)
	ListView mListView;
	
	//List数据
	private List<SalesOrder> list;
	//ListView适配器
	private BaseAdapter adapter;
	
	/**
	 * These are the strings sent to the server and shown in the header. init sets them from the
	 * intent extras, and the picker replaces them.
	 */
	private String year, monthNumber;
	
	/**
	 * Created on first use in showMonthChooseDialog and reused on every later opening.
	 */
	private TimePickerView tpv;
	
	/**
	 * Written by the network callback just before -2 is posted, and read by the handler on the
	 * main thread.
	 */
	private MonthlyCommission monthlyCommission;
	
	/**
	 * Created while the activity is constructed on the main thread, so its callbacks run there.
	 * Background network callbacks post codes here instead of touching views directly. Any code
	 * other than -2 or -6 returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case -2:
				// 控件赋值
				sum.setText(String.valueOf(monthlyCommission.getSumCommission()));
				double lsum = monthlyCommission.getLastSumCommission();
				// Percent change against last month; a zero previous total divides by 1 instead.
				// Example: 150 now and 100 before gives (50/100)*100 = 50. A total of 30 with 0
				// before gives 3000.
				double csum = ((monthlyCommission.getSumCommission() - lsum)/((lsum == 0)?1:lsum))*100;
				// With the ".0" pattern, 50 shows as "+50.0%" and 0.5 shows as "+.5%" with no
				// leading zero. A negative change shows only a minus sign, with no number.
				compare.setText((csum < 0)?"-":("+" + new DecimalFormat(".0").format(csum) + "%"));
				
				// Empties the same list instance the adapter was built with, rather than replacing
				// it, so notifyDataSetChanged in -6 sees the new rows.
				list.removeAll(list);
				list.addAll(monthlyCommission.getList());
				
				// -6 is queued behind this message, so it runs after all the updates above.
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				// 结束下拉、上拉控件的刷新动画
				mPullRefreshView.onHeaderRefreshFinish();
				mPullRefreshView.onFooterLoadFinish();
				
				adapter.notifyDataSetChanged();
				break;		
			default :
				return false;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_month_list);
		init();
	}

	/**
	 * year and monthNumber must be read before frameworkInit, which displays them, and the list
	 * must exist before setListView hands it to the adapter.
	 */
	private void init() {		
		year = getIntent().getStringExtra("year");
		monthNumber = getIntent().getStringExtra("month");
		list = new ArrayList<SalesOrder>();
		frameworkInit();		
		getData();
	}

	private void frameworkInit() {
		addHeader();	
		setInfoLayout();
		setListView();
		
		month_text.setText(year + "年");
		month.setText(monthNumber + "月");
	}

	/**
	 * 获取数据
	 */
	private void getData(){
		SKApiManager.queryCommission(year, monthNumber, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				
				// Stays null unless status is 0 and the result parses. A RuntimeException during
				// parsing also leaves it null, and every null path ends in fail().
				MonthlyCommission result = null;
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					Short status = json.getShort("status");
					// A missing status counts as failure instead of being unboxed.
					if(status != null && status == 0){
						result = JSON.parseObject(json.getString("result"), MonthlyCommission.class);
					}
				} catch (RuntimeException e) {
					result = null;
				}
				if(result != null){
					// Assigned before -2 is posted so that the handler reads the new result.
					monthlyCommission = result;
					handler.sendEmptyMessage(-2);
				}else{				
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
	 * 请求失败操作
	 */
	private void fail(){
		// Called from the network thread, so it uses the main-thread dialog helper. The -6 message
		// stops any running refresh animation and redraws the unchanged list.
		showAlertDialogOnMain("数据加载失败。");
		//隐藏上拉、下拉刷新控件
		handler.sendEmptyMessage(-6);
	}
	
	private void setInfoLayout(){
		v(R.id.month_layout).setOnClickListener(this);
		
		TextView[] tvs1 = {month_text, sum_text, compare_text};
		for (TextView tv : tvs1) {
			TextUtil.setTextSize(tv, 26 * scale);
			tv.setPadding(0, (int) (20 * scale), 0, (int) (10 * scale));
		}
		
		TextView[] tvs2 = {month, sum, compare};
		for (TextView tv : tvs2) {
			TextUtil.setTextSize(tv, 30 * scale);
			tv.setPadding(0, 0, 0, (int) (20 * scale));
		}

		TextView detail_this_month = (TextView) v(R.id.detail_this_month_text);
		detail_this_month.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
		TextUtil.setTextSize(detail_this_month, 30 * scale);
	}
	
	/**
	 * ListView的设置
	 */
	private void setListView(){
		// Both pull gestures are switched off, so the list changes only through getData.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);
		adapter = new CommissionSettlementListViewAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setPadding((int) (20 * scale), 0, 0, 0);
	}
	
	/**
	 * 添加头部
	 */
	private void addHeader(){
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
				.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(-3928794);
		//居中标题
		TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
		title.setTextColor(Color.WHITE);
		title.setText(R.string.title_activity_commission_month_list);
		//返回按钮
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HEADER_LEFT_BTN_ID:
			setResult(RESULT_CANCELED);
			exit();
			break;
			
		case R.id.month_layout:
			showMonthChooseDialog();
			break;
		}
	}
	
	private void showMonthChooseDialog(){
		if(tpv == null){
			tpv = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
			tpv.setCyclic(false);
			tpv.setCancelable(true);
			//时间选择后回调
			tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				
				@Override
				public void onTimeSelect(Date date) {
					// The "MM" pattern gives two digits, so a January pick yields "01". Both
					// strings go straight to the header and to getData.
					year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
					monthNumber = new SimpleDateFormat("MM", Locale.getDefault()).format(date);
					month_text.setText(year + "年");
					month.setText(monthNumber + "月");
					
					getData();
				}
			});
		}
		
		// Each opening starts the picker at the current date, not at the month on screen.
		tpv.setTime(new Date());
		tpv.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with RESULT_CANCELED, the same as the header's back button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED);
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		//暂时没有加载更多。
		view.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Ends the animation at once without reloading anything.
		view.onHeaderRefreshFinish();
	}

}
