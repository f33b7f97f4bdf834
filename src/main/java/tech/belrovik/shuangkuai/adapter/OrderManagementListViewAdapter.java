/*
 * Shows the member's sales orders as rows, each with order number, creation date, totals,
 * commission, buyer name, a status button and a nested ListView of the order's products fed by a
 * ChildAdapter. getView builds a row once and caches its views in a ViewHolder. On every call it
 * rebinds the data and rewrites three links back to a position: the row's id is its location, the
 * nested list's tag is the row view, and the status button's tag is the location. onClick reads
 * these to pick the order and starts the payment, order state or order detail activity through sA.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.OrderProduct;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.OrderInfoForCenterActivity;
import tech.belrovik.shuangkuai.center.OrderStateActivity;
import tech.belrovik.shuangkuai.storage.PaymentMethodActivity;
import tech.belrovik.tools.TextUtil;

/**
 * 会员中心->订单管理->自定义ListView Adapter
 * 
 */
public class OrderManagementListViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<SalesOrder> list;

	public OrderManagementListViewAdapter(Activity act, List<SalesOrder> list) {
		this.act = (BaseActivity) act;

		this.list = list;
		getScale();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = View.inflate(act,
					R.layout.layout_item_order_management_listview, null);
			holder = new ViewHolder();

			holder.layout = (LinearLayout) view.findViewById(R.id.layout);
			holder.layout.setPadding((int) (20 * scale), 0, (int) (20 * scale),
					0);

			holder.order_id = (TextView) view.findViewById(R.id.order_id);
			holder.order_create_date = (TextView) view
					.findViewById(R.id.order_create_date);
			holder.count_sum = (TextView) view.findViewById(R.id.count_sum);
			holder.commision = (TextView) view.findViewById(R.id.commision);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.state = (Button) view.findViewById(R.id.state);
			// The button's clicks go to this adapter's onClick, which tells them apart by the
			// R.id.state id.
			holder.state.setOnClickListener(this);

			TextView tvs[] = { holder.order_id, holder.order_create_date,
					holder.count_sum, holder.commision, holder.name,
					holder.state };

			// All six views get the same scaled text size. Every one except the status button also
			// gets vertical padding; the button keeps the fixed box set just below (120 by 40 at a
			// scale of 1).
			for (TextView tv : tvs) {
				TextUtil.setTextSize(tv, 20 * scale);
				if (R.id.state != tv.getId())
					tv.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
			}

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.state
					.getLayoutParams();
			rlp.width = (int) (120 * scale);
			rlp.height = (int) (40 * scale);
			holder.state.setLayoutParams(rlp);

			holder.list = (ListView) view.findViewById(R.id.list);
			holder.childAdapter = new ChildAdapter();
			holder.list.setAdapter(holder.childAdapter);
			// A tap on a product row climbs to its parent, the nested ListView, whose tag is the
			// order row view. Passing that row to onClick opens the order detail, because the
			// row's id is its position and lands in onClick's default case.
			holder.list
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// 子列表的tag为所在的订单行
							OrderManagementListViewAdapter.this.onClick((View) ((View) view
									.getParent()).getTag());
						}
					});

			view.setTag(holder);

			// A tap elsewhere on the row reaches onClick with the row view itself, so it opens the
			// same order detail.
			view.setOnClickListener(this);
		} else
			holder = (ViewHolder) view.getTag();

		SalesOrder order = list.get(location);
		holder.order_id.setText("订单号:" + order.getSn());
		System.out.println(order.toString());
		// createAt is in seconds and is multiplied by 1000L into milliseconds before formatting;
		// for example, 86400 becomes 86400000 ms. A null value shows "订单异常" instead of a date.
		holder.order_create_date.setText(order.getCreateAt() == null ? "订单异常"
				: new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
						.format(order.getCreateAt() * 1000L));
		// Each String array pairs a piece of text with a colour code. The count and the total
		// price use #c40d26, and the words around them use #000.
		holder.count_sum.setText(TextUtil.getHtmlText(new String[] { "共", "#000" },
				new String[] { String.valueOf(order.getSumAmount()), "#c40d26" },
				new String[] { "件商品&nbsp;&nbsp;", "#000" }, new String[] { "合计:",
						"#000" }, new String[] {
						"￥" + String.valueOf(order.getSumPrice()), "#c40d26" },
				new String[] {
						"(运费:￥" + String.valueOf(order.getShippingFee()) + ")",
						"#000" }));
		holder.commision.setText(TextUtil.getHtmlText(new String[] { "佣金:",
				"#000" }, new String[] {
				String.valueOf("￥" + order.getSumCommission()), "#c40d26" }));
		holder.name.setText("收货人:" + order.getBuyerName());
		// setList copies this order's products into the child adapter's own list. The nested
		// ListView therefore redraws with the right items even when the row was recycled from
		// another order.
		holder.childAdapter.setList(order.getProducts());

		// Status 0 offers payment again, status 4 hides the button, and any other status shows the
		// order-state button. onClick applies the same three cases, so the two blocks must change
		// together.
		if(order.getStatus() == 0){
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(R.string.pay_again);
		}else if(order.getStatus() == 4){
			holder.state.setVisibility(View.GONE);
		}else{
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(R.string.get_order_state);
		}
		
		// These are rewritten on every bind because a recycled row may still carry another order's
		// position. The row id must equal location for onClick's default branch to index list
		// correctly.
		view.setId(location);
		holder.list.setTag(view);
		holder.state.setTag(location);

		return view;
	}

	private View getChildView(OrderProduct mer) {
		View view = View.inflate(act,
				R.layout.layout_item_order_management_merchandise_list, null);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
				.findViewById(R.id.image_layout).getLayoutParams();
		rlp.width = (int) (160 * scale);
		rlp.height = (int) (160 * scale);
		rlp.rightMargin = (int) (10 * scale);
		rlp.topMargin = (int) (10 * scale);
		view.findViewById(R.id.image_layout).setLayoutParams(rlp);

		ImageView icon = (ImageView) view.findViewById(R.id.to_icon);
		rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		rlp.width = (int) (30 * scale);
		rlp.height = (int) (30 * scale);
		icon.setLayoutParams(rlp);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextUtil.setTextSize(title, 30 * scale);

		TextView currentPrice = (TextView) view.findViewById(R.id.current);
		TextUtil.setTextSize(currentPrice, 30 * scale);

		TextView originalCost = (TextView) view.findViewById(R.id.original);
		TextUtil.setTextSize(originalCost, 22 * scale);
		originalCost.getPaint().setFlags(originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		builder.showImageForEmptyUri(R.drawable.none_image_background);
		builder.showImageOnFail(R.drawable.none_image_background);
		builder.showImageOnLoading(R.drawable.progress_circular);
		ImageLoader.getInstance().displayImage(mer.getImagePath(), image, builder.build());
		title.setText(mer.getProductName());

		currentPrice.setText("￥" + mer.getFinalPrice());
		originalCost.setText("原价:￥" + mer.getPrice());

		return view;
	}

	private class ViewHolder {
		LinearLayout layout;

		TextView order_id;

		TextView order_create_date;

		TextView count_sum;

		TextView commision;

		TextView name;

		Button state;

		ListView list;

		ChildAdapter childAdapter;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.state:
			// The tag holds the row position set in getView. Status 0 goes to
			// PaymentMethodActivity with the order sn. Status 4 leaves intent null, so nothing
			// starts. Any other status passes sn, the com code, the pay time and the shipping code
			// to OrderStateActivity.
			SalesOrder order = list.get((Integer) view.getTag());
			if(order.getStatus() == 0){
				intent = new Intent(act, PaymentMethodActivity.class);
				intent.putExtra("sn", order.getSn());
			}else if(order.getStatus() != 4){
				intent = new Intent(act, OrderStateActivity.class);
				intent.putExtra("sn", order.getSn());
				intent.putExtra("com", order.getComCode());
				intent.putExtra("date", order.getPayTime());
				intent.putExtra("id", order.getShippingCode());
			}
			break;
		default:
			// 订单行的id为其在列表中的位置
			intent = new Intent(act, OrderInfoForCenterActivity.class);
			// The row view's id is its position in list, so list.get(view.getId()) is the tapped
			// order; for example, the third row has id 2 and opens the sn of list.get(2).
			intent.putExtra("id", list.get(view.getId()).getSn());
			break;
		}
		// intent stays null for status 4, and this check keeps sA from being called in that case.
		if (intent != null) {
			sA(intent);
		}
	}

	/**
	 * Backs each row's nested product list. It keeps its own copy of the products and builds a
	 * fresh view on every getView call.
	 */
	private class ChildAdapter extends BaseAdapter {

		private List<OrderProduct> list = new ArrayList<OrderProduct>();

		public void setList(List<OrderProduct> list) {

			// ChildAdapter inherits its own act field from BaseAdapter. It therefore copies the
			// outer adapter's activity and calls getScale before any of its views are inflated.
			act = OrderManagementListViewAdapter.this.act;

			getScale();

			this.list.clear();

			// A null product list leaves the copy empty, so getCount returns 0 instead of failing.
			if (list != null)
				this.list.addAll(list);

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int location) {
			return list.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View view, ViewGroup parent) {
			// The recycled view argument is ignored; a new product row is inflated and sized on
			// each call.
			View v = View.inflate(act,
					R.layout.layout_item_order_management_merchandise_list,
					null);

			ImageView image = (ImageView) v.findViewById(R.id.image);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
					.findViewById(R.id.image_layout).getLayoutParams();
			rlp.width = (int) (160 * scale);
			rlp.height = (int) (160 * scale);
			rlp.rightMargin = (int) (10 * scale);
			rlp.topMargin = (int) (10 * scale);
			v.findViewById(R.id.image_layout).setLayoutParams(rlp);

			ImageView icon = (ImageView) v.findViewById(R.id.to_icon);
			rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			rlp.width = (int) (30 * scale);
			rlp.height = (int) (30 * scale);
			icon.setLayoutParams(rlp);

			TextView title = (TextView) v.findViewById(R.id.title);
			TextUtil.setTextSize(title, 30 * scale);

			TextView currentPrice = (TextView) v.findViewById(R.id.current);
			TextUtil.setTextSize(currentPrice, 30 * scale);

			TextView originalCost = (TextView) v.findViewById(R.id.original);
			TextUtil.setTextSize(originalCost, 22 * scale);
			originalCost.getPaint().setFlags(originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			OrderProduct mer = list.get(location);

			// The empty-URI, failure and loading placeholders are set before build, so each image
			// shows progress_circular while it loads.
			builder.showImageForEmptyUri(R.drawable.none_image_background);
			builder.showImageOnFail(R.drawable.none_image_background);
			builder.showImageOnLoading(R.drawable.progress_circular);
			ImageLoader.getInstance().displayImage(mer.getImagePath(), image, builder.build());
			title.setText(mer.getProductName());
			currentPrice.setText("￥" + mer.getFinalPrice());
			originalCost.setText("原价:￥" + mer.getPrice());

			return v;
		}
	}
}
