/*
 * Supplies pop-up menu rows for a list of strings; every call builds a fresh centered black
 * TextView whose padding and text size are multiplied by the shared scale factor.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * 全部商品界面popwindow适配器
 */
public class AllMerchandisePopWindowAdapter extends BaseAdapter {
	private List<String> list;
	public AllMerchandisePopWindowAdapter(Activity act, List<String> list) {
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

	/**
	 * The recycled view argument is ignored, so each row is a new TextView; at scale 1.5 the
	 * padding is 52 by 30 pixels after truncation.
	 */
	@Override
	public View getView(int location, View view, ViewGroup parent) {
		TextView tv = new TextView(act);
		tv.setText(list.get(location));
		tv.setTextColor(0xFF000000);
		tv.setPadding((int) (35 * scale), (int) (20 * scale),
				(int) (35 * scale), (int) (20 * scale));
		TextUtil.setTextSize(tv, scale * 24);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
}
