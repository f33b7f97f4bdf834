/*
 * Shows one user's profile header above a pull-to-refresh list of that user's tweets, where the
 * viewer can edit their own profile, add the user as a friend, or open a chat. The user id comes
 * from the launching intent. Each resume fetches the profile and the first tweet page through
 * SKApiManager, and the OkHttp callbacks parse the JSON off the main thread. They post results to
 * the handler, which is the only code that touches the views. page and mode are set before each
 * request, and the handler reads them to append or replace the list.
 */
package tech.belrovik.shuangkuai.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.CircleListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.CircleImageView;

public class MyCircleListActivity extends BaseActivity {

	// 0: profile loaded, -1: tweet page loaded, -6: refresh finished
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only the viewer's own profile is written back into the global
				// BelrovikSKApplication.user.
				if (self) {
					toInfoModify.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					BelrovikSKApplication.user = user;
					toInfoModify.setText(R.string.info_modify_text);
				} else {
					// For another user, relation 0 turns the button into an add-friend action, and
					// any other relation hides it and shows the bottom bar that holds the chat
					// button.
					if(user.getRelation()==0){
						toInfoModify.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.GONE);
						toInfoModify.setText(R.string.info_add_friend);
					}else{
						toInfoModify.setVisibility(View.GONE);
						bottom.setVisibility(View.VISIBLE);
					}
				}
				// The placeholder images are set on the builder held in BaseAdapter.builder
				// itself, so they remain on that shared builder after this call.
				DisplayImageOptions.Builder builder = BaseAdapter.builder;
				builder.showImageForEmptyUri(R.drawable.image_default);
				builder.showImageOnFail(R.drawable.image_default);
				builder.showImageOnLoading(R.drawable.image_default);
				ImageLoader.getInstance().displayImage(user.getPortrait(), image,
						builder.build());
				name.setText(user.getName());
				introduction.setText(getString(R.string.introduction)
						+ (TextUtils.isEmpty(user.getIntro()) ? "未填写" : user.getIntro()));
				break;
			case -1:
				List<Tweet> tmp = (List<Tweet>) msg.obj;
				// A null or empty page changes nothing, so a refresh that returns no tweets keeps
				// the entries already shown.
				if (tmp != null && tmp.size() > 0) {
					switch (mode) {
					case 0:
						list.addAll(tmp);
						break;
					case 1:
						// removeAll(list) empties the list in place, so the adapter keeps the same
						// instance it was built with.
						list.removeAll(list);
						list.addAll(tmp);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// Both loading indicators are finished because the handler does not track whether
				// a header refresh or a footer load started the request.
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				break;
			default:
				return false;
			}
			return true;
		}
	});

	private static final int UPDATE_DATA = 0;
	/**
	 * Page number for the next tweet request, starting at 1. It is changed before each request and
	 * by a failed append.
	 */
	private int page = 1;
	/**
	 * Resume uses DEFAULT_SIZE and pulls use GET_DATA_SIZE, and both ask for 20 tweets.
	 */
	private static final int DEFAULT_SIZE = 20;
	private static final int GET_DATA_SIZE = 20;
	@Bind(R.id.refreshLoadMore)
	AbPullToRefreshView mAbPullToRefreshView;
	@Bind(R.id.mListView)
	ListView mListView;
	private List<Tweet> list = new ArrayList<Tweet>();
	private BaseAdapter adapter;
	// 0: append the loaded page, 1: replace the list with it
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle_list);
		init();
	}

	private void init() {
		id = getIntent().getStringExtra("id");
		// Without an id there is nothing to load, so the screen cancels and closes before any
		// views are set up.
		if (id == null) {
			this.setResult(Activity.RESULT_CANCELED);
			show("无法查看该用户信息");
			exit();
		} else {
			// self decides whether the header button edits the profile or adds a friend, and
			// whether the loaded profile replaces the global user.
			self = String.valueOf(id).equals(
					BelrovikSKApplication.user.getUserid());
			frameworkInit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the edit screen reloads the profile and resets
		// the list to page 1 in replace mode.
		getInformationData();
		page = 1;
		mode = 1;
		getData(DEFAULT_SIZE);
	}

	private User user;

	private void getInformationData() {
		SKApiManager.queryUserProfile(id, new Callback() {

			@Override
			public void onResponse(Response arg0) throws IOException {
				try {
					// This runs on an OkHttp worker thread, so user is assigned here and the views
					// change only through message 0.
					JSONObject json = JSON.parseObject(arg0.body().string());
					// A missing status or result, or any parse error, also reaches fail through
					// the catch.
					if (json.getShort("status") == 0) {
						System.out.println(json.toJSONString());
						user = JSON.parseObject(json.getString("result"),
								User.class);
						if (user == null) {
							fail();
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}

			// Every profile failure shows a toast and closes the screen, because the header has
			// nothing to show without a user.
			private void fail() {
				showToastOnMain("无法查看该用户信息");
				exit();
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				fail();
			}
		});

	}

	private void getData(int size) {
		SKApiManager.queryTweet(id, "", page, size, new Callback() {

			@Override
			public void onResponse(Response arg0) throws IOException {
				try {
					JSONObject json = JSON.parseObject(arg0.body().string());
					if (json.getShort("status") == 0) {
						System.out.println(JSON.parseObject(
								json.getString("page")).getString("result"));
						// The tweets are a JSON string under page.result, so they are parsed
						// twice. The local list shadows the field and is handed to the handler,
						// which merges it on the main thread.
						List<Tweet> list = JSON.parseArray(JSON
								.parseObject(json.getString("page"))
								.getString("result"), Tweet.class);
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						fail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}

			// A failed page still stops the spinners, and a failed next page is asked for again.
			private void fail() {
				// For example, a footer pull raises page from 2 to 3. If page 3 fails it drops
				// back to 2, and the next pull asks for 3 again. In mode 1, page stays at 1.
				if (mode == 0 && page > 1) {
					page--;
				}
				showAlertDialogOnMain("数据加载失败");
				handler.sendEmptyMessage(-6);
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				fail();
			}
		});
	}

	private String id;
	private CircleImageView image;
	private TextView name, introduction;
	private Button toInfoModify;
	private boolean self;
	private View header;
	@Bind(R.id.to_chat)
	View to_chat;
	@Bind(R.id.bottom)
	View bottom;

	private void frameworkInit() {
		// setListView must run first because it inflates header, and the other two methods search
		// header for their views.
		setListView();
		setHearder();
		setPageSelectLayout();
	}

	private void setListView() {
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// A header refresh restarts at page 1 in replace mode, while the footer
						// listener below advances the page in append mode.
						page = 1;
						mode = 1;
						getData(GET_DATA_SIZE);
					}
				});
		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						page++;
						mode = 0;
						getData(GET_DATA_SIZE);
					}
				});
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// The header is added before setAdapter because older Android versions throw when a header
		// is added after an adapter is set.
		header = View.inflate(this, R.layout.layout_circle_list_header, null);
		mListView.addHeaderView(header);
		// Sizes here are pixel values multiplied by scale and truncated by the int cast. With
		// scale 0.5, the divider is 10 and the back button is 45 by 45.
		mListView.setDividerHeight((int) (scale * 20));
		adapter = new CircleListAdapter(this, list);
		mListView.setAdapter(adapter);
	}

	private TextView information_btn;

	private void setPageSelectLayout() {
		information_btn = (TextView) header.findViewById(R.id.information_btn);
		int[] ids = { R.id.information_btn, R.id.circle_btn };
		for (int id : ids) {
			// Both tab labels get the same size and padding, but only the information tab gets a
			// click listener.
			TextUtil.setTextSize(header.findViewById(id), scale * 26);
			header.findViewById(id).setPadding((int) (scale * 20),
					(int) (scale * 10), (int) (scale * 20), (int) (scale * 10));
		}
		information_btn.setOnClickListener(this);
	}

	private void setHearder() {
		header.findViewById(R.id.layout1).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (scale * 300)));
		View toBack = header.findViewById(R.id.toBack);
		// rlp is reused for each view: the code reads the view's RelativeLayout params, changes
		// them, and sets them back.
		rlp = (RelativeLayout.LayoutParams) toBack.getLayoutParams();
		rlp.width = (int) (scale * 90);
		rlp.height = (int) (scale * 90);
		toBack.setLayoutParams(rlp);
		toBack.setOnClickListener(this);
		toInfoModify = (Button) header.findViewById(R.id.toInfoModify);
		TextUtil.setTextSize(toInfoModify, scale * 30);
		toInfoModify.setPadding((int) (scale * 20), (int) (scale * 20),
				(int) (scale * 20), (int) (scale * 20));
		toInfoModify.setOnClickListener(this);
		image = (CircleImageView) header.findViewById(R.id.image);
		rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rlp.bottomMargin = (int) (scale * 10);
		rlp.height = (int) (scale * 100);
		rlp.width = (int) (scale * 100);
		image.setLayoutParams(rlp);
		name = (TextView) header.findViewById(R.id.name);
		introduction = (TextView) header.findViewById(R.id.introduction);
		TextUtil.setTextSize(name, scale * 30);
		TextUtil.setTextSize(introduction, scale * 30);
		// The button stays blank until message 0 sets its label from self and the relation.
		toInfoModify.setText("");
		rlp = (RelativeLayout.LayoutParams) to_chat.getLayoutParams();
		rlp.width = (int) (scale * 540);
		rlp.height = (int) (scale * 80);
		to_chat.setLayoutParams(rlp);
		to_chat.setOnClickListener(this);
		TextUtil.setTextSize(to_chat, scale * 30);
		bottom.setPadding(0, (int) (scale * 10), 0, (int) (scale * 10));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_chat:
			Intent intent = new Intent(this, ChatActivity.class);
			// This reads user, so it depends on the profile having loaded; the chat bar becomes
			// visible only in message 0, after user is set.
			intent.putExtra("id", user.getUserid());
			intent.putExtra("rtc_key", user.getRtcKey());
			intent.putExtra("name", user.getName());
			sA(intent);
			break;
		case R.id.toBack:
			this.setResult(Activity.RESULT_CANCELED);
			exit();
			break;
		case R.id.toInfoModify:
			if (self) {
				intent = new Intent(this, PersonalInfoModifyActivity.class);
				// The edited profile is picked up by the reload in onResume when this screen
				// returns.
				sAR(intent, 0);
			} else {
				// A relation other than 0 does nothing here, and in that case the handler has
				// hidden the button.
				if (user.getRelation() == 0) {
					addFriend();
				}
			}
			break;
		case R.id.information_btn:
			intent = new Intent(this, PersonalInformationActivity.class);
			intent.putExtra("id", id);
			sA(intent);
			// The information screen replaces this one instead of stacking above it.
			exit();
			break;
		}
	}

	private void addFriend() {
		SKApiManager.addUserRelation(user.getUserid(), null, 1, new Callback() {

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				fail();
			}

			@Override
			public void onResponse(Response arg0) throws IOException {
				try {
					JSONObject json = JSON.parseObject(arg0.body().string());
					if (json.getShort("status") == 0) {
						// On success the relation is set locally to 1 and message 0 is resent.
						// That hides the add-friend button and shows the chat bar without
						// refetching the profile.
						user.setRelation(1);
						handler.sendEmptyMessage(0);
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}
		});
	}

	/**
	 * Failure path for addFriend's callback. Unlike the profile failure, it only shows a dialog
	 * and leaves the screen open.
	 */
	private void fail() {
		showAlertDialogOnMain("添加好友失败。");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK. The result is set to cancelled and exit is called, and then
		// the event still goes to the superclass.
		if (4 == keyCode) {
			this.setResult(Activity.RESULT_CANCELED);
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
