/*
 * Lists phone contacts with their name, number and a button that depends on the contact's state.
 * Rows are built once and cached in a ViewHolder. Each bind rewrites the texts and the button's
 * label and visibility from the contact's state. Button taps go to the registered
 * OnBtnClickListener, or, when none is set, show the button's own label.
 */
package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.entities.PhoneContact;
import tech.belrovik.tools.TextUtil;

/**
 * 手机通讯录好友->自定义邀请Adapter
 * 
 */
public class PhoneContactListViewAdapter extends BaseAdapter {

	private List<PhoneContact> list;

	public PhoneContactListViewAdapter(Activity act,
			List<PhoneContact> list) {
		this.act = (BaseActivity) act;

		this.list = list;

		getScale();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int location) {
		// Returns the contact's own id, not the row position.
		return list.get(location).getId();
	}

	private class ViewHolder {
		TextView text1, text2;
		Button btn;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int location, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_phone_contact, null);
			holder = new ViewHolder();

			view.setPadding((int) (20 * scale), (int) (20 * scale),
					(int) (20 * scale), (int) (20 * scale));

			holder.text1 = (TextView) view.findViewById(R.id.text1);
			TextUtil.setTextSize(holder.text1, 30 * scale);

			holder.text2 = (TextView) view.findViewById(R.id.text2);
			TextUtil.setTextSize(holder.text2, 26 * scale);

			holder.btn = (Button) view.findViewById(R.id.btn);
			TextUtil.setTextSize(holder.btn, 26 * scale);
			holder.btn.setPadding((int) (30 * scale), (int) (10 * scale),
					(int) (30 * scale), (int) (10 * scale));
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener field is read at click time, so a listener set after the rows
					// exist still takes effect; it receives the tapped button itself.
					if (listener != null)
						listener.onClick(view);
					else
						show(((TextView) view).getText().toString());
				}
			});
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		PhoneContact contact = list.get(location);

		holder.text1.setText(contact.getName());
		holder.text2.setText(contact.getNumber());

		// Visibility is reset first because a recycled row may have had its button hidden for a
		// state 2 or 3 contact.
		holder.btn.setVisibility(View.VISIBLE);

		// State 0 shows "邀请", state 1 shows "添加", and states 2 and 3 hide the button. Any other
		// value keeps whatever label the recycled button last had.
		switch (contact.getState()) {
		case 0:
			holder.btn.setText("邀请");
			break;
		case 1:
			holder.btn.setText("添加");
			break;
		case 2:
		case 3:
			holder.btn.setVisibility(View.GONE);
		}

		return view;
	}

	private OnBtnClickListener listener;

	public interface OnBtnClickListener {
		public void onClick(View view);
	}

	public void setOnBtnClickListener(OnBtnClickListener listener) {
		this.listener = listener;
	}

	public OnBtnClickListener getOnBtnClickListener() {
		return listener;
	}
}
