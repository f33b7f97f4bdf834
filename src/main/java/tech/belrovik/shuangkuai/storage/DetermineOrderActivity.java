/*
 * Shows an order-confirmation screen. The receiver's name, phone and address and a list of cart
 * items arrive as extras on the launching Intent, and the items are shown through
 * DetermineOrderAdapter. A price line shows the total of the selected items, recomputed by getSum
 * whenever the adapter reports a change. Pressing pay sends the selected product ids and the
 * address through SKApiManager.settleOrder, then opens PaymentMethodActivity with request code
 * PAY_REQ, whose outcome onActivityResult reports. Tapping the consignee block passes the list to
 * ReceivingAddressActivity and closes this screen.
 */
package tech.belrovik.shuangkuai.storage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.DetermineOrderAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Cart;
import tech.belrovik.shuangkuai.api.model.OrderMaster;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class DetermineOrderActivity extends BaseActivity {
	/* 请求码 */
	public static final int PAY_REQ = 0x2C;
	/**
	 * Bound by DetermineOrderActivity$$ViewBinder, which assigns these fields directly, so they
	 * must not be made private.
	 */
	@Bind(R.id.pay_btn)
	Button pay_btn;
	@Bind(R.id.sum)
	TextView sum;
	@Bind(R.id.location_icon)
	ImageView location_icon;

	@Bind(R.id.more_icon)
	ImageView more_icon;

	@Bind(R.id.consignee)
	TextView consignee;
	@Bind(R.id.location)
	TextView location;
	@Bind(R.id.phoneNumber)
	TextView phoneNumber;
	/**
	 * Cart items from the "list" extra; the adapter is given this list, and getSum and settleOrder
	 * read its selection flags.
	 */
	private ArrayList<Cart> list = new ArrayList<Cart>();
	private DetermineOrderAdapter adapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView mListView;
	/**
	 * Last total computed by getSum, formatted by setSum.
	 */
	private double sum$;
	private String name,phone,address;
	/**
	 * Order returned by the server after settling; its serial number is handed to the payment
	 * screen.
	 */
	private OrderMaster orderMaster;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_determine_order);
		this.init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// A missing extra leaves the field null, and the header then shows "收货人:null".
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("address");
		// The list is filled before frameworkInit, so the adapter starts with the passed items;
		// without the extra the list stays empty and the total stays 0.
		this.list.clear();
		List<Cart> temp = (List<Cart>) getIntent().getSerializableExtra("list");
		if (temp != null)
			this.list.addAll(temp);
		this.frameworkInit();
		this.consignee.setText("收货人:" + this.name);
		this.location.setText(this.address);
		this.phoneNumber.setText(this.phone);
		// Runs after frameworkInit because it writes to the price line that setBottom has just
		// laid out.
		this.getSum();
	}

	private void frameworkInit() {
		this.addHeader();
		this.setConsigneeInfoLayout();
		this.setBottom();
		this.setListView();
	}

	public void setSum() {
		// "##0.00" always prints two decimals and no grouping, e.g. 1234.5 becomes "￥1234.50".
		this.sum.setText(TextUtil.getHtmlText(new String[] { "合计:", "#000000" }, new String[] { "￥" + new DecimalFormat("##0.00").format(sum$), "#c40d26" }));
	}

	private void setListView() {
		this.mAbPullToRefreshView = (AbPullToRefreshView) V(R.id.mPullRefreshView);
		this.mListView = (ListView) V(R.id.mListView);
		this.mAbPullToRefreshView.setPullRefreshEnable(false);
		this.mAbPullToRefreshView.setLoadMoreEnable(false);
		adapter = new DetermineOrderAdapter(this, list);
		this.adapter.setOnDataSetChangeListener(new DetermineOrderAdapter.OnDataSetChangeListener() {
			@Override
			public void onDataSetChange() {
				getSum();
			}
		});
		this.mListView.setAdapter(this.adapter);
	}

	/**
	 * Adds amount × (shipping fee + final price) for selected items only, so shipping counts once
	 * per unit. Example: amount 3, fee 5, price 20 gives 75. The amount is truncated by intValue.
	 */
	public synchronized void getSum() {
		double sum = 0;
		for (Cart item : list) {
			if (item.isSelect()) {
				sum += item.getAmount().intValue() * (item.getShippingFee() + item.getProductFinalPrice());
			}
		}
		this.sum$ = sum;
		this.setSum();
	}

	private void setBottom() {
		// All sizes are multiplied by scale, so the layout grows or shrinks with the screen.
		TextUtil.setTextSize(sum, scale * 24f);
		RelativeLayout.LayoutParams rlp;
		rlp = (RelativeLayout.LayoutParams) this.pay_btn.getLayoutParams();
		rlp.height = (int) (scale * 90f);
		rlp.width = (int) (scale * 190f);
		rlp.leftMargin = (int) (scale * 20f);
		this.pay_btn.setLayoutParams(rlp);
		TextUtil.setTextSize(pay_btn, scale * 30f);
		this.pay_btn.setText(Html.fromHtml(TextUtil.changeText(pay_btn.getText().toString())));
		this.pay_btn.setOnClickListener(this);
		// Shows the label before any total exists; sum$ is still 0 here, so it reads ￥0.00 until
		// init calls getSum.
		this.setSum();
	}

	private void setConsigneeInfoLayout() {
		this.v(R.id.consignee_layout).setOnClickListener(this);
		// Equal top and bottom padding of 20 units around the consignee block.
		this.V(R.id.consignee_layout).setPadding(0, (int) ( scale * 20f), 0, (int) (scale * 20f));
		RelativeLayout.LayoutParams rlp;
		rlp = (RelativeLayout.LayoutParams) this.location_icon.getLayoutParams();
		rlp.height = (int) (scale * 44f);
		rlp.width = (int) (scale * 44f);
		rlp.leftMargin = (int) (scale * 10f);
		rlp.rightMargin = (int) (scale * 10f);
		this.location_icon.setLayoutParams(rlp);
		rlp = (RelativeLayout.LayoutParams) this.more_icon.getLayoutParams();
		rlp.height = (int) (scale * 30f);
		rlp.width = (int) (scale * 30f);
		rlp.leftMargin = (int) (scale * 10f);
		rlp.rightMargin = (int) (scale * 10f);
		this.more_icon.setLayoutParams(rlp);
		TextView tvs[] = new TextView[] { this.consignee, this.location, this.phoneNumber };
		for (TextView textView : tvs)
			TextUtil.setTextSize(textView, scale * 26f);
		this.consignee.setPadding(0, 0, 0, (int) (scale * 20f));
	}

	private void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
		// The same red as the total price text in setSum.
		V(R.id.header).setBackgroundColor(0xFFC40D26);
		TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
		title.setTextColor(0xFFFFFFFF);
		title.setText(R.string.title_activity_determine_order);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only PAY_REQ is handled. A cancel reports failure only when an Intent came back, so a
		// cancel without data shows nothing.
		switch (requestCode) {

			case PAY_REQ:
				switch (resultCode) {
					case RESULT_OK:
						showAlertDialogOnMain("支付成功");
						break;

					case RESULT_CANCELED:
						if (data != null) this.showAlertDialogOnMain("支付失败");
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
			case R.id.HEADER_LEFT_BTN_ID:
				// The back arrow and the hardware back key both report RESULT_CANCELED to the
				// caller before leaving.
				this.setResult(RESULT_CANCELED);
				exit();
				break;
			case R.id.consignee_layout:
				Intent intent = new Intent(this, ReceivingAddressActivity.class);
				// The whole list, selected or not, goes along with the intent, and this screen
				// exits right after starting the next one.
				intent.putExtra("list", list);
				sAR(intent, RESULT_CANCELED);
				exit();
				break;
			case R.id.pay_btn:
				settleOrder();
				break;
		}
	}

	private void settleOrder() {
		// Collects the product ids of selected items; if none are selected, no request is sent.
		ArrayList<String> temp = new ArrayList<String>();
		for(Cart item :list){
			if(item.isSelect())
				temp.add(item.getProductId());
		}
		if(temp.size()<1) return;
		// The two null arguments are passed as they are.
		SKApiManager.settleOrder(name,phone,address,null,null,temp,new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure and every failed response path below show the same fixed alert
				// through debug, whatever text is passed to it.
				e.printStackTrace();
				debug(e.getMessage());
			}

			private void debug(String str) {
				showAlertDialogOnMain("发起交易失败。");
			}

			private void fail() {
				showAlertDialogOnMain("结算失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {

					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					// Status 0 means success. A missing status unboxes null and throws, which the
					// catch below turns into the same alert.
					if (json.getShort("status") == 0) {
						orderMaster = JSON.parseObject(json.getString("result"), OrderMaster.class);
						if(orderMaster==null) debug(json.toJSONString());
						else{
							// The serial number is sent as a string, and the payment activity's
							// result comes back to onActivityResult under PAY_REQ.
							Intent intent = new Intent(DetermineOrderActivity.this, PaymentMethodActivity.class);
							intent.putExtra("sn",String.valueOf(orderMaster.getMasterOrderSn()));
							sAR(intent, PAY_REQ);
						}
					} else {
						debug(json.toJSONString());
					}

				} catch (Exception e) {
					e.printStackTrace();
					debug(e.getMessage());
				}

			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED and exits, yet still passes the event on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.setResult(RESULT_CANCELED);
			exit();

		}
		return super.onKeyDown(keyCode, event);
	}

}
