/*
 * Renders bank cards as rounded green tiles showing the bank name and a masked card number. A row
 * view is inflated once, its padding, icon, text sizes and gap height are multiplied by the shared
 * scale factor, and it is cached in a ViewHolder. Every bind then fills the texts, toggles the gap
 * above the row and assigns a new rounded background.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.BankCard;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.BankCardUtil;
import tech.belrovik.tools.RoundRectDradable;
import tech.belrovik.tools.TextUtil;

/**
 * 银行卡Item Adapter
 *
 */
public class BankCardAdapter extends BaseAdapter {
	private List<BankCard> list;
	public BankCardAdapter(Activity act, List<BankCard> list) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh;
		if(view == null){
			view = View.inflate(act, R.layout.layout_item_bank_card, null);
			vh = new ViewHolder();
			vh.layout = view.findViewById(R.id.layout);
			vh.layout.setPadding((int) (scale * 20), (int) (scale * 35),
					(int) (scale * 20), (int) (scale * 35));
			vh.image = (ImageView) view.findViewById(R.id.image);
			// The bank icon is a fixed 45 by 45 design-unit square, e.g. 67 by 67 pixels at scale
			// 1.5 since the cast truncates 67.5.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (45 * scale), (int) (45 * scale));
			vh.image.setLayoutParams(lp);

			vh.text1 = (TextView) view.findViewById(R.id.text1);
			TextUtil.setTextSize(vh.text1, scale * 30);
			vh.text1.setPadding((int) (10 * scale), 0, 0, 0);
			vh.text2 = (TextView) view.findViewById(R.id.text2);
			TextUtil.setTextSize(vh.text2, scale * 24);
			vh.text2.setPadding(0, (int)(scale * 24), 0, 0);
			vh.gap =  view.findViewById(R.id.gap);
			// Keeps the gap's LinearLayout params from the inflated layout and only overrides the
			// height, so the cast requires the gap to sit inside a LinearLayout.
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) vh.gap.getLayoutParams();
			llp.height = (int) (20 * scale);
			vh.gap.setLayoutParams(llp);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		// Only the first card shows the gap above it; a recycled row may carry either state, so
		// visibility is set in both branches on every bind.
		if (location == 0) {
			view.findViewById(R.id.gap).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.gap).setVisibility(View.GONE);
		}

		BankCard item = list.get(location);
		vh.text1.setText(item.getBankName());
		// The card number is passed through BankCardUtil.maskBankCard before it is displayed.
		vh.text2.setText(BankCardUtil.maskBankCard(item.getBankCard()));
		// A new drawable is made on each bind with fill 0xFF009883 and a corner radius of 8 design
		// units times scale, e.g. 12 at scale 1.5.
		RoundRectDradable drawable=new RoundRectDradable();
		drawable.setColor(0xFF009883);
		drawable.setRadius(8*scale);
		vh.layout.setBackgroundDrawable(drawable);
		return view;
	}
	private class ViewHolder{
		View layout;
		ImageView image;
		TextView text1;
		TextView text2;
		View gap;
	}
}
