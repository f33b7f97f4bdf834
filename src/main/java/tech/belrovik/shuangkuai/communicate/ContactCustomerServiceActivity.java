/*
 * Lists the user's sales conversations, each shown by its latest message, newest first. onResume,
 * a pull on the list header and any "new_message" broadcast all call getConv. getConv clears the
 * shared list, opens the IM client and queries conversations. For each conversation whose name
 * starts with "Sales-", it starts an Async task that fetches the last message and adds it through
 * addToList, which re-sorts the list and refreshes the adapter. A generation counter drops results
 * from a reload that a newer reload has replaced. Tapping a row opens ChatActivity for that
 * conversation.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.ContactCustomerMessageAdapter;
import tech.belrovik.shuangkuai.api.model.Message;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class ContactCustomerServiceActivity extends BaseActivity{
	@Bind(R.id.mPullRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@Bind(R.id.mListView)
	ListView mListView;
	private BaseAdapter adapter;
	/**
	 * Passes every "new_message" broadcast on to getConv.
	 */
	private BroadcastReceiver receiver = new Receiver();
	/**
	 * Set only when the receiver was registered in init, so onDestroy does not unregister a
	 * receiver that was never registered.
	 */
	private boolean registered;
	/**
	 * Raised by each getConv call; callbacks and tasks keep the value from their own reload and
	 * drop their results when it has changed. For example, two quick refreshes give 1 and then 2,
	 * so late answers from reload 1 are ignored.
	 */
	private volatile int generation;
	/**
	 * Shared by the adapter, the row click handler and addToList; getConv empties it before each
	 * reload.
	 */
	private List<Message> list = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_customer_service);
		init();
	}

	private void init() {
		// Without a user, id and user id, the activity goes to login and skips the list setup and
		// the receiver registration.
		if(BelrovikSKApplication.user == null 
				|| BelrovikSKApplication.user.getId() == null 
				|| BelrovikSKApplication.user.getUserid() == null){
			FunctionUtil.toLogin(this);
		}else{
			frameworkInit();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("new_message");
			registerReceiver(receiver, intentFilter);
			registered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (registered) {
			unregisterReceiver(receiver);
		}
	}

	/* 框架设置 */
	private void frameworkInit() {
		addHeader();
		setListView();
	}
	/* 设置头部 */
	private final void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(-3928794);
		TextView mTV = (TextView) V(R.id.HEADER_TITLE_ID);
		mTV.setTextColor(-1);
		mTV.setText(R.string.title_activity_contact_customer_service);

		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}

	private void setListView() {
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Ends the pull indicator at once; the reload then runs on its own through
				// callbacks.
				view.onHeaderRefreshFinish();
				getConv();
			}
		});
		adapter = new ContactCustomerMessageAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ContactCustomerServiceActivity.this, ChatActivity.class);
				ArrayList<String> members = new ArrayList<String>();
				// Collects the conversation's members other than the current user's rtc key. The
				// list's toString form, such as "[a, b]", is passed as the "rtc_key" extra.
				for(String s : list.get(position).getMembers()){
					if(!s.equals(BelrovikSKApplication.user.getRtcKey())){
						members.add(s);
					}
				}
				i.putExtra("rtc_key", members.toString());
				i.putExtra("conv", list.get(position).getConversationId());
				i.putExtra("name", list.get(position).getName());
				sAR(i, 0);
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Reloads each time the activity comes to the front, including on return from
		// ChatActivity.
		getConv();
	}

	private synchronized void getConv(){
		list.clear();
		// Increments the counter and keeps the new value for this reload's conversation callback.
		final int gen = ++generation;
		String id = BelrovikSKApplication.user.getRtcKey();
		final AVIMClient tom = AVIMClient.getInstance(id);

		tom.open(new AVIMClientCallback() {

			@Override
			public void done(AVIMClient client, AVIMException e) {

				if (e == null) {
					System.out.println("登录成功");
				} else {
					onFail();
					return;
				}

				AVIMConversationQuery query = client.getQuery();
				// Short.MAX_VALUE is 32767, so the query asks for as many conversations as the
				// service will return.
				query.limit(Short.MAX_VALUE);
				// Uses the network and falls back to the cached result when the network request
				// fails.
				query.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
				query.findInBackground(new AVIMConversationQueryCallback() {

					@Override
					public void done(List<AVIMConversation> convs, AVIMException e) {
						// Drops the answer when a newer getConv call has started since this one.
						if (gen != generation) return;
						if (e == null) {
							
							for (AVIMConversation con : convs) {

								String name = con.getName();

								System.out.println("Conversation:" + name + "," + con.getConversationId());

								if(!TextUtils.isEmpty(name)){
									// Only conversations whose name begins with "Sales-" are
									// listed.
									if(name.indexOf("Sales-") == 0){
										// Starts one task per conversation, so rows arrive one by
										// one and in no fixed order.
										new Async().execute(con);
									}
								}
							}

						} else {
							show("连接失败");
						}

					}
				});
			}

			private void onFail() {
				show("连接失败");
			}
		});
	}

	/**
	 * Synchronized with getConv so that adding, sorting and clearing the shared list do not
	 * overlap.
	 */
	private synchronized void addToList(Message msg) {
		System.out.println(msg);
		list.add(msg);
		// Sorts newest first: for timestamps 5 and 9, compare(5, 9) returns 1, which puts 9 before
		// 5.
		Collections.sort(list, new Comparator<Message> () {

			@Override
			public int compare(Message lhs, Message rhs) {
				return rhs.getTimestamp()>lhs.getTimestamp()?1:rhs.getTimestamp()<lhs.getTimestamp()?-1:0;
			}
		});
		adapter.notifyDataSetChanged();
		
	}

	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			getConv();
		}
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.HEADER_LEFT_BTN_ID:
				setResult(0);
				exit();
				break;
			case R.id.HEADER_RIGHT_BTN_ID:
				show("搜索");
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets result 0 and calls exit before the default handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(0);
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class Async extends AsyncTask<AVIMConversation, Void, Void>{
		private AVIMConversation conversation;
		private Message msg = new Message();
		/**
		 * Takes the counter's value when the task is created, which is inside the conversation
		 * callback of the reload that created it.
		 */
		private int gen = generation;
		@Override
		protected Void doInBackground(final AVIMConversation... params) {
			conversation = params[0];
			// Asks only for the most recent message; the callback may arrive after doInBackground
			// has returned.
			conversation.queryMessages(1,
                    new AVIMMessagesQueryCallback() {

                        @Override
                        public void done(List<AVIMMessage> list, AVIMException e) {
                            // list 是消息的结果集合
                            if(e==null){
                            	System.out.println(list==null||list.size()<1?"null":list.get(0).getContent());
                            	if (list != null && list.size() > 0) {
									AVIMMessage item = list.get(0);
									
									msg.setContent(item.getContent());
									msg.setConversationId(item.getConversationId());
									msg.setFrom(item.getFrom());
									msg.setStatus(item.getMessageStatus());
									msg.setTimestamp(item.getTimestamp());
									msg.setMessageId(item.getMessageId());
									msg.setReceiptTimestamp(item.getReceiptTimestamp());
									msg.setIoType(item.getMessageIOType());
									msg.setMembers(conversation.getMembers());
									String name = conversation.getName();
									if(!TextUtils.isEmpty(name)){
										if(name.indexOf("Sales-") == 0){
											// Removes the prefix for display, so "Sales-abc"
											// becomes "abc".
											name = name.substring("Sales-".length(), name.length());
										}
									}
									msg.setName(name);
									// Adds the row only when no newer reload has started.
									if (gen == generation) addToList(msg);
								} 
                            }else{
                            	e.printStackTrace();
                            }
                            
                        }
                    });
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
		
	}
}
