/*
 * Binds partner chat messages to swipeable rows: each row is a layout_item_swipe_listview whose
 * left pane receives the message layout and whose right pane is a fixed-width action area. Tapping
 * the right pane calls the OnItemRightClickListener passed to the constructor with the position
 * that getView stores in the pane's tag on every bind. The message side shows an avatar, name,
 * time and the "_lctext" field parsed from the JSON content. Each row's views are built and scaled
 * only when no recycled view is given, then reused through a ViewHolder.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import tech.belrovik.view.SwipeListView;

public class ContactPartnerMessageAdapter extends BaseAdapter {

	private List<Message> list;
	private SwipeListView.OnItemRightClickListener rightClickListener;

	public ContactPartnerMessageAdapter(BaseActivity act, List<Message> list,
			SwipeListView.OnItemRightClickListener rightClickListener) {
		this.act = act;
		this.list = list;
		this.rightClickListener = rightClickListener;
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

			view = View.inflate(act, R.layout.layout_item_swipe_listview, null);

			vh = new ViewHolder();

			vh.left = (RelativeLayout) view.findViewById(R.id.item_left);

			// The message layout is added as a child of the left pane, so its views are looked up
			// through vh.left and the padding goes on the pane.
			vh.left.addView(View.inflate(act,
					R.layout.layout_item_contact_partner_message, null));

			vh.left.setPadding((int) (20 * scale), (int) (20 * scale),
					(int) (20 * scale), (int) (20 * scale));

			vh.image = (ImageView) vh.left.findViewById(R.id.image);
			vh.text1 = (TextView) vh.left.findViewById(R.id.text1);
			vh.text2 = (TextView) vh.left.findViewById(R.id.text2);
			vh.text3 = (TextView) vh.left.findViewById(R.id.text3);

			TextUtil.setTextSize(vh.text1, 30 * scale);
			TextUtil.setTextSize(vh.text2, 22 * scale);
			TextUtil.setTextSize(vh.text3, 26 * scale);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image
					.getLayoutParams();
			rlp.width = (int) (80 * scale);
			rlp.height = (int) (80 * scale);
			rlp.rightMargin = (int) (20 * scale);
			vh.image.setLayoutParams(rlp);

			vh.right = (RelativeLayout) view.findViewById(R.id.item_right);

			// The right pane's width is scaled, 150 px at a scale of 1, and it fills the row's
			// height.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					(int) (150 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
			vh.right.setLayoutParams(llp);

			// Sizes the action label inside the right pane; it is set once here, not on each bind.
			TextUtil.setTextSize(view.findViewById(R.id.item_right_txt),
					36 * scale);

			vh.right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With no listener given, tapping the right pane does nothing.
					if (rightClickListener != null) {
						// the row may have been recycled, so read the current position from the tag
						rightClickListener.onRightClick(view, (Integer) view.getTag());
					}
				}
			});

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		// Written on every bind, reused rows included, so the tag always holds the position now
		// shown.
		vh.right.setTag(location);

		Message item = list.get(location);

		vh.text1.setText(item.getName());

		System.out.println("getTimestamp:" + item.getTimestamp());

		// Here the timestamp is treated as seconds and multiplied by 1000; 1,600,000,000 becomes
		// 1,600,000,000,000 ms before formatting.
		vh.text2.setText(new SimpleDateFormat("yy-MM-dd HH:mm", Locale
				.getDefault()).format(new Date(item.getTimestamp() * 1000L)));

		// Content must parse to a JSON object; a missing "_lctext" key gives null text.
		JSONObject temp = JSON.parseObject(item.getContent());
		
		vh.text3.setText(temp.getString("_lctext"));

		// The default image covers empty URLs, failed loads and the time while a portrait loads.
		builder.showImageForEmptyUri(R.drawable.image_default);
		builder.showImageOnFail(R.drawable.image_default);
		builder.showImageOnLoading(R.drawable.image_default);

		ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image,
				builder.build());

		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView text1, text2, text3;
		RelativeLayout left, right;
	}
}
