/*
 * Shows one row per month of commission records. Each map holds "year", "month" and a "list" of
 * SalesOrder entries, which feed a nested ListView through its own settlement adapter. getData
 * asks the API for one month's orders and writes the parsed list and a "show" flag back into that
 * month's map. It then sends message -1 so the handler redraws the rows from the updated maps.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class CommissionRecordListViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	/**
	 * Runs on the thread that built the adapter. Message -1 comes from the network callback in
	 * getData once a month's data is stored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
	});

	private class ViewHolder {
		TextView month, month_list_text;
		ListView listView;
		View item;

		CommissionSettlementListViewAdapter adapter;
	}

	public CommissionRecordListViewAdapter(Activity act, List<Map<String, Object>> list) {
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

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh;
		// Only a null view is inflated, so a passed-in view is assumed to carry a ViewHolder tag.
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_commission_record_listview, null);
			vh = new ViewHolder();
			vh.item = view.findViewById(R.id.layout1);
			vh.item.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
			vh.month = (TextView) view.findViewById(R.id.month);
			TextUtil.setTextSize(vh.month, 30 * scale);
			vh.month_list_text = (TextView) view.findViewById(R.id.month_list_text);
			TextUtil.setTextSize(vh.month_list_text, 26 * scale);

			View icon = view.findViewById(R.id.to_icon);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			rlp.width = (int) (30 * scale);
			rlp.height = (int) (30 * scale);
			rlp.leftMargin = (int) (20 * scale);
			icon.setLayoutParams(rlp);

			vh.listView = (ListView) view.findViewById(R.id.listView);

			// The nested adapter starts with a list of its own. getView
			// rebinds it every time, so a recycled row shows its current month.
			vh.adapter = new CommissionSettlementListViewAdapter(act, new ArrayList<SalesOrder>());
			vh.listView.setAdapter(vh.adapter);
			vh.listView.setPadding((int) (20 * scale), 0, 0, 0);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		Map<String, Object> item = list.get(location);
		// Builds the heading from the year and month values joined with the Chinese characters for
		// year and month.
		vh.month.setText(item.get("year") + "年" + item.get("month") + "月");
		// Unchecked cast: the "list" value is expected to be a List of SalesOrder.
		vh.adapter.setList((List<SalesOrder>) item.get("list"));
		return view;
	}

	/**
	 * The position is copied to a final local for the callback. year and month are cast to String,
	 * so the map must store them as Strings. Failure paths only show an alert and leave the map
	 * unchanged.
	 */
	private void getData(int position) {
		final int loc = position;
		Map<String, Object> item = list.get(position);
		SKApiManager.queryCommission((String) item.get("year"), (String) item.get("month"), new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				act.showAlertDialogOnMain("列表获取失败。");

			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// Writes into the same map getView reads, so the -1 message that follows
						// rebinds this month's nested list.
						list.get(loc).put("show", true);
						// result.list is parsed as an array of SalesOrder objects.
						list.get(loc).put("list", JSON.parseArray(json.getJSONObject("result").getString("list"), SalesOrder.class));
						handler.sendEmptyMessage(-1);
					} else
						act.showAlertDialogOnMain("列表获取失败。");
				} catch (Exception e) {
					act.showAlertDialogOnMain("列表获取失败。");

				}

			}
		});
	}
}
