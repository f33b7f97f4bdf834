/*
 * Lists payment methods, each row showing the entity's image resource and name beside a trailing
 * arrow icon. getView inflates and sizes a new row on every call and ignores the recycled view.
 * getItemId returns the entity's own id rather than its position.
 */
package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.entities.PaymentMethodEntity;
import tech.belrovik.tools.TextUtil;

@SuppressLint("ViewHolder")
public class PaymentMethodAdapter extends BaseAdapter {

	private List<PaymentMethodEntity> list;

	public PaymentMethodAdapter(Activity act,
			List<PaymentMethodEntity> list) {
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
		// Uses the PaymentMethodEntity id, so item click listeners receive that id as their id
		// argument instead of the row index.
		return list.get(location).getId();
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		View v = View.inflate(act,
				R.layout.layout_item_payment_method_listview, null);

		ImageView image = (ImageView) v.findViewById(R.id.image);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image
				.getLayoutParams();
		// Casting truncates; with a scale of 0.75 the image is 52 high (70 × 0.75 = 52.5) and 58
		// wide (78 × 0.75 = 58.5), and m is 15.
		rlp.height = (int) (70 * scale);
		rlp.width = (int) (78 * scale);
		int m = (int) (20 * scale);
		rlp.setMargins(m, m, m, m);
		image.setLayoutParams(rlp);

		TextView text = (TextView) v.findViewById(R.id.text);
		TextUtil.setTextSize(text, 30 * scale);

		ImageView to = (ImageView) v.findViewById(R.id.to);
		rlp = (RelativeLayout.LayoutParams) to.getLayoutParams();
		rlp.height = (int) (30 * scale);
		rlp.width = (int) (30 * scale);
		// The arrow reuses m as its right margin, so its edge gap matches the image's margins.
		rlp.rightMargin = m;
		to.setLayoutParams(rlp);

		PaymentMethodEntity me = list.get(location);
		image.setImageResource(me.getImage());
		text.setText(me.getName());

		return v;
	}
}
