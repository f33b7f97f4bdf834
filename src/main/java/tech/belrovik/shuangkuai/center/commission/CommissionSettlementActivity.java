/*
 * Shows the user's commission summary above a paged list of sales orders, which can be refreshed
 * or extended by pulling. onCreate builds the header, the text sizes and the list, then starts two
 * OkHttp requests: one for the summary and one for the first page. Their callbacks parse the JSON
 * reply off the main thread and only post messages to handler, which fills the text views, merges
 * rows into list and ends the pull animations. page and mode are shared by the pull listeners, the
 * network callbacks and the handler, and describe the request in flight.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CommissionSettlementListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.CommissionSettlement;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class CommissionSettlementActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	@Bind(R.id.mPullRefreshView) AbPullToRefreshView mPullRefreshView;
	@Bind(R.id.mListView) ListView mListView;
	@Bind(R.id.commission_this_month) TextView commission_this_month;
	@Bind(R.id.commission_last_month) TextView commission_last_month;
	@Bind(R.id.sale_this_month) TextView sale_this_month;
	@Bind(R.id.audit_this_month) TextView audit_this_month;
	@Bind(R.id.issue_this_month) TextView issue_this_month;
	private BaseAdapter adapter;
	private static final int DEFAULT_SIZE = 20;
	private static final int GET_DATA_SIZE = DEFAULT_SIZE;
	/**
	 * Page numbers start at 1; onHeaderRefresh resets the number to 1 and onFooterLoad advances it
	 * before the request is sent.
	 */
	private int page = 1;
	// -2: settlement summary loaded, -1: a page of orders loaded, -6: finish refresh/load
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler is created while the activity is constructed on the main thread, so
			// these cases run on the thread where views may be changed.
			switch (msg.what) {
			case -2:
				setBaseInfo();
				break;
			case -1:
				List<SalesOrder> tmp = (List<SalesOrder>) msg.obj;
				// A null or empty page leaves list untouched, so a refresh that returns nothing
				// keeps the old rows on screen; -6 is still sent so the spinners stop.
				if (tmp != null && tmp.size() > 0) {
					switch (mode) {
					case 0:
						list.addAll(tmp);
						break;
					case 1:
						// Removing the list from itself empties it before the fresh page 1 rows
						// are added.
						list.removeAll(list);
						list.addAll(tmp);
						break;
					}
				}
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				mPullRefreshView.onHeaderRefreshFinish();
				mPullRefreshView.onFooterLoadFinish();
				adapter.notifyDataSetChanged();
				break;
			default:
				return false;
			}
			return true;
		}
	});
	/**
	 * 0 means append the next page (footer load) and 1 means replace with page 1 (header refresh).
	 * It starts at 0, so the first load from init appends to the empty list.
	 */
	private int mode;
	private List<SalesOrder> list = new ArrayList<SalesOrder>();
	private CommissionSettlement commission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_settlement);
		init();
	}

	private void init(){
		frameworkInit();
		getSettlement();
		getData(GET_DATA_SIZE);
	}
	
	private void getSettlement(){
		SKApiManager.queryCommission(new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					// This runs on the OkHttp thread: only the parsed result is stored here, and
					// the views are filled later by the -2 case of the handler. Any parse error or
					// missing field falls into the catch and shows the same alert.
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if(json.getShort("status") == 0){
						commission = JSON.parseObject(json.getString("result"), CommissionSettlement.class);
						handler.sendEmptyMessage(-2);
					} else {
						showAlertDialogOnMain("数据获取失败。");
					}
				}catch(Exception e){
					showAlertDialogOnMain("数据获取失败。");
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				showAlertDialogOnMain("数据获取失败。");
			}
		});
	}
	
	private void getData(int size){
		SKApiManager.queryLastCommission(page, size, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if(json.getShort("status") == 0){
						// The rows sit two levels deep: the page field holds a JSON string whose
						// result field is the order array. This local list shadows the field,
						// which is only changed on the main thread.
						List<SalesOrder> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), SalesOrder.class);
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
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
	
	private void setBaseInfo(){
		// Each amount is shown with a currency sign prefix followed by the getter's value as
		// returned, with no formatting or rounding.
		commission_this_month.setText("￥" + commission.getSumCommission());
		commission_last_month.setText("￥" + commission.getLastSumCommission());
		sale_this_month.setText("￥" + commission.getSumPrice());
		audit_this_month.setText("￥" + commission.getSumApplMoney0());
		issue_this_month.setText("￥" + commission.getSumApplMoney1());
	}
	
	private void fail(){
		// Undo the page++ of a failed footer load so the next pull asks for the same page again; a
		// failed refresh or first load stays on page 1. Sending -6 ends whichever pull animation
		// started the request.
		if (mode == 0 && page > 1) {
			page--;
		}
		showAlertDialogOnMain("数据加载失败。");
		handler.sendEmptyMessage(-6);
	}
	
	private void frameworkInit(){
		addHeader();
		setInfoLayout();
		setListView();
	}
	
	@SuppressWarnings("deprecation")
	private void setListView(){
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		adapter = new CommissionSettlementListViewAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setPadding((int)(scale * 20), 0, 0, 0);
	}
	
	private void setInfoLayout(){
		// p is the shared 20-unit spacing. The cast truncates, so a scale of 1.33 gives 26, not
		// 27.
		int p = (int)(scale * 20);
		V(R.id.layout3).setPadding(p, 0, 0, 0);
		int[] ids = new int[]{R.id.recent_income, R.id.commission_this_month_text, R.id.commission_this_month, R.id.commission_last_month_text, R.id.commission_last_month};
		for(int id : ids){
			TextView tv = (TextView) v(id);
			TextUtil.setTextSize(tv, scale * 26);
			tv.setPadding(0, p, p, p);
			if(id == R.id.recent_income){
				// recent_income overrides the padding just set, which moves its gap from the right
				// side to the left.
				tv.setPadding(p, p, 0, p);
			}
		}
		int[] ids1 = new int[]{R.id.sale_this_month_text, R.id.audit_this_month_text, R.id.issue_this_month_text};
		for(int id : ids1){
			TextView tv = (TextView) v(id);
			TextUtil.setTextSize(tv, scale * 22);
			tv.setPadding(0, p, 0, (int)(scale * 5));
		}
		int[] ids2 = new int[]{R.id.sale_this_month, R.id.audit_this_month, R.id.issue_this_month};
		for(int id : ids2){
			TextView tv = (TextView) v(id);
			TextUtil.setTextSize(tv, scale * 26);
			tv.setPadding(0, 0, 0, p);
		}
	}
	
	private void addHeader(){
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(0xffc40d26);
		TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(0xffffffff);
		title.setText(R.string.title_activity_commission_settlement);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
		right.setText(R.string.commission_record);
		right.setOnClickListener(this);
		// rlp is an inherited field. It is replaced here with parameters that centre the right
		// button vertically in the header.
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		right.setLayoutParams(rlp);
		right.setPadding(0, 0, (int)(scale * 20), 0);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.HEADER_LEFT_BTN_ID:
			// Result code 0 is set before leaving, both here and on the back key.
			setResult(0);
			exit();
			break;
		case R.id.HEADER_RIGHT_BTN_ID:
			intent = new Intent(this, CommissionRecordActivity.class);
			break;
		}
		if(intent != null){
			sAR(intent, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(0);
			exit();
		}
		// The back key still reaches the superclass after exit is called.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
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
