/*
 * Shows the contact list, keeps it current by polling the server, and opens a person's profile
 * when a row is tapped. A Handler-driven loop fetches friends at a fixed interval. A successful
 * response replaces the shared list on the handler's thread, writes it to the database and
 * refreshes the adapter. A failed fetch shows a toast and schedules one extra retry after a
 * shorter delay.
 */
package tech.belrovik.shuangkuai.communicate.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.ConnectPartnerContactAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;

// 通讯录
@SuppressWarnings("unused")
public class ContactPartnerContactsFragment extends BaseFragment {

	private ListView listView;
	private ConnectPartnerContactAdapter adapter;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every message code below is
	 * handled there, which keeps list and adapter changes off the network thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case -6:      // 重新刷新列表
					adapter.notifyDataSetChanged();
					break;
				case -2:    // 调度延迟获取通讯录
					getFriend();
					// Reschedules itself, so once started the fetch repeats every
					// live_service_get_friend milliseconds until onDestroy removes it.
					handler.sendEmptyMessageDelayed(-2, getResources().getInteger(R.integer.live_service_get_friend));
					break;
				case -1:  // 写入数据库，刷新列表
					FunctionUtil.writeFriendToDB(act, list);
					handler.sendEmptyMessage(-6);
					break;
				case -15:    // 获取通讯录列表失败的处理
					// A one-off retry that does not reschedule itself; the -2 loop keeps running
					// separately.
					getFriend();
					break;
				default:
					return false;
			}
			return true;
		}
	});

	private List<Contact> list = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the view and starts loading only once; later calls return the cached view, so
		// the polling loop is not started twice.
		if (mainView == null) {
			act = (BaseActivity) getActivity();
			mainView = View.inflate(act, R.layout.fragment_contact_partner_contacts, null);
			scale = WindowSizeUtil.getWindowScale(act, 640);
			lazyLoad();
		}
		return mainView;
	}

	@Override
	protected void lazyLoad() {
		setListView();
		// The first fetch runs at once rather than after one interval.
		handler.sendEmptyMessage(-2);
	}

	private void getFriend() {
		SKApiManager.queryFriend("", new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// Runs on OkHttp's background thread; a status of 0 counts as success, and any
					// other status or a parsing exception goes to fail.
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// The result replaces the whole list on the main thread. The adapter shares
						// this list object, so it sees the new data.
						final List<Contact> result = JSON.parseArray(json.getString("result"), Contact.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								list.clear();
								list.addAll(result);
								TextUtil.filledData(list);
								handler.sendEmptyMessage(-1);
							}
						});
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

	private void fail() {
		showToastOnMain("获取联系人失败");
		// The retry waits a third of the polling interval, e.g. 30000 ms gives 10000 ms; if
		// reading the resource throws, it waits 100000 ms instead.
		try {
			// 获取通讯录失败时，延迟获取通讯录
			handler.sendEmptyMessageDelayed(-15, getResources().getInteger(R.integer.live_service_get_friend) / 3);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessageDelayed(-15, 100000);
		}
	}

	private void setListView() {
		listView = (ListView) mainView.findViewById(R.id.listView);
		adapter = new ConnectPartnerContactAdapter(act, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(act, PersonalInformationActivity.class);
				// The tapped position indexes the shared list directly to pick the contact's id.
				intent.putExtra("id", list.get(position).getId());
				sA(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(-2);    // 移除通讯录调度
		super.onDestroy();
	}
}
