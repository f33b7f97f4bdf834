/*
 * Binds customer chat messages to rows with an avatar, a sender name, a time and the message text.
 * A row's views are inflated and scaled only when no recycled view is given and are kept in a
 * ViewHolder; every getView call then rebinds all fields from the Message at that position. The
 * shown text is the "_lctext" field read after parsing each message's content as JSON.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Message;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class ContactCustomerMessageAdapter extends BaseAdapter {

	private List<Message> list;

	public ContactCustomerMessageAdapter(BaseActivity act, List<Message> list) {
		this.act = act;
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

			view = View.inflate(act,
					R.layout.layout_item_contact_partner_message, null);

			vh = new ViewHolder();

			// Padding is scaled on all four sides; at a scale of 2 each side gets 40 px.
			view.setPadding((int) (20 * scale), (int) (20 * scale),
					(int) (20 * scale), (int) (20 * scale));

			vh.image = (ImageView) view.findViewById(R.id.image);
			vh.text1 = (TextView) view.findViewById(R.id.text1);
			vh.text2 = (TextView) view.findViewById(R.id.text2);
			vh.text3 = (TextView) view.findViewById(R.id.text3);

			TextUtil.setTextSize(vh.text1, 30 * scale);
			TextUtil.setTextSize(vh.text2, 22 * scale);
			TextUtil.setTextSize(vh.text3, 26 * scale);

			// The avatar keeps its RelativeLayout rules from the layout and only gets a scaled
			// size and right margin.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image
					.getLayoutParams();
			rlp.width = (int) (80 * scale);
			rlp.height = (int) (80 * scale);
			rlp.rightMargin = (int) (20 * scale);
			vh.image.setLayoutParams(rlp);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		Message item = list.get(location);

		vh.text1.setText(item.getName());

		System.out.println("getTimestamp:" + item.getTimestamp());

		// The timestamp goes to Date unchanged, so it is read as milliseconds since the epoch.
		vh.text2.setText(new SimpleDateFormat("yy-MM-dd HH:mm", Locale
				.getDefault()).format(new Date(item.getTimestamp())));

		// Content must parse to a JSON object; getString gives null when the "_lctext" key is
		// absent.
		JSONObject temp = JSON.parseObject(item.getContent());
		
		vh.text3.setText(temp.getString("_lctext"));

		// The customer icon shows for an empty URL, on failure and while the portrait loads.
		builder.showImageForEmptyUri(R.drawable.contact_customer_icon);
		builder.showImageOnFail(R.drawable.contact_customer_icon);
		builder.showImageOnLoading(R.drawable.contact_customer_icon);

		ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image,
				builder.build());

		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView text1, text2, text3;
	}
}
