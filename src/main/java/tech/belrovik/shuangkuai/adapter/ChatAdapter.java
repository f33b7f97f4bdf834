/*
 * Shows a conversation as chat bubbles: a message whose sender equals the current IM client id
 * goes on the right with the user's own portrait, any other goes on the left with the contact's
 * portrait or a fixed customer icon. Row views are inflated once and cached in a ViewHolder, while
 * the alignment params are rebuilt on every bind because their rules differ by side. Tapping a
 * non-customer portrait builds an intent for the personal information screen, using the row index
 * stored in the image's tag to find the message. Text messages show their text; other message
 * types show a placeholder string.
 */
package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

/**
 * 聊天消息适配器，按发送方分别以右侧（自己）或左侧（对方）样式显示
 */
@SuppressLint("RtlHardcoded")
public class ChatAdapter extends BaseAdapter {
	private List<AVIMMessage> list;
	private Contact contact;

	public ChatAdapter(Activity act, List<AVIMMessage> list, Contact contact) {
		this.act = (BaseActivity) act;
		this.list = list;
		this.contact = contact;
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
	 * Held as fields, but fresh objects are assigned on every getView call, so no rule from a
	 * previous row carries over.
	 */
	private RelativeLayout.LayoutParams imageLP, textLP;

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh;
		// 初始化视图
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_chat, null);
			int p = (int) (20 * scale);
			view.setPadding(p, p, p, p);
			vh = new ViewHolder();
			vh.image = (CircleImageView) view.findViewById(R.id.image);

			vh.text1 = (TextView) view.findViewById(R.id.text1);
			vh.text1.setMaxWidth((int) (400 * scale));
			vh.text1.setMinWidth((int) (50 * scale));
			TextUtil.setTextSize(vh.text1, scale * 26);
			vh.text2 = (TextView) view.findViewById(R.id.text2);
			TextUtil.setTextSize(vh.text2, scale * 18);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// 初始化参数对象 宽 75 高 75
		imageLP = new RelativeLayout.LayoutParams((int) (75 * scale),
				(int) (75 * scale));
		textLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLP.topMargin = (int) (10 * scale);

		builder.showImageOnFail(R.drawable.image_default);
		builder.showImageForEmptyUri(R.drawable.image_default);
		builder.showImageOnLoading(R.drawable.image_default);
		final AVIMMessage message = list.get(location);

		// Outgoing message: the text sits LEFT_OF the portrait, gets the wider 17-unit padding on
		// its right side and white text on the right-hand background.
		if (AVImClientManager.getInstance().getClientId()
				.equals(message.getFrom())) {
			imageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageLP.leftMargin = (int) (10 * scale);
			textLP.addRule(RelativeLayout.LEFT_OF, R.id.image);

			vh.text1.setBackgroundResource(R.drawable.chat_right_background);
			vh.text1.setPadding((int) (10 * scale), (int) (10 * scale),
					(int) (17 * scale), (int) (10 * scale));
			vh.text1.setTextColor(0xFFFFFFFF);
			ImageLoader.getInstance().displayImage(
					BelrovikSKApplication.user.getPortrait(), vh.image,
					builder.build());
		} else {
			imageLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageLP.rightMargin = (int) (10 * scale);
			textLP.addRule(RelativeLayout.RIGHT_OF, R.id.image);
			vh.text1.setBackgroundResource(R.drawable.chat_left_background);
			vh.text1.setPadding((int) (17 * scale), (int) (10 * scale),
					(int) (10 * scale), (int) (10 * scale));
			vh.text1.setTextColor(0xFF000000);
			try {
				// A sender id starting with "shuangkuai-customer-" gets the local customer icon
				// instead of a loaded portrait; the surrounding try catches failures such as a
				// null contact.
				if (message.getFrom().indexOf("shuangkuai-customer-") == 0) {
					vh.image.setImageResource(R.drawable.contact_customer_icon);
				} else {
					ImageLoader.getInstance().displayImage(
							contact.getPortrait(), vh.image, builder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Customer senders get no click action, and setting null also removes a listener left on a
		// recycled view.
		if (message.getFrom().indexOf("shuangkuai-customer-") == 0) {
			vh.image.setOnClickListener(null);
		} else {
			vh.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,
							PersonalInformationActivity.class);
					// The position comes back from the tag set at the end of getView; if the
					// sender equals the user's RTC key the user's own id is passed, otherwise the
					// contact's id.
					if (list.get((int) v.getTag()).getFrom()
							.equals(BelrovikSKApplication.user.getRtcKey())) {
						intent.putExtra("id",
								BelrovikSKApplication.user.getUserid());
					} else {
						intent.putExtra("id", contact.getId());
					}
					sA(intent);
				}
			});
		}

		// 内容
		String content = "[暂不支持该类型]";
		if (message instanceof AVIMTextMessage) {
			content = ((AVIMTextMessage) message).getText();
		}
		vh.image.setLayoutParams(imageLP);
		vh.text1.setLayoutParams(textLP);
		vh.text1.setText(content);

		// getTimestamp is used as milliseconds and formatted as two-digit year, month and day
		// followed by 24-hour time with seconds, in the default locale.
		vh.text2.setText(new SimpleDateFormat("yy-MM-dd HH:mm:ss",
				Locale.getDefault()).format(new Date(message.getTimestamp())));

		vh.image.setTag(location);
		return view;
	}

	private class ViewHolder {
		CircleImageView image;
		TextView text1;
		TextView text2;
	}

}
