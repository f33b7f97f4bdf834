/*
 * Backs a bottom dialog list of strings, building a new centered row with white background and
 * black text on each call. The adapter either starts with its own empty ArrayList or wraps the
 * caller's list; setList replaces the contents in place and tells the view to refresh.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * 最下方ListView的 Item适配器
 */
public class BottomListViewDialogAdapter extends BaseAdapter {

	private List<String> list;
	public BottomListViewDialogAdapter(BaseActivity act) {
		this.list = new ArrayList<String>();
		this.act = act;
		getScale();
	}
	public BottomListViewDialogAdapter(BaseActivity act, List<String> list) {
		this.act = act;
		this.list = list;
		getScale();
	}
	
	/**
	 * Clears and refills the held list instead of swapping the reference, so a list given to the
	 * second constructor changes too and getList keeps returning the same object.
	 */
	public void setList(List<String> list){
		this.list.removeAll(this.list);
		this.list.addAll(list);
		BottomListViewDialogAdapter.this.notifyDataSetChanged();
	}
	public List<String> getList(){
		return this.list;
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
		TextView tv = new TextView(act);
		tv.setText(list.get(location));
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(act.getResources()
				.getColor(R.color.white));
		tv.setTextColor(act.getResources()
				.getColor(R.color.black));
		tv.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
		TextUtil.setTextSize(tv, scale * 30);
		// The row view's id is set to its position, so a click handler receiving the view can read
		// the index back from getId().
		tv.setId(location);
		return tv;
	}

}
