/*
 * Renders users as ranked rows showing a portrait, a name, a sales total and a rank label. Each
 * row is inflated and sized once, and its views are kept in a ViewHolder stored as the row's tag,
 * so later calls only refill them. All sizes are fixed numbers multiplied by the inherited scale.
 * The rank comes only from list position, so rows are numbered in list order.
 */
package tech.belrovik.shuangkuai.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class TalentListAdapter extends BaseAdapter {

	private List<User> list;

	public TalentListAdapter(BaseActivity act, List<User> list) {
		this.act = act;
		this.list = list;

		// getScale runs here, before any getView call reads scale for padding, image size and text
		// size.
		getScale();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int location) {
		return list.get(location);
	}

	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {

		ViewHolder vh;
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_talent_list, null);

			vh = new ViewHolder();
			// With scale 1.5, p is 15 px, the portrait is 150 px square and the sale label is at
			// least 180 px wide.
			int p = (int) (10 * scale);
			view.setPadding(p, p, p, p);

			vh.image = (ImageView) view.findViewById(R.id.image);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
			rlp.rightMargin = p;
			vh.image.setLayoutParams(rlp);

			vh.name = (TextView) view.findViewById(R.id.name);
			TextUtil.setTextSize(vh.name, 30 * scale);

			vh.sale = (TextView) view.findViewById(R.id.sale);
			TextUtil.setTextSize(vh.sale, 20 * scale);
			vh.sale.setMinWidth(p * 6 * 2);

			vh.no = (TextView) view.findViewById(R.id.no);
			TextUtil.setTextSize(vh.no, 20 * scale);
			vh.no.setPadding(p * 2, 0, 0, 0);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		User item = list.get(location);
		Resources res = act.getResources();

		// Falls back to the phone number when the user has no name; a null sumMoney shows as 0.0
		// between the two string resources.
		vh.name.setText(item.getName() == null ? item.getPhone() : item.getName());
		vh.sale.setText(res.getString(R.string.talent_sale)
				+ (item.getSumMoney() == null ? 0.0 : item.getSumMoney().doubleValue())
				+ res.getString(R.string.price_unit));
		// The rank label is position plus one, so location 0 reads 第1名.
		vh.no.setText("第" + (location + 1) + "名");

		// The shared builder gets the default drawable for failure, empty URI and loading before
		// it builds the options for this portrait.
		builder.showImageOnFail(R.drawable.image_default);
		builder.showImageForEmptyUri(R.drawable.image_default);
		builder.showImageOnLoading(R.drawable.image_default);
		ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image, builder.build());

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView name, sale, no;
	}

}
