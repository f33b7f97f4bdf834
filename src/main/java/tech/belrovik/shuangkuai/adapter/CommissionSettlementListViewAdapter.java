/*
 * Shows sales orders as commission-settlement rows with a date, an order number and a commission
 * amount, and opens CommissionInformationActivity for the tapped order. getView inflates and sizes
 * a row only when no recycled view is given, keeping its children in a ViewHolder, then rebinds
 * the text and the order tag on every call. The click listener is attached only at inflation, so
 * it reads the order key from the order_id tag that each bind refreshes rather than capturing a
 * position. setList replaces the contents of the list the adapter holds by reference and refreshes
 * the view.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.commission.CommissionInformationActivity;
import tech.belrovik.tools.TextUtil;

public class CommissionSettlementListViewAdapter extends BaseAdapter {

	private List<SalesOrder> list;

	public CommissionSettlementListViewAdapter(Activity act,
			List<SalesOrder> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		this.getScale();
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
	public View getView(final int location, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {

			view = View.inflate(act,
					R.layout.layout_item_commission_settlement_listview, null);
			// Sizes are design values multiplied by scale; with a scale of 1.5 the vertical
			// padding is 30 px and the icon becomes 45 px square.
			view.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));

			vh = new ViewHolder();

			vh.to_icon = (ImageView) view.findViewById(R.id.to_icon);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.to_icon
					.getLayoutParams();
			rlp.width = (int) (30 * scale);
			rlp.height = (int) (30 * scale);
			rlp.leftMargin = (int) (20 * scale);
			rlp.rightMargin = (int) (20 * scale);
			vh.to_icon.setLayoutParams(rlp);

			vh.date = (TextView) view.findViewById(R.id.date);
			TextUtil.setTextSize(vh.date, 24 * scale);

			vh.order_id = (TextView) view.findViewById(R.id.order_id);
			TextUtil.setTextSize(vh.order_id, 30 * scale);

			vh.commission = (TextView) view.findViewById(R.id.commission);
			TextUtil.setTextSize(vh.commission, 30 * scale);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(act,
							CommissionInformationActivity.class);

					intent.putExtra("id",
							(String) view.findViewById(R.id.order_id).getTag());

					// The Intent carries the key under "id", read from the tag of the order_id
					// view inside the tapped row.
					sA(intent);
				}
			});

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		SalesOrder item = list.get(location);

		// Pay time is used when present, otherwise creation time; both are multiplied by 1000,
		// treating them as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms for the
		// formatter.
		if (item.getPayTime() == null) {
			vh.date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale
					.getDefault()).format(item.getCreateAt() * 1000L));
		} else {
			vh.date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale
					.getDefault()).format(item.getPayTime() * 1000L));
		}

		vh.order_id.setText("订单号:" + item.getSn());

		vh.commission.setText("￥" + item.getSumCommission());

		// The tag falls back to the order number when the id is null or empty, so the click
		// listener always has a key to send.
		if (TextUtils.isEmpty(item.getId())) {
			vh.order_id.setTag(item.getSn());
		} else {
			vh.order_id.setTag(item.getId());
		}

		return view;
	}

	public void setList(List<SalesOrder> temp) {
		// Empties and refills the list instance given to the constructor instead of swapping
		// references, then notifies so rows rebind.
		list.removeAll(list);
		list.addAll(temp);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView date, order_id, commission;
		ImageView to_icon;
	}
}
