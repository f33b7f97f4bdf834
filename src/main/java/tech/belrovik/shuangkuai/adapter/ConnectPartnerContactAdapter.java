/*
 * Shows contacts as an alphabetical list, with a letter header above the first contact of each
 * initial, and supports SectionIndexer jumps. Sections are character codes: getSectionForPosition
 * returns a row's first-letter char, and getPositionForSection scans from the top for the first
 * row whose uppercased initial matches it. getView shows the header only where the row is that
 * first match, so the list must already be grouped by initial for each header to appear once.
 * updateListView refills the same list in place and notifies the view.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;

public class ConnectPartnerContactAdapter extends BaseAdapter implements
		SectionIndexer {

	private Activity act;
	private List<Contact> list;
	private float scale;

	public ConnectPartnerContactAdapter(Activity act, List<Contact> list) {
		this.act = act;
		this.list = list;
		// Every layout size below is multiplied by this factor; with 0.5, the 80-unit avatar
		// becomes 40 px and its right margin 10 px.
		scale = WindowSizeUtil.getWindowScale(act, 640);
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

			view = View.inflate(act, R.layout.layout_item_connect_partner_contact, null);
			
			vh = new ViewHolder();
			
			vh.image = (ImageView) view.findViewById(R.id.image);
			
			// New LinearLayout params replace whatever the layout declared for the avatar, so only
			// the scaled size and right margin apply.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (80 * scale), (int) (80 * scale));
			llp.rightMargin = (int) (20 * scale);
			vh.image.setLayoutParams(llp);

			vh.name = (TextView) view.findViewById(R.id.name);
			TextUtil.setTextSize(vh.name, 30 * scale);
			vh.name.setPadding(0, 0, (int) (40 * scale), 0);

			vh.letter = (TextView) view.findViewById(R.id.letter);
			TextUtil.setTextSize(vh.letter, 20 * scale);
			vh.letter.setPadding((int) (20 * scale), (int) (5 * scale), 0, (int) (5 * scale));
			
			int p = (int) (20 * scale);
			view.findViewById(R.id.layout).setPadding(p, p, p, p);
			
			vh.letter_layout = view.findViewById(R.id.letter_layout);
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		Contact item = list.get(location);
		
		// The builder is reconfigured on each bind so the default image shows on failure, for an
		// empty URL and while the portrait loads.
		builder.showImageOnFail(R.drawable.image_default);
		builder.showImageForEmptyUri(R.drawable.image_default);
		builder.showImageOnLoading(R.drawable.image_default);
		ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image, builder.build());
		
		vh.name.setText(item.getName());
		
		int section = getSectionForPosition(location);
		// Example: for Alice, Amy and Bob with initial "A", "A", "B", Amy's section is 65, the
		// first match for 65 is position 0, so only Alice shows the "A" header.
		if (location == getPositionForSection(section)) {
			vh.letter_layout.setVisibility(View.VISIBLE);
			vh.letter.setText(item.getFirstLetter());
		} else {
			vh.letter_layout.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public void updateListView(List<Contact> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getSectionForPosition(int position) {
		
		char letter = 0;
		
		try {
			
			// A null or empty initial throws here; the catch leaves letter as 0, so such rows fall
			// in section 0.
			letter = list.get(position).getFirstLetter().charAt(0);
			
		} catch (Exception e) {
			
		}

		return letter;
	}

	@Override
	public int getPositionForSection(int section) {

		try {
			
			// An exception from any row ends the whole scan and the method falls through to -1.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getFirstLetter();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			
		} catch (Exception e) {
			
		}
		
		return -1;

	}

	@Override
	public Object[] getSections() {
		// Returns null, so the index provides no section labels.
		return null;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView name, letter;
		View letter_layout;
	}
}
