/*
 * Lists Favorites templates in a chooser dialog. type picks which count is shown and checked
 * against the limit of five: 0 is products, 1 is activities and 2 is coupons. Each row's tag holds
 * its position when the row accepts clicks and null when it does not. In change mode a click
 * closes the dialog and opens TemplateModifyActivity for that template. In the other modes a click
 * toggles the checkbox and copies its state into the item.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.template.TemplateModifyActivity;
import tech.belrovik.tools.TextUtil;

public class TemplateChooseAdapter extends BaseAdapter {

	private List<Favorites> list;
	private AlertDialog dialog;
	/**
	 * mode is compared against Add_to_Template, Delete_for_Template and Change_to_Template, and
	 * starts as Add_to_Template.
	 */
	private int type, mode = R.id.Add_to_Template;

	public TemplateChooseAdapter(BaseActivity act, List<Favorites> list, int type, AlertDialog dialog) {
		this.act = act;
		this.list = list;
		this.type = type;
		this.dialog = dialog;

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

	public View getView(int location, View view, ViewGroup parent) {

		final Favorites item = list.get(location);
		// The item keeps its own selection, so scrolling keeps the choices made so far; setMode
		// clears them. The checkbox is set to match further down.

		View itemView = View.inflate(act, R.layout.layout_item_template_choose, null);

		TextView tv = (TextView) itemView.findViewById(R.id.name);
		tv.setText(item.getName());

		// Only types 0 to 2 append a count or set a tag; no case sets one for any other type.
		switch (type) {
		case 0: {// 商品
			// A count of 3 appends (3个商品,可添加); any count above 4 appends the fixed text for five.
			if (item.getProducts() > 4) {
				tv.append("(5个商品,无法添加)");
			} else {
				tv.append("(" + item.getProducts() + "个商品,可添加)");
			}

			if (mode == R.id.Change_to_Template) {
				itemView.findViewById(R.id.select).setVisibility(View.INVISIBLE);
				
				itemView.setTag(location);
			} else {
				itemView.findViewById(R.id.select).setVisibility(View.VISIBLE);
				
				// In add mode only templates with fewer than five products keep a position tag, so
				// a full template ignores clicks; delete mode tags every row.
				if ((mode == R.id.Add_to_Template && item.getProducts() < 5) || mode == R.id.Delete_for_Template) {
					itemView.setTag(location);
				} else {
					itemView.setTag(null);
				}
			}

		}
			break;
		case 1: {// 活动
			if (item.getActivitys() > 4) {
				tv.append("(5个活动,无法添加)");
			} else {
				tv.append("(" + item.getActivitys() + "个活动,可添加)");
			}

			if (mode == R.id.Change_to_Template) {
				itemView.findViewById(R.id.select).setVisibility(View.INVISIBLE);
				
				itemView.setTag(location);
			} else {
				itemView.findViewById(R.id.select).setVisibility(View.VISIBLE);
				
				if ((mode == R.id.Add_to_Template && item.getActivitys() < 5) || mode == R.id.Delete_for_Template) {
					itemView.setTag(location);
				} else {
					itemView.setTag(null);
				}
			}
		}
			break;
		case 2: {// 优惠券
			if (item.getCoupons() > 4) {
				tv.append("(5个优惠券,无法添加)");
			} else {
				tv.append("(" + item.getCoupons() + "个优惠券,可添加)");
			}

			if (mode == R.id.Change_to_Template) {
				itemView.findViewById(R.id.select).setVisibility(View.INVISIBLE);

				itemView.setTag(location);
			} else {
				itemView.findViewById(R.id.select).setVisibility(View.VISIBLE);
				
				if ((mode == R.id.Add_to_Template && item.getCoupons() < 5) || mode == R.id.Delete_for_Template) {
					itemView.setTag(location);
				} else {
					itemView.setTag(null);
				}
			}
		}
			break;
		}
		TextUtil.setTextSize(tv, 30 * scale);

		final CheckBox select = (CheckBox) itemView.findViewById(R.id.select);
		select.setChecked(item.isSelect());
		// The checkbox is not clickable, so taps fall through to the row listener, which flips it
		// and stores the result in the item.
		select.setClickable(false);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
		llp.setMargins((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
		select.setLayoutParams(llp);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					Favorites item = list.get((Integer) v.getTag());
					
					// mode is read at click time, but the tag was set at render time; setMode
					// calls notifyDataSetChanged, so the rows are redrawn and the tags match the
					// new mode.
					if (mode == R.id.Change_to_Template) {
						// dialog may be null; when it is present, it is closed before the edit
						// screen starts.
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(act, TemplateModifyActivity.class);
						intent.putExtra("id", item.getId());
						intent.putExtra("mode", -14);
						act.sA(intent);
					} else {
						CheckBox select = (CheckBox) v.findViewById(R.id.select);
						select.setChecked(!select.isChecked());
						item.setSelect(select.isChecked());
					}
				}
			}
		});

		return itemView;
	}

	/**
	 * Each showing of the chooser starts with no selection.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		for (Favorites item : list) {
			item.setSelect(false);
		}
		notifyDataSetChanged();
	}
}
