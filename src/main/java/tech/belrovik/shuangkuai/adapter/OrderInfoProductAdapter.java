/*
 * Binds a list of OrderProduct items to the rows of an order detail list, one row per product.
 * getView inflates a row only when no recycled view is passed in. On inflation it sizes every
 * image, margin and text from scale and caches the found views in a ViewHolder stored as the
 * view's tag. Later calls reuse that holder and only rebind the image and texts. The hosting
 * activity decides the row layout: under OrderInfoForCenterActivity the contact area is hidden,
 * otherwise the contact button is sized and wired to this adapter's onClick.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.OrderProduct;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.OrderInfoForCenterActivity;
import tech.belrovik.tools.TextUtil;

/**
 * 会员中心->订单详情->自定义ListView Adapter
 * 
 */
public class OrderInfoProductAdapter extends BaseAdapter implements View.OnClickListener {

	private List<OrderProduct> list;

	public OrderInfoProductAdapter(Activity act,
			List<OrderProduct> list) {
		this.act = (BaseActivity) act;

		this.list = list;

		// getScale() is called here, before any row is built, because every size set in getView
		// multiplies scale.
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
		OrderProduct item = list.get(location);
		if (view == null) {
			view = View
					.inflate(act,
							R.layout.layout_item_order_info_listview,
							null);

			holder = new ViewHolder();

			holder.image = (ImageView) view
					.findViewById(R.id.image);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
					.findViewById(R.id.image_layout)
					.getLayoutParams();
			// Each size is multiplied by scale and truncated to int; for a scale of 1.5 the image
			// box is 240 by 240 with 15 px side margins.
			rlp.width = (int) (160 * scale);
			rlp.height = (int) (160 * scale);
			rlp.leftMargin = (int) (10 * scale);
			rlp.rightMargin = (int) (10 * scale);
			view.findViewById(R.id.image_layout)
					.setLayoutParams(rlp);

			holder.title = (TextView) view
					.findViewById(R.id.title);
			TextUtil.setTextSize(holder.title, 30 * scale);
			holder.title.setPadding(0, 0, (int) (10 * scale), 0);
			holder.currentPrice = (TextView) view
					.findViewById(R.id.current);
			TextUtil.setTextSize(holder.currentPrice, 34 * scale);
			holder.originalCost = (TextView) view
					.findViewById(R.id.original);
			TextUtil.setTextSize(holder.originalCost, 22 * scale);
			// ORs the strike-through flag into the existing paint flags, so the original price is
			// drawn crossed out without dropping flags already set.
			holder.originalCost.getPaint().setFlags(
					holder.originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.carriage = (TextView) view
					.findViewById(R.id.carriage);

			// These four label views share one text size and one padding, so they are styled
			// together in a loop.
			View tvs[] = {
					view.findViewById(R.id.carriage_text),
					view.findViewById(R.id.carriage),
					view.findViewById(R.id.count_text),
					view.findViewById(R.id.contact_text) };

			for (View tv : tvs) {
				TextUtil.setTextSize(tv, 24 * scale);
				tv.setPadding((int) (20 * scale), (int) (20 * scale),
						(int) (20 * scale), (int) (20 * scale));
			}

			holder.count = (TextView) view
					.findViewById(R.id.count);
			holder.count.setPadding((int) (10 * scale), 0,
					(int) (10 * scale), 0);
			TextUtil.setTextSize(holder.count, 30 * scale);

			// Checked once per inflated view. Since act is fixed for the adapter's life, every
			// recycled row was built through the same branch. The holder's contact field is filled
			// only in the else branch.
			if (OrderInfoForCenterActivity.class.isInstance(act)) {
				view.setPadding(0, (int) (10 * scale), 0, 0);
				view.findViewById(R.id.contact_gap)
						.setVisibility(View.GONE);
				view.findViewById(R.id.contact_layout)
						.setVisibility(View.GONE);
				view.findViewById(R.id.top_margin).setVisibility(
						View.GONE);
			} else {
				holder.contact = (ImageView) view
						.findViewById(R.id.contact_btn);
				rlp = (RelativeLayout.LayoutParams) holder.contact
						.getLayoutParams();
				rlp.width = (int) (50 * scale);
				rlp.height = (int) (50 * scale);
				rlp.rightMargin = (int) (20 * scale);
				holder.contact.setLayoutParams(rlp);
				holder.contact
						.setOnClickListener(OrderInfoProductAdapter.this);
			}

			view.setTag(holder);
		} else {
			// A recycled view already carries its sizes and visibility from inflation, so only the
			// data binding below runs again.
			holder = (ViewHolder) view.getTag();
		}

		// The failure and empty-URI placeholders are set before each build, so a missing or
		// failing image path shows none_image_background.
		builder.showImageOnFail(R.drawable.none_image_background);
		builder.showImageForEmptyUri(R.drawable.none_image_background);
		ImageLoader.getInstance().displayImage(item.getImagePath(), holder.image, builder.build());

		holder.title.setText(item.getProductName());
		// Prices are concatenated exactly as the model returns them, with no number formatting;
		// the original price gets the "原价:￥" prefix.
		holder.currentPrice.setText("￥" + item.getFinalPrice());
		holder.originalCost.setText("原价:￥" + item.getPrice());
		holder.carriage.setText("￥" + item.getShippingFee());
		holder.count.setText(String.valueOf(item.getAmount()));

		return view;
	}

	// OnClick接口实现
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contact_btn:
			break;
		}
	}

	/**
	 * Cached child views of one row; contact stays null for rows built under
	 * OrderInfoForCenterActivity.
	 */
	public class ViewHolder {
		ImageView image;
		TextView title;
		TextView currentPrice;
		TextView originalCost;
		TextView carriage;
		TextView count;
		ImageView contact;
	}
}
