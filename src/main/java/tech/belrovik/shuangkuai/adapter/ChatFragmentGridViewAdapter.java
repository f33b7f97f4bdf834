/*
 * Builds the cells of the chat shortcut grid from two parallel string array resources: labels, and
 * drawable names for the icons. Each call inflates a new cell instead of reusing the recycled
 * view, sizes its height, icon and text by the shared scale factor, and hides the vertical divider
 * on every third cell.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * 沟通Fragment GridView适配器
 */
public class ChatFragmentGridViewAdapter extends BaseAdapter {

	public ChatFragmentGridViewAdapter(Activity act) {
		this.act = (BaseActivity) act;
		list = act.getResources().getStringArray(
				R.array.chat_fragment_item_text_list);
		icons = act.getResources().getStringArray(
				R.array.chat_fragment_item_icon_list);
		getScale();
	}

	private String[] list;
	private String[] icons;

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		View view1 = View.inflate(act, R.layout.layout_item_communicate, null);
		AbsListView.LayoutParams abs = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (213.33333F * scale));
		view1.setLayoutParams(abs);
		// The icon is found by name among the app package's drawables; any exception here, such as
		// a position past the end of icons, is swallowed and leaves the image with its layout
		// defaults.
		try {
			ImageView image= (ImageView) view1.findViewById(R.id.image);
			image.setImageResource(act.getResources().getIdentifier(
					icons[location], "drawable",
					act.getApplicationInfo().packageName));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(100*scale),(int)(100*scale));
			llp.bottomMargin = (int)(10*scale);
			image.setLayoutParams(llp);
		} catch (Exception e) {
		}

		TextView text = (TextView) view1.findViewById(R.id.text);
		text.setText(list[location]);
		text.setTextColor(0xFF000000);
		text.setGravity(Gravity.CENTER);
		TextUtil.setTextSize(text, scale * 26);
		// Positions 2, 5, 8 and so on hide the vertical gap; all others show it, which also resets
		// the state of an inflated layout.
		if (location % 3 == 2) {
			view1.findViewById(R.id.gap_v).setVisibility(View.GONE);
		} else {
			view1.findViewById(R.id.gap_v).setVisibility(View.VISIBLE);
		}
		return view1;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public Object getItem(int location) {
		return list[location];
	}

	@Override
	public int getCount() {
		// The count follows the label array, so icons needs at least as many entries or the icon
		// step above fails silently.
		return list.length;
	}

}
