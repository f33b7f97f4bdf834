/*
 * Lists saved storage templates as numbered cards with rotating backgrounds, and lets the user
 * either tick cards in select mode or tap a card's state text to make it the one in use. Select
 * mode is a flag that, when on, shows each row's checkbox area and blocks the use action. Ticking
 * writes straight into the Favorites item and then calls into the hosting StorageTemplateActivity.
 * Choosing a template sends a request; on success a -15 message marks that item type 1 and every
 * other type 0, then redraws.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.template.StorageTemplateActivity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;

public class StorageManagementListViewAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Read on every bind; only setSelectMode changes it, and that redraws the list.
	 */
	private boolean select;
	/**
	 * Ten backgrounds; row n uses entry n mod 10, so row 12 gets the same background as row 2.
	 */
	private Integer[] srcArray = new Integer[] { R.drawable.storage_share_background_02, R.drawable.storage_share_background_03, R.drawable.storage_share_background_04,
			R.drawable.storage_share_background_05, R.drawable.storage_share_background_06, R.drawable.storage_share_background_07, R.drawable.storage_share_background_08,
			R.drawable.storage_share_background_09, R.drawable.storage_share_background_10, R.drawable.storage_share_background_11 };

	/**
	 * The activity is cast to BaseActivity here, and onClick later casts it to
	 * StorageTemplateActivity, so it must be one.
	 */
	public StorageManagementListViewAdapter(Activity act, List<Favorites> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		getScale();
		// random order shuffles the backgrounds
		Arrays.sort(srcArray, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return new Random().nextInt() % 10 - new Random().nextInt() % 10;
			}
		});
	}

	private List<Favorites> list;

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
			view = View.inflate(act, R.layout.layout_item_storage_management_listview, null);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.name);
			TextUtil.setTextSize(vh.name, 28 * scale);
			vh.name.setPadding((int) (20 * scale), (int) (50 * scale), 0, (int) (50 * scale));
			vh.state = (TextView) view.findViewById(R.id.state);
			TextUtil.setTextSize(vh.state, 28 * scale);
			vh.state.setOnClickListener(this);
			vh.state.setPadding(0, (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
			rlp.leftMargin = (int) (20 * scale);
			vh.check = (CheckBox) view.findViewById(R.id.select);
			vh.check.setLayoutParams(rlp);
			vh.check.setOnClickListener(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			vh.layout1 = view.findViewById(R.id.layout1);
			vh.layout1.setLayoutParams(llp);
			vh.layout2 = view.findViewById(R.id.layout2);
			// Card width is the window width less 40*scale, which with the 20*scale left and right
			// margins fills the row; a 1080-wide window at scale 1 gives 1040.
			llp = new LinearLayout.LayoutParams((int) (WindowSizeUtil.getWindowWidth(act) - 40 * scale), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins((int) (20 * scale), (int) (10 * scale), (int) (20 * scale), (int) (10 * scale));
			vh.layout2.setLayoutParams(llp);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// Visibility is set on every bind so recycled rows follow the current mode.
		if (isSelect()) {
			vh.layout1.setVisibility(View.VISIBLE);
		} else {
			vh.layout1.setVisibility(View.GONE);
		}
		Favorites item = list.get(location);
		// Numbering is one-based: row 0 reads "1", then the template_description string, then the
		// name.
		vh.name.setText((location + 1) + act.getResources().getString(R.string.template_description) + item.getName());
		vh.layout2.setBackgroundResource(srcArray[location % srcArray.length]);
		vh.check.setChecked(item.isSelect());
		vh.state.setTag(location);
		view.setId(location);
		vh.check.setTag(location);
		return view;
	}

	private class ViewHolder {
		TextView name;
		TextView state;
		CheckBox check;
		View layout1;
		View layout2;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select:
			try {
				// The checked state is written to the item at the tag's index; any failure is
				// ignored, but setAllSelect is still called.
				list.get((Integer) view.getTag()).setSelect(((CheckBox) view).isChecked());
			} catch (Exception e) {
			}
			((StorageTemplateActivity) act).setAllSelect();
			break;
		case R.id.state:
			// Choosing a template is ignored while select mode is on.
			if (!isSelect()) {
				setUse((Integer) view.getTag());
			}
			break;
		default:
			break;
		}

	}

	public void setSelectMode(boolean select) {
		this.select = select;
		notifyDataSetChanged();
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Bound to the looper of the thread that builds the adapter; -15 carries the chosen row in
	 * arg1, so exactly one item ends up with type 1.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -15:
				for (Favorites item : list) {
					item.setType(0);
				}
				list.get(msg.arg1).setType(1);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * The position is captured when the request is sent and used again when the reply arrives.
	 */
	private void setUse(final int position) {
		System.out.println(list.get(position).getId());
		SKApiManager.useCurrentStorage(list.get(position).getId(), new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						Message msg = handler.obtainMessage();
						msg.what = -15;
						msg.arg1 = position;
						handler.sendMessage(msg);
					} else {
						fail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}
		});
	}

	/**
	 * The same alert covers a network failure, a non-zero status and a reply that can't be parsed.
	 */
	private void fail() {
		act.showAlertDialogOnMain("设置失败。");
	}
}
