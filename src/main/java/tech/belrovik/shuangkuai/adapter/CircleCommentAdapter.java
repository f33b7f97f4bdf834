/*
 * Shows comments on a post in swipe rows: the left part holds the commenter's portrait, name,
 * content and time, the right part is an action area. Only the current user's own comments get a
 * red action area wired to the listener passed in; other comments get a grey one with no listener.
 * Rows are inflated once, sized by the shared scale factor and cached in a ViewHolder, and all
 * binding runs inside one try so a failing record is only logged. Tapping a portrait builds an
 * intent for the commenter's personal information screen.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.model.TweetComment;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

/**
 * 动态评论列表适配器，自己的评论可右滑删除
 */
public class CircleCommentAdapter extends BaseAdapter {
	private List<TweetComment> list;
	/**
	 * May be null, in which case taps on the right area do nothing.
	 */
	private SwipeListView.OnItemRightClickListener rightClickListener;

	public CircleCommentAdapter(Activity act, List<TweetComment> list,
			SwipeListView.OnItemRightClickListener rightClickListener) {
		this.act = (BaseActivity) act;
		this.list = list;
		this.rightClickListener = rightClickListener;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_swipe_listview, null);
			vh = new ViewHolder();
			vh.left = (RelativeLayout) view.findViewById(R.id.item_left);
			// The comment layout is added inside the swipe row's left container, so its child
			// views are looked up through vh.left.
			vh.left.addView(View.inflate(act,
					R.layout.layout_item_tweet_comment, null));
			int p = (int) (scale * 20);
			vh.left.setPadding(p, p / 2, p, p / 2);
			vh.image = (ImageView) vh.left.findViewById(R.id.image);

			// Reuses the image's RelativeLayout params from the inflated layout, overriding only
			// size and right margin; at scale 1.5 the image is 120 by 120 pixels with a 30-pixel
			// margin.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image
					.getLayoutParams();
			rlp.height = (int) (80 * scale);
			rlp.width = (int) (80 * scale);
			rlp.rightMargin = p;
			vh.image.setLayoutParams(rlp);
			vh.text1 = (TextView) vh.left.findViewById(R.id.text1);
			vh.text2 = (TextView) vh.left.findViewById(R.id.text2);
			vh.text3 = (TextView) vh.left.findViewById(R.id.text3);
			TextUtil.setTextSize(vh.text1, scale * 30);
			TextUtil.setTextSize(vh.text2, scale * 26);
			TextUtil.setTextSize(vh.text3, scale * 22);

			vh.right = (RelativeLayout) view.findViewById(R.id.item_right);
			// The right area is 150 design units wide and full height, since -1 is MATCH_PARENT.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (150 * scale), -1);
			vh.right.setLayoutParams(lp);
			TextUtil.setTextSize(view.findViewById(R.id.item_right_txt), scale
					* 36);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		
		try{
		// A final copy of the position for the anonymous listener below, which cannot capture the
		// non-final parameter.
		final int position = location;
		TweetComment item = list.get(location);
		builder.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnLoading(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default);
		ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image,
				builder.build());
		vh.text1.setText(item.getUserName());
		String at = item.getAtUserName();
		// With an @ target, the content is prefixed by "@name" and two non-breaking spaces in
		// #c40d26, then the content in #000; without one, the plain content is shown.
		vh.text2.setText(TextUtils.isEmpty(at) ? item.getContent() : TextUtil
				.getHtmlText(
						new String[] {
								"@" + item.getAtUserName() + ("&nbsp;&nbsp;"),
								"#c40d26" }, new String[] {
								item.getContent(),
								"#000"

						}));
		// getCreateAt is in seconds and multiplied by 1000 into milliseconds, e.g. 1500 becomes
		// 1500000, before formatting as year, month, day and time.
		vh.text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm:ss",
				Locale.getDefault()).format(Long.valueOf(
				item.getCreateAt().longValue() * 1000L)));
		vh.image.setTag(location);
		vh.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read from the image's tag rather than the captured item, and its user
				// id is put in the intent handed to sA.
				TweetComment item = list.get((int) v.getTag());
				Intent intent = new Intent(act,
						PersonalInformationActivity.class);
				String id = item.getUserId(); 
				intent.putExtra("id",id);
				sA(intent);
			}
		});

		// Ownership check: the comment's user id must equal the logged-in user's id for the action
		// area to become active.
		if (BelrovikSKApplication.user.getUserid().equals(item.getUserId())) {
			vh.right.setBackgroundColor(CircleCommentAdapter.this.act
					.getResources().getColor(R.color.belrovik_red));
			vh.right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (rightClickListener != null) {
						rightClickListener.onRightClick(view, position);
					}
				}
			});
		} else {
			vh.right.setBackgroundColor(0xFF888888);
			// Clearing the listener matters because a recycled row may still hold the listener set
			// for one of the user's own comments.
			vh.right.setOnClickListener(null);
		}
		}catch(Exception e){
			e.printStackTrace();
		}

		
		return view;
	}

	/**
	 * SwipeListView持有的视图
	 */
	private class ViewHolder {

		RelativeLayout right;
		RelativeLayout left;
		ImageView image;
		TextView text1;
		TextView text2;
		TextView text3;
	}
}
