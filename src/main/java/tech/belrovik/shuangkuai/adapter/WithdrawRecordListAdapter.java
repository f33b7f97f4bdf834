/*
 * Displays withdrawal records as rows of bank name, masked card number, withdrawn amount and
 * approval time. Views are inflated and sized only when no recycled row is given. Their references
 * travel in a ViewHolder kept as the row's tag, so later calls only fill in text.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.CommissionLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.BankCardUtil;
import tech.belrovik.tools.TextUtil;

public class WithdrawRecordListAdapter extends BaseAdapter{

	private List<CommissionLog> list;
	
	public WithdrawRecordListAdapter(Activity act, List<CommissionLog> list) {
		// Passing an Activity that is not a BaseActivity fails this cast with ClassCastException.
		this.act = (BaseActivity) act;
		this.list = list;

		getScale();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not record ids.
		return position;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_withdraw_record_listview, null);

			vh = new ViewHolder();

			vh.bank = (TextView) view.findViewById(R.id.bank);
			TextUtil.setTextSize(vh.bank, 28 * scale);
			// With scale 2, every 20-unit padding becomes 40 px and the amount text is sized at
			// 72.
			vh.bank.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
			vh.card = (TextView) view.findViewById(R.id.card);
			TextUtil.setTextSize(vh.card, 26 * scale);
			vh.card.setPadding((int) (20 * scale), 0, 0, 0);
			
			vh.sum = (TextView) view.findViewById(R.id.sum);
			TextUtil.setTextSize(vh.sum, 36 * scale);
			vh.sum.setPadding(0, 0, (int) (20 * scale), 0);

			vh.date = (TextView) view.findViewById(R.id.date);
			TextUtil.setTextSize(vh.date, 24 * scale);
			vh.date.setPadding(0, (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		CommissionLog item = list.get(location);

		vh.bank.setText(item.getBankName());
		// BankCardUtil.maskBankCard receives the raw card number, and only its result is
		// displayed.
		vh.card.setText(BankCardUtil.maskBankCard(item.getBankCard()));
		// applMoney is concatenated as it is, so its own string form decides the decimals shown.
		vh.sum.setText("- ￥" + item.getApplMoney());
		
		// fromHtml is needed so the &nbsp; entities render as spaces. approveAt is in seconds and
		// is multiplied by 1000 into milliseconds.
		vh.date.setText(
				Html.fromHtml("提现时间&nbsp;&nbsp;&nbsp;&nbsp;"
						+ new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(item.getApproveAt().longValue()
								* 1000L)));

		return view;
	}

	private class ViewHolder {
		TextView bank, card, sum, date;
	}
}
