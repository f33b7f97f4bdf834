/*
 * Shows comments, each with the commenter's portrait, name, text and time. Tapping the portrait
 * opens PersonalInformationActivity for that commenter. Each call builds a fresh row without a
 * holder, and the ViewHolder lint check is suppressed for the class.
 */
package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.TweetComment;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.TextUtil;

@SuppressLint("ViewHolder")
public class TweetCommentAdapter extends BaseAdapter {

	private List<TweetComment> list;

	public TweetCommentAdapter(Activity act, List<TweetComment> list) {
		// The cast requires a BaseActivity; any other Activity throws ClassCastException here.
		this.act = (BaseActivity) act;
		this.list = list;

		getScale();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int location) {
		return list.get(location);
	}

	public long getItemId(int location) {
		// Item ids are the comments' own ids rather than positions.
		return list.get(location).getId();
	}

	public View getView(int location, View view, ViewGroup parent) {

		view = View.inflate(act, R.layout.layout_item_tweet_comment, null);
		int p = (int) (20 * scale);
		// p is an int, so p / 2 truncates: with scale 1.25, p is 25 and the vertical padding is
		// 12.
		view.setPadding(p, (int) (p / 2), p, (int) (p / 2));

		ImageView image = (ImageView) view.findViewById(R.id.image);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rlp.height = (int) (80 * scale);
		rlp.width = (int) (80 * scale);
		rlp.rightMargin = p;
		image.setLayoutParams(rlp);

		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		TextView text3 = (TextView) view.findViewById(R.id.text3);

		TextUtil.setTextSize(text1, 30 * scale);
		TextUtil.setTextSize(text2, 26 * scale);
		TextUtil.setTextSize(text3, 22 * scale);

		TweetComment item = list.get(location);
		ImageLoader.getInstance().displayImage(item.getPortrait(), image, builder.build());

		text1.setText(item.getUserName());

		String at = item.getAtUserName();
		// With no @-user, only the plain content is shown. Otherwise TextUtil.getHtmlText receives
		// two text-and-colour pairs: the @name followed by two non-breaking spaces in #c40d26,
		// then the content in #000.
		text2.setText(TextUtils.isEmpty(at) ? item.getContent() : TextUtil.getHtmlText(new String[] {
				"@" + item.getAtUserName() + "&nbsp;&nbsp;", "#c40d26" }, new String[] { item.getContent(), "#000" }));

		// createAt is in seconds, so it is scaled to milliseconds, and the default-locale
		// formatter prints a two-digit year.
		text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(item.getCreateAt().longValue() * 1000L));

		// The position tag lets the listener find this comment, whose user id becomes the id
		// extra.
		image.setTag(location);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TweetComment item = list.get((Integer) v.getTag());

				Intent intent = new Intent(act, PersonalInformationActivity.class);

				String id = item.getUserId();
				intent.putExtra("id", id);
				
				sA(intent);
			}
		});

		return view;
	}
}
