/*
 * Binds a list of Tweet records to feed rows showing the author's portrait, name, source, date,
 * text and repost, comment and upvote counters, plus either an image grid or a repost box. getView
 * inflates and sizes a row once and keeps its views in a ViewHolder tag. On every call it rebinds
 * the row by position and tags each clickable view with that position. onClick reads the tag to
 * pick the tweet, then starts a profile, content or forward screen, or sends an upvote through
 * like. The upvote callback posts messages to handler, which flips the tweet's upvote state and
 * clears the position from map.
 */
package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.circle.CircleContentActivity;
import tech.belrovik.shuangkuai.circle.CircleForwardActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.NoScroolGridView;

public class CircleListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Window width in pixels, read once in the constructor and sent as both the w and h query
	 * values on remote image URLs.
	 */
	private int width;
	private List<Tweet> list;
	/**
	 * Positions with a like request in flight, so repeated taps on the same row are dropped. The
	 * handler removes the entry once it has applied the toggle, or when the request failed.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	/**
	 * Built without an explicit Looper, so it runs on the thread that created the adapter. Network
	 * callbacks therefore change list and call notifyDataSetChanged only through messages whose
	 * arg1 holds the row position.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Upvote success: flips the local state to match what like sent. For example, upvotes
			// 5 and isUpvote 0 become 6 and 1, and an upvoted 6 goes back to 5 and 0.
			case -2:
				Tweet item = list.get(msg.arg1);
				if(item.getIsUpvote() > 0){
					item.setUpvotes(item.getUpvotes() - 1);
					item.setIsUpvote(0);
				}else{
					item.setUpvotes(item.getUpvotes() + 1);
					item.setIsUpvote(1);
				}
				map.remove(msg.arg1);
				notifyDataSetChanged();
				return true;
			// A failed request frees its position, so the row can be tapped again.
			case -3:
				map.remove(msg.arg1);
				return true;
			}

			// Other message codes are not consumed, so the Handler falls through to its own
			// handleMessage.
			return false;
		}
	});

	/**
	 * Image grid for one tweet. It keeps a private list that only setList fills, and it inflates a
	 * new cell on every getView call without reusing the passed-in view.
	 */
	private class ImageAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();
		private Activity act;

		public ImageAdapter(Activity act) {
			this.act = act;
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int location, View view, ViewGroup parent) {
			View itemView = View.inflate(act, R.layout.layout_item_circle_publish_image, null);
			int mWindowWidth = WindowSizeUtil.getWindowWidth(act);
			// Cell height is a third of the window width after three 20 * scale gaps are removed;
			// width -1 is MATCH_PARENT. With width 1080 and scale 1.5 this gives 1080 - 90 = 990,
			// so each cell is 330 px high.
			mWindowWidth = (int) (mWindowWidth - 20 * 3 * scale);
			itemView.setLayoutParams(new AbsListView.LayoutParams(-1, mWindowWidth / 3));
			itemView.findViewById(R.id.layout).setBackgroundColor(0xffffff);
			ImageView image = (ImageView) itemView.findViewById(R.id.image);
			// The builder keeps its settings between calls, so the placeholders are set again
			// before each display.
			builder.showImageForEmptyUri(R.drawable.none_image_background);
			builder.showImageOnFail(R.drawable.none_image_background);
			builder.showImageOnLoading(R.drawable.progress_circular);
			String path = (String) list.get(location);
			// Paths that begin with neither "http:" nor "https:" are treated as local files.
			// Remote URLs get the outer adapter's width as w and h plus q=20, for example
			// "?w=1080&h=1080&q=20".
			if(path.indexOf("http:")!=0 && path.indexOf("https:")!=0){
				System.out.println("file://" + path);
				ImageLoader.getInstance().displayImage("file://" + path, image, builder.build());
			}else {
				ImageLoader.getInstance().displayImage(list.get(location) + "?w=" + CircleListAdapter.this.width + "&h=" + CircleListAdapter.this.width + "&q=20", image, builder.build());
			}
			// The tag holds a copy of the whole path list and this cell's index, which the grid
			// click listener in the outer getView reads to open the viewer at this image.
			Bundle b = new Bundle();
			b.putStringArrayList("image_list", new ArrayList<String>(list));
			b.putInt("image_index", location);
			itemView.setTag(b);
			return itemView;
		}

		public void setList(List<String> list) {
			// Empties this adapter's own list and copies the new entries in, so the list passed in
			// is not held.
			this.list.removeAll(this.list);
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Scratch layout params that getView reuses while sizing child views; no state is kept in them
	 * between rows.
	 */
	private RelativeLayout.LayoutParams rlp;
	private LinearLayout.LayoutParams llp;

	/**
	 * The caller's list is held by reference, not copied. act is cast to BaseActivity, so any
	 * other Activity type throws ClassCastException here.
	 */
	public CircleListAdapter(Activity act, List<Tweet> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		getScale();
		width = WindowSizeUtil.getWindowWidth(act);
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
		// A view with no tag is inflated afresh. The bare View returned for a null item has no
		// tag, so it is never reused as a row.
		if (view == null || view.getTag() == null) {
			view = View.inflate(act, R.layout.layout_item_circle_list, null);

			// Layout sizes are design units times scale. With scale 1.5, padding is 30 px and the
			// portrait is 120 by 120 px.
			int padding = (int) (20 * scale);
			vh = new ViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.image);
			vh.image.setOnClickListener(this);
			rlp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
			rlp.height = (int) (80 * scale);
			rlp.width = (int) (80 * scale);
			rlp.rightMargin = padding;
			vh.image.setLayoutParams(rlp);
			((View) vh.image.getParent()).setPadding(padding, padding, padding, 0);
			view.findViewById(R.id.content_layout).setPadding(padding, padding, padding, padding);
			vh.name = (TextView) view.findViewById(R.id.name);
			TextUtil.setTextSize(vh.name, 30 * scale);
			vh.source = (TextView) view.findViewById(R.id.source);
			TextUtil.setTextSize(vh.source, 20 * scale);
			vh.date = (TextView) view.findViewById(R.id.date);
			TextUtil.setTextSize(vh.date, 20 * scale);

			vh.forward_count = (TextView) view.findViewById(R.id.forward_count);
			vh.comment_count = (TextView) view.findViewById(R.id.comment_count);
			vh.like_count = (TextView) view.findViewById(R.id.like_count);

			// The three counters share this adapter as click listener and get horizontal padding,
			// which widens their touch area.
			View[] tvs = { vh.forward_count, vh.comment_count, vh.like_count };
			for (View v : tvs) {
				TextUtil.setTextSize(v, 20 * scale);
				v.setOnClickListener(this);
				v.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
			}
			vh.like = view.findViewById(R.id.like_icon);
			vh.comment = view.findViewById(R.id.comment_icon);
			vh.forward = view.findViewById(R.id.forward_icon);

			// Each icon becomes 30 * scale square, gets vertical padding on its parent, and shares
			// the adapter's click handler with the counters.
			View[] icons = { vh.like, vh.comment, vh.forward };
			for (View v : icons) {
				llp = (LinearLayout.LayoutParams) v.getLayoutParams();
				llp.width = (int) (30 * scale);
				llp.height = (int) (30 * scale);
				v.setLayoutParams(llp);
				((View) v.getParent()).setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
				v.setOnClickListener(this);
				v.setMinimumWidth((int) (80 * scale));
			}
			vh.forward_content_layout = (LinearLayout) view.findViewById(R.id.forward_content_layout);
			vh.forward_content_layout.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
			llp = (LinearLayout.LayoutParams) vh.forward_content_layout.getLayoutParams();
			llp.width = (int) (580 * scale);
			vh.forward_content_layout.setLayoutParams(llp);
			vh.forward_content_layout.setOnClickListener(this);

			vh.content = (TextView) view.findViewById(R.id.content);
			TextUtil.setTextSize(vh.content, 26 * scale);
			vh.forward_content = (TextView) view.findViewById(R.id.forward_content);
			TextUtil.setTextSize(vh.forward_content, 24 * scale);
			vh.forward_image = (ImageView) view.findViewById(R.id.forward_image);

			llp = new LinearLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
			llp.rightMargin = padding / 2;
			view.findViewById(R.id.image_layout).setLayoutParams(llp);

			vh.gridView = (NoScroolGridView) view.findViewById(R.id.gridView);
			vh.adapter = new ImageAdapter(act);
			vh.gridView.setAdapter(vh.adapter);
			// Reads the Bundle that ImageAdapter.getView put on the tapped cell.
			vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle b = (Bundle) view.getTag();
					int image_index = b.getInt("image_index", 0);
					ArrayList<String> image_list = b.getStringArrayList("image_list");
					FunctionUtil.showBigImage(act, image_list, image_index);
				}
			});

			// The row's own tag is the ViewHolder, not an Integer. A tap on the row therefore
			// makes onClick's cast throw, and its catch opens the tweet using the id set below.
			view.setOnClickListener(this);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		Tweet item = (Tweet) list.get(location);
		// A null entry replaces the row with an empty View, and the inflated row is dropped.
		if (item == null) {
			view = new View(act);
		} else {
			builder.showImageOnFail(R.drawable.image_default);
			builder.showImageForEmptyUri(R.drawable.image_default);
			builder.showImageOnLoading(R.drawable.image_default);
			ImageLoader.getInstance().displayImage(item.getPortrait(), vh.image, builder.build());

			vh.name.setText(item.getUserName());

			String addr = item.getAddress();
			// An empty or null address falls back to a fixed Chinese label.
			vh.source.setText(TextUtils.isEmpty(addr) ? "来自爽快圈" : addr);
			vh.forward_count.setText(String.valueOf(item.getReposts()));
			vh.comment_count.setText(String.valueOf(item.getComments()));
			vh.like_count.setText(String.valueOf(item.getUpvotes()));

			// createAt is in seconds. Multiplying by 1000L makes the product a long, so
			// millisecond values beyond the int range do not overflow.
			vh.date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(item.getCreateAt() * 1000L)));
			if (TextUtils.isEmpty(item.getContent())) {
				vh.content.setVisibility(View.GONE);
			} else {
				vh.content.setVisibility(View.VISIBLE);
				vh.content.setText(item.getContent());
			}

			// A tweet counts as a repost only when repostFromId is non-null and positive. Repost
			// rows show the first data image as a thumbnail and leave the grid empty.
			if (item.getRepostFromId() != null && item.getRepostFromId() > 0) {
				vh.forward_content_layout.setVisibility(View.VISIBLE);
				if (item.getDatas() != null && item.getDatas().size() >= 1) {
					vh.forward_image.setVisibility(View.VISIBLE);
					builder.showImageForEmptyUri(R.drawable.none_image_background);
					builder.showImageOnFail(R.drawable.none_image_background);
					builder.showImageOnLoading(R.drawable.progress_circular);
					ImageLoader.getInstance().displayImage(item.getDatas().get(0) + "?w=" + width + "&h=" + width + "&q=20", vh.forward_image, builder.build());
				} else {
					vh.forward_image.setVisibility(View.GONE);
				}
				vh.forward_content.setText(item.getRepostFrom());
				// The grid is cleared so a recycled row does not keep the previous tweet's images.
				vh.adapter.setList(new ArrayList<String>());
			} else {
				vh.forward_content_layout.setVisibility(View.GONE);
				// A null data list becomes an empty grid instead of being passed to setList.
				vh.adapter.setList(item.getDatas() == null ? new ArrayList<String>() : item.getDatas());
			}

			setLike(vh.like_count, vh.like, item.getIsUpvote());

			// Every clickable view gets the current position on each bind, so a recycled view
			// always points at the tweet now shown.
			vh.forward_count.setTag(location);
			vh.comment_count.setTag(location);
			vh.like_count.setTag(location);
			vh.forward.setTag(location);
			vh.comment.setTag(location);
			vh.like.setTag(location);
			vh.image.setTag(location);
			vh.forward_content_layout.setTag(location);
			// The row id is set to the position for the ClassCastException path in onClick.
			view.setId(location);
		}
		return view;
	}

	// 设置点赞状态
	private void setLike(TextView tv, View icon, Integer isLike) {
		// Any positive flag draws the liked style with red text and icon; zero or negative draws
		// grey text and a black icon.
		if (isLike > 0) {
			tv.setTextColor(0xffc40d26);
			icon.setBackgroundResource(R.drawable.circle_like_icon_red);
		} else {
			tv.setTextColor(0xff6e6e6e);
			icon.setBackgroundResource(R.drawable.circle_like_icon_black);
		}
	}

	private class ViewHolder {
		TextView source;
		TextView date;
		ImageView image;
		TextView name;

		View forward;
		View comment;
		View like;
		TextView forward_count;
		TextView comment_count;
		TextView like_count;

		NoScroolGridView gridView;

		TextView content;
		LinearLayout forward_content_layout;
		TextView forward_content;
		ImageView forward_image;
		ImageAdapter adapter;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		try {
			// Views tagged in getView hold an Integer position. The row view holds a ViewHolder,
			// so the cast throws and control goes to the catch below.
			Tweet item = list.get((int) view.getTag());
			switch (view.getId()) {
			case R.id.image:
				intent = new Intent(act, PersonalInformationActivity.class);
				String id = item.getUserId();
				intent.putExtra("id", id);
				break;
			case R.id.forward_content_layout:
				intent = new Intent(act, CircleContentActivity.class);
				intent.putExtra("id", item.getRepostFromId());
				break;
			case R.id.comment_icon:
			case R.id.comment_count:
				intent = new Intent(act, CircleContentActivity.class);
				intent.putExtra("id", item.getId());
				break;
			case R.id.forward_icon:
			case R.id.forward_count:
				intent = new Intent(act, CircleForwardActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("tweet", item);
				break;
			case R.id.like_icon:
			case R.id.like_count:
				// A position already in map has a request in flight, so further taps are ignored
				// until the handler removes it.
				if(map.containsKey(view.getTag()))return;
				map.put((int) view.getTag(), view);
				like((int) view.getTag());
				break;
			}
		} catch (ClassCastException e) {
			intent = new Intent(act, CircleContentActivity.class);
			intent.putExtra("id", list.get(view.getId()).getId());
		}
		if (intent != null) {
			sAR(intent, 0);
		}
	}

	/**
	 * Sends the opposite of the current state, 0 if upvoted and 1 otherwise. Every outcome goes
	 * back through handler as -2 or -3, so map is cleared either way.
	 */
	private void like(int position) {
		Tweet item = list.get(position);
		System.out.println(item.getId());
		SKApiManager.upvoteTweet(item.getId(), item.getIsUpvote() > 0 ? 0 : 1, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject data = JSON.parseObject(response.body().string());
					// Only status 0 counts as success. Any other status, a parse error or a
					// missing status frees the position and shows an alert without changing the
					// tweet.
					short status = data.getShort("status");

					if (status == 0) {
						Message msg = handler.obtainMessage();
						msg.what = -2;
						msg.arg1 = position;
						handler.sendMessage(msg);
					} else {
						// obtainMessage(-3, position, 0) puts the position in arg1, where the
						// handler reads it.
						handler.obtainMessage(-3, position, 0).sendToTarget();
						act.showAlertDialogOnMain("操作失败。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-3, position, 0).sendToTarget();
					act.showAlertDialogOnMain("操作失败。");
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				handler.obtainMessage(-3, position, 0).sendToTarget();
				act.showAlertDialogOnMain("操作失败。");
			}
		});
	}
}
