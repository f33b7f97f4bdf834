/*
 * Lists customers from the local SQLite database, lets the user filter them by all, status or
 * level and by a name search, opens a customer's details on tap and deletes a customer from the
 * swipe-revealed right view. setPageOptionStyle drives every reload: tab 0 queries at once, while
 * the status and level tabs open a popup whose dismissal calls setPageOptionStyle(null), which
 * runs the filtered query with the picked row index. Each query fills its own buffer list and
 * getData appends that into list, the one list the adapter shows, so list must be cleared before
 * each load.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.AllMerchandisePopWindowAdapter;
import tech.belrovik.shuangkuai.adapter.CustomerManagementAdapter;
import tech.belrovik.shuangkuai.api.model.Customer;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

/**
 * CustomerManagementActivity客户管理
 */
public class CustomerManagementActivity extends BaseActivity {

	@Bind(R.id.mListView)
	SwipeListView mListView;

	@Bind(R.id.page_selector)
	LinearLayout pageSelector;

	@Bind(R.id.search_edit)
	EditText searchEdit;

	@Bind(R.id.search_btn)
	Button searchBtn;

	/**
	 * Opened in init and closed in onDestroy; getData and the delete handler reopen it when
	 * needed.
	 */
	private SQLiteDatabase db;

	/**
	 * Search text, first taken from the "key" intent extra and later from the search box; null or
	 * empty means no name filter.
	 */
	private String key;

	/**
	 * Columns 4 and 6 are both create_at times, so getData reads them by position. Keep this
	 * column order if the select list changes. With max() on column 6, SQLite takes content from
	 * the same latest log row.
	 */
	private String query = "select c.ID,c.name,c.status,c.fullname,c.create_at,l.content,max(l.create_at) from Customer c left join work_log l on c.ID=l.object_id ";
	/**
	 * Grouping by c.ID yields one row per customer even when it has many work_log rows, and the
	 * left join keeps customers that have no log rows.
	 */
	private String orderBy=" group by c.ID order by c.name,l.create_at desc";

	private BaseAdapter adapter;
	/**
	 * The rows the adapter displays; the three lists below only buffer one query's results before
	 * getData copies them here.
	 */
	private List<Customer> list = new ArrayList<>();
	private List<Customer> allList = new ArrayList<>();
	private List<Customer> stateList = new ArrayList<>();
	private List<Customer> levelList = new ArrayList<>();

	private ConfirmDialog dialog;

	// 待删除客户在列表中的位置
	private int deletePosition;

	private PopupWindow popupWindow;
	private BaseAdapter popupWindowAdapter;
	private List<String> popupWindowList = new ArrayList<>();

	/**
	 * Row index picked in the status or level popup, written into the SQL as the status or level
	 * value; reset to 0 each time the popup opens.
	 */
	private int selectIndex = 0;

	/**
	 * Active tab as option number (child index / 2): 0 all, 1 status, 2 level; -1 until the first
	 * non-null setPageOptionStyle call.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_management);
		init();
	}

	private void init() {
		key = getIntent().getStringExtra("key");
		db = DBUtil.getInstance(this).getWritableDatabase();
		frameworkInit();
		searchEdit.setText(key);
		// Loads the unfiltered list using the key from the intent; onResume loads again, which
		// does not duplicate rows because each load clears list first.
		setPageOptionStyle(0);
	}

	/**
	 * 获取所有数据
	 */
	private void getAllList() {
		// Clearing the buffer first keeps repeated loads from appending duplicates.
		allList.removeAll(allList);
		String sql;
		String[] args;
		if(TextUtils.isEmpty(key)){
			sql=query+orderBy;
			args=new String[]{};
		}else{
			// Both placeholders get the same pattern, so key "li" matches any name or fullname
			// containing "li"; the where clause sits between the join and the group by.
			sql=query+" where name like ? or fullname like ?"+orderBy;
			args=new String[]{"%"+key+"%", "%"+key+"%"};
		}
		System.out.println(sql);
		getData(sql, args, allList);
	}

	/**
	 * 获取指定状态的客户
	 */
	private void getStatusList() {
		stateList.removeAll(stateList);
		String sql;
		String[] args;
		if(TextUtils.isEmpty(key)){
			// selectIndex is an int, so it is joined into the SQL as a number rather than bound as
			// an argument.
			sql=query+" where status="+selectIndex+orderBy;
			args=new String[]{};
		}else{
			// The parentheses apply the status test to both like branches; without them "a or b
			// and status=x" would filter only the fullname matches.
			sql=query+" where (name like ? or fullname like ?) and status="+selectIndex+orderBy;
			args=new String[]{"%"+key+"%", "%"+key+"%"};
		}
		getData(sql, args, stateList);
	}

	/**
	 * 获取指定级别的客户
	 */
	private void getLevelList() {
		levelList.removeAll(levelList);
		String sql;
		String[] args;
		if(TextUtils.isEmpty(key)){
			// Same shape as getStatusList, filtering on level instead of status.
			sql=query+" where level="+selectIndex+orderBy;
			args=new String[]{};
		}else{
			sql=query+" where (name like ? or fullname like ?) and level="+selectIndex+orderBy;
			args=new String[]{"%"+key+"%", "%"+key+"%"};
		}
		getData(sql, args, levelList);
	}

	/**
	 * 从本地数据库中获取客户列表
	 *
	 * @param sql 查询语句
	 * @param args 查询参数
	 * @param temp 存放结果的列表
	 */
	private void getData(String sql, String[] args, List<Customer> temp) {
		// Reopens the database if it was closed or never opened, so a load does not query a closed
		// handle.
		if (db == null || !db.isOpen()) {
			db = DBUtil.getInstance(CustomerManagementActivity.this)
					.getWritableDatabase();
		}
		Cursor c = db.rawQuery(sql, args);
		if (c.moveToFirst()) {
			do {
				Customer cu = new Customer();
				// Uniquely named columns are looked up by name; the two create_at values share a
				// name, so they are read by position below.
				cu.setId(c.getString(c.getColumnIndex("ID")));
				cu.setName(c.getString(c.getColumnIndex("name")));
				cu.setStatus(c.getInt(c.getColumnIndex("status")));
				cu.setFullname(c.getString(c.getColumnIndex("fullname")));
				cu.setComment(c.getString(c.getColumnIndex("content")));
				// Stored values are multiplied by the long 1000L, which widens before multiplying,
				// so a large int does not overflow; 90 becomes 90000.
				cu.setCreateAt(c.getInt(4) * 1000L);
				cu.setComment_at(c.getInt(6) * 1000L);
				temp.add(cu);
			} while (c.moveToNext());
		}
		c.close();
		// Appends rather than replaces, relying on the caller having cleared list. Notifying here
		// refreshes the view after the popup path, where setPageOptionStyle notified while list
		// was still empty.
		list.addAll(temp);
		adapter.notifyDataSetChanged();
	}

	/**
	 * setListView creates the adapter that getData notifies, so this must run before any load.
	 */
	private void frameworkInit() {
		addHeader();
		setSearchLayout();
		addPageOptions();
		setListView();
	}

	private void setListView() {
		// Sizes throughout are design values multiplied by the inherited scale factor.
		mListView.setPadding((int) (scale * 20), 0, 0, 0);
		adapter = new CustomerManagementAdapter(this, list,
				new SwipeListView.OnItemRightClickListener() {

					@Override
					public void onRightClick(View view, int position) {
						showConfirmDialog(position);
					}
				});
		mListView.setAdapter(adapter);
		mListView.setRightViewWidth((int)(scale*200));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a row's right view is open, a tap only closes it instead of opening
				// details.
				if (mListView.isToggle()) {
					mListView.ToggleRight(null, false);
				} else {
					Intent intent=new Intent(CustomerManagementActivity.this,CustomerInformationActivity.class);
					// The position indexes list, the same list the adapter shows, so it matches
					// the tapped row.
					intent.putExtra("id", list.get(position).getId());
					sAR(intent, 0);
				}
			}
		});
	}

	/**
	 * 确认并删除客户
	 * @param location 客户在列表中的位置
	 */
	private void showConfirmDialog(int location) {
		// The dialog and its listeners are created only once, so they read the position from this
		// field rather than capturing location.
		deletePosition=location;
		if(dialog==null){
			dialog=new ConfirmDialog(this, "提醒", "确定删除该客户？");
			dialog.show();
			dialog.setButton("删除", "取消");
			dialog.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					db= DBUtil.getInstance(CustomerManagementActivity.this).getWritableDatabase();
					// Deletes only the Customer row. The entry is removed from list, while allList
					// and the other buffers keep it until the next load.
					db.delete("Customer", "ID=?",
							new String[]{list.get(deletePosition).getId()});
					list.remove(deletePosition);
					dialog.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Runs for both buttons, since each dismisses. It refreshes the adapter and closes any
			// open right view when rows remain.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
                    adapter.notifyDataSetChanged();
					if(list.size()>0){
						mListView.ToggleRight(null, false);
					}
				}
			});
		}else{
			dialog.show();
		}
	}

	/**
	 * 添加筛选选项
	 */
	private void addPageOptions() {
		// Children alternate item, gap, item: three filter strings give five children, with items
		// at 0, 2 and 4. setPageOptionStyle relies on this layout.
		pageSelector.removeAllViews();
		int index = 0;
		String[] arr = getResources().getStringArray(
				R.array.customer_management_filter);
		for (String text : arr) {
			final View item = View.inflate(this,
					R.layout.layout_item_merchandise_page_selector, null);
			// Zero width with weight 1 splits the row evenly among the option items; the
			// separators take 1 pixel each.
			llp = new LinearLayout.LayoutParams(0,
					(int) (scale * 72));
			llp.weight = 1;
			item.setLayoutParams(llp);
			item.setPadding(0, 0, 0, (int)(scale*15));
			// The id is the option number, and the click handler doubles it to get the child
			// index.
			item.setId(index);
			pageSelector.addView(item);
			TextView titleView = (TextView) item.findViewById(R.id.text);
			titleView.setText(text);
			TextUtil.setTextSize(titleView, scale * 24);
			titleView.setPadding(0, (int) (scale * 12), 0,
					(int) (scale * 12));
			final View border = item.findViewById(R.id.border);
			rlp = (RelativeLayout.LayoutParams) border
					.getLayoutParams();
			rlp.width=(int)(scale*155);
			border.setLayoutParams(rlp);
			// Every option after the first gets the arrow icon; option 0 shows none.
			if (index > 0) {
				final View icon = item.findViewById(R.id.icon);
				rlp = (RelativeLayout.LayoutParams) icon
						.getLayoutParams();
				rlp.width = (int) (scale * 16);
				rlp.height = (int) (scale * 8);
				rlp.topMargin = (int) (scale * 25);
				rlp.leftMargin = (int) (scale * 6);
				icon.setLayoutParams(rlp);
				icon.setVisibility(View.VISIBLE);
			}
			// A 1-pixel-wide separator follows every item except the last.
			if (index < arr.length - 1) {
				RelativeLayout gapLayout = new RelativeLayout(this);
				llp = new LinearLayout.LayoutParams(1,
						(int) (scale * 72));
				gapLayout.setLayoutParams(llp);
				gapLayout.setPadding(0, 0, 0, (int) (scale * 30));
				View gap = new View(this);
				gap.setBackgroundColor(0xff636363);
				rlp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (scale * 30));
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
				gap.setLayoutParams(rlp);
				gapLayout.addView(gap);
				pageSelector.addView(gapLayout);
			}
			index++;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// For example, the third option has id 2, so child 4 is styled and
					// currentIndex becomes 2.
					setPageOptionStyle(view.getId() * 2);
				}
			});
		}
	}

	/**
	 * A non-null index is a child position and starts a new load or popup. Null comes from the
	 * popup's dismissal and runs the status or level query for the current tab.
	 */
	private void setPageOptionStyle(Integer index) {
		if (index != null) {
			currentIndex = index / 2;
			// Steps by two to touch only option items, skipping the gap views.
			for (int i = 0; i < pageSelector.getChildCount(); i += 2) {
				View v = pageSelector.getChildAt(i);
				v.findViewById(R.id.border).setBackgroundColor(0xc40d26);
				((TextView) v.findViewById(R.id.text)).setTextColor(0xff040404);
				((ImageView) v.findViewById(R.id.icon))
						.setImageResource(R.drawable.more_down_icon);
			}
			View v = pageSelector.getChildAt(index);
			v.findViewById(R.id.border).setBackgroundColor(0xffc40d26);
			((TextView) v.findViewById(R.id.text)).setTextColor(0xffc40d26);
			((ImageView) v.findViewById(R.id.icon))
					.setImageResource(R.drawable.more_up_icon);
			// Cleared for every tab. For tabs 1 and 2 the list stays empty, and the notify below
			// shows it empty, until the popup is dismissed.
			list.removeAll(list);
			switch (index / 2) {
				case 0:
					getAllList();
					break;
				case 1:
					showPopWindow(v, R.array.customer_management_filter_state);
					break;
				case 2:
					showPopWindow(v, R.array.customer_management_filter_level);
					break;
				default:
					break;
			}
			adapter.notifyDataSetChanged();
		} else {
			// Restores the down arrows once the popup closes; the tab's highlight stays.
			for (int i = 0; i < pageSelector.getChildCount(); i += 2) {
				((ImageView) pageSelector.getChildAt(i).findViewById(R.id.icon))
						.setImageResource(R.drawable.more_down_icon);
			}
			// Tab 0 shows no popup, so it has no query here.
			switch (currentIndex) {
				case 1:
					getStatusList();
					break;
				case 2:
					getLevelList();
					break;
				default:
					break;
			}
		}
	}

	private void showPopWindow(View parent, int arrId) {
		// The popup, its adapter and its listeners are created once; later calls only refill
		// popupWindowList for the requested array.
		if (popupWindow == null) {
			View view = View.inflate(this, R.layout.popwindow_filter,
					null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			llp = (LinearLayout.LayoutParams) listView
					.getLayoutParams();
			llp.leftMargin = (int) (scale * 20);
			listView.setLayoutParams(llp);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindowAdapter = new AllMerchandisePopWindowAdapter(this,
					popupWindowList);
			listView.setAdapter(popupWindowAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Stores the pick before dismissing, because the dismiss listener reads
					// selectIndex to build the query.
					selectIndex = position;
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setPageOptionStyle(null);
				}
			});
		}
		// Reset so that a popup closed without a pick filters by value 0.
		selectIndex = 0;
		popupWindowList.removeAll(popupWindowList);
		for (String str : getResources().getStringArray(arrId)) {
			popupWindowList.add(str);
		}
		popupWindowAdapter.notifyDataSetChanged();
		popupWindowAdapter.setTagId(arrId);
		// A focusable, outside-touchable popup with a background lets a touch outside close it,
		// which still triggers the dismiss listener.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Opens under the tapped tab, offset 1 pixel down.
		popupWindow.showAsDropDown(parent, 0, 1);
	}

	private void setSearchLayout() {
		V(R.id.search_layout).setPadding((int) (scale * 20),
				(int) (scale * 15), (int) (scale * 20), (int) (scale * 15));
		rlp = (RelativeLayout.LayoutParams) searchEdit
				.getLayoutParams();
		rlp.height = (int) (scale * 50);
		searchEdit.setLayoutParams(rlp);
		searchEdit.setPadding((int) (scale * 50), 0, (int) (scale * 10), 0);
		TextUtil.setTextSize(searchEdit, scale * 24);
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Any editor action runs the search, and returning true consumes it.
						search();
						return true;
					}
				});
		rlp = (RelativeLayout.LayoutParams) searchBtn
				.getLayoutParams();
		rlp.width = (int) (scale * 50);
		searchBtn.setLayoutParams(rlp);
		searchBtn.setOnClickListener(this);
	}

	private void search() {
		key = searchEdit.getText().toString();
		hideKeyboard();
		// Returns to tab 0 so the new key applies to the full list.
		setPageOptionStyle(0);
	}

	private void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
				.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(0xffc40d26);
		TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(0xffffffff);
		title.setText(R.string.title_activity_customer_management);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(
				R.drawable.button_toback_icon);
		// The activity handles clicks for both header buttons and the search button, dispatched by
		// view id in onClick.
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
		right.setText(R.string.create);
		right.setOnClickListener(this);
		rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		right.setLayoutParams(rlp);
		right.setPadding(0, 0, (int) (scale * 20), 0);

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Only the create button sets an intent, which is then passed to sAR with 0.
		switch (view.getId()) {
			case R.id.HEADER_LEFT_BTN_ID:
				setResult(RESULT_CANCELED);
				exit();
				break;
			case R.id.HEADER_RIGHT_BTN_ID:
				intent = new Intent(this, CreateCustomerActivity.class);
				break;
			case R.id.search_btn:
				search();
				break;
			default:
				break;
		}
		if (intent != null) {
			sAR(intent, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before exit so the caller sees a cancel; the key event still reaches
		// the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED);
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen, for example after creating or viewing a customer, reloads
		// the full list and resets the filter to tab 0.
		setPageOptionStyle(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing here is why getData checks for an open handle before querying.
		if (db != null) {
			db.close();
		}
	}
}
