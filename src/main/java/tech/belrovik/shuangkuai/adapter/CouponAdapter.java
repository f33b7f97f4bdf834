/*
 * Shows coupons as rows with a company image, a title, a validity range and a type-dependent
 * badge. A row is inflated and sized only when no recycled view is given, its views held in a
 * ViewHolder, and every getView call rebinds the image, texts and badge from the Coupon at that
 * position. The coupon's type picks the badge background, the type label and what the number field
 * shows.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Coupon;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class CouponAdapter extends BaseAdapter {

	private List<Coupon> list;

	public CouponAdapter(Activity act, List<Coupon> list) {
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
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {

			view = View.inflate(act, R.layout.layout_item_coupon, null);

			// One scaled spacing value serves as the image's left, right and top margins; at a
			// scale of 1.5 it is 30 px.
			int p = (int) (20 * scale);

			vh = new ViewHolder();

			vh.image = (ImageView) view.findViewById(R.id.image);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image
					.getLayoutParams();
			rlp.height = (int) (100 * scale);
			rlp.width = (int) (100 * scale);
			rlp.rightMargin = p;
			rlp.leftMargin = p;
			rlp.topMargin = p;
			vh.image.setLayoutParams(rlp);

			vh.name = (TextView) view.findViewById(R.id.name);
			TextUtil.setTextSize(vh.name, 26 * scale);
			// The company name is hidden here, though its text is still set on each bind.
			vh.name.setVisibility(View.GONE);

			vh.title = (TextView) view.findViewById(R.id.title);
			TextUtil.setTextSize(vh.title, 26 * scale);

			vh.date = (TextView) view.findViewById(R.id.date);
			TextUtil.setTextSize(vh.date, 26 * scale);

			vh.number = (TextView) view.findViewById(R.id.number);
			TextUtil.setTextSize(vh.number, 40 * scale);

			vh.type = (TextView) view.findViewById(R.id.type);
			TextUtil.setTextSize(vh.type, 26 * scale);

			vh.layout = view.findViewById(R.id.layout);
			RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) vh.layout
					.getLayoutParams();
			// The badge area has a fixed scaled size, 160 by 165 px at a scale of 1, whatever its
			// content.
			rlp1.height = (int) (165 * scale);
			rlp1.width = (int) (160 * scale);
			vh.layout.setLayoutParams(rlp1);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		Coupon item = list.get(location);

		builder.showImageForEmptyUri(R.drawable.image_default);
		builder.showImageOnFail(R.drawable.image_default);
		builder.showImageOnLoading(R.drawable.image_default);

		ImageLoader.getInstance().displayImage(item.getCompanyImage(),
				vh.image, builder.build());

		vh.name.setText(item.getCompanyName());
		vh.title.setText(item.getName());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
				Locale.getDefault());

		// Start and end times are seconds multiplied by 1000, formatted as yyyy.MM.dd and joined
		// with a dash into one range.
		vh.date.setText(sdf.format(item.getStartTime() * 1000L) + "-"
				+ sdf.format(item.getEndTime() * 1000L));

		// Type 0 shows the money amount with a yuan sign, type 1 the deposit rate with a discount
		// suffix, and type 2 hides the number; other type values change nothing, so a reused row
		// keeps the badge it last showed.
		switch (item.getType()) {
		case 0:
			vh.layout.setBackgroundResource(R.drawable.coupon_type_0_background);
			vh.type.setText("代金券");
			vh.number.setText("￥" + item.getMoney());
			// Visibility is set in each branch because a recycled row may come from a type 2
			// coupon, which hid the number.
			vh.number.setVisibility(View.VISIBLE);
			break;
		case 1:
			vh.layout.setBackgroundResource(R.drawable.coupon_type_1_background);
			vh.type.setText("折扣券");
			vh.number.setText(item.getDepositRate() + "折");
			vh.number.setVisibility(View.VISIBLE);
			break;
		case 2:
			vh.layout.setBackgroundResource(R.drawable.coupon_type_2_background);
			vh.type.setText("兑换券");
			vh.number.setText("");
			vh.number.setVisibility(View.GONE);
			break;
		}

		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView name, title, date, number, type;
		View layout;
	}
}
