/*
 * Shows one schedule row from the local SQLite database, chosen by the "id" intent extra, together
 * with its work_log comments. The user can add, delete and open comments, flip the schedule
 * between done and not done, or open the modify screen. Startup runs layout setup, then getData,
 * which opens the shared database handle and fills the text views, then getComment, which uses
 * that handle to load the comment list. Result_type records whether anything changed and is
 * returned to the caller by toBack. The database is closed in onDestroy.
 */
package tech.belrovik.shuangkuai.communicate;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.MissionPlanningLogsAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Schedule;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.receiver.NotificationReceiver;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.NoScrollSwipeListView;

/**
 * 提醒规划信息
 * 
 */
public class MissionPlanningInfomationActivity extends BaseActivity {
	
	@Bind(R.id.title)TextView title;
	@Bind(R.id.state)TextView state;
	@Bind(R.id.remarks)TextView remarks;
	@Bind(R.id.date)TextView date;
	@Bind(R.id.alert)TextView alert;
	@Bind(R.id.modify)Button modify;
	@Bind(R.id.edit)EditText edit;
	@Bind(R.id.send)Button send;
	@Bind(R.id.comment_list)NoScrollSwipeListView comment_list;
	
	/**
	 * Opened in getData and reused by every query, insert, update and delete here. It stays valid
	 * until onDestroy closes it.
	 */
	private SQLiteDatabase db;
	private Schedule sch;
	/**
	 * Backing list handed to the adapter. It is refilled in place on every reload, so list
	 * positions match the rows currently shown.
	 */
	private List<WorkLog> comment=new ArrayList<WorkLog>();
	private String id;
	private MissionPlanningLogsAdapter adapter;
	/**
	 * Result reported to the caller on exit. It starts as RESULT_CANCELED and becomes RESULT_OK
	 * after a status change or after the modify screen returns OK.
	 */
	private int Result_type=RESULT_CANCELED;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_planning_infomation);
		init();
	}
	/**
	 * The order matters: getData must run before getComment, because getData is what assigns db.
	 */
	private void init() {
		id=getIntent().getStringExtra("id");
		frameworkInit();
		getData();
		getComment();
	}
	/**
	 * Clears the list, then reloads every work_log row for this schedule, newest create_at first.
	 * It then rebuilds the adapter, so the screen shows the database state after each add or
	 * delete.
	 */
	private void getComment() {
		comment.removeAll(comment);
		String sql="select * from work_log where object_id=? order by create_at desc";
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(id)});
		if (c.moveToFirst()) {
			do {
				WorkLog wl=new WorkLog();
				wl.setId(c.getString(c.getColumnIndex("ID")));
				wl.setContent(c.getString(c.getColumnIndex("content")));
				wl.setTitle(c.getString(c.getColumnIndex("title")));
				wl.setCreateAt(c.getLong(c.getColumnIndex("create_at")));
				comment.add(wl);
			} while (c.moveToNext());
		}
		c.close();
		setComment();
	}
	private void setComment() {
		// Swiping a row reveals a right-hand action. Tapping it asks for confirmation and, on
		// confirm, deletes that row.
		adapter=new MissionPlanningLogsAdapter(this,comment,new NoScrollSwipeListView.OnItemRightClickListener() {
			@Override
			public void onRightClick(View view,final int position) {
				final ConfirmDialog d=new ConfirmDialog(MissionPlanningInfomationActivity.this,"提示","确定删除该评论？");
				d.show();
				d.setButton("删除", "取消");
				d.setListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position refers to the list as it was when swiped. getComment then
						// reloads the list from the database so positions are correct again.
						db.delete("work_log", "ID=?", new String[]{comment.get(position).getId()});
						d.dismiss();
						getComment();
					}
				}, null);
			}
		});
		comment_list.setAdapter(adapter);
		comment_list.setRightViewWidth((int) (150*scale));
		comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While a row is swiped open, a tap only closes it and does not navigate. This
				// keeps a stray tap from opening the detail page.
				if (comment_list.isToggle()) {
					comment_list.ToggleRight(null, false);
				} else {
					//跳到评论的详细页面
					Intent intent=new Intent(MissionPlanningInfomationActivity.this, LogInformationActivity.class);
					intent.putExtra("id", comment.get(position).getId());
					sA(intent);
				}
			}
		});
	}
	/**
	 * Opens the writable database and loads the schedule row for id. This also runs again after
	 * the modify screen returns OK, to refresh the displayed values.
	 */
	private void getData() {
		db=DBUtil.getInstance(this).getWritableDatabase();
		String sql="select * from schedule where ID=?";
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(id)});
		if (c.moveToFirst()) {
			sch=new Schedule();
			sch.setId(c.getString(c.getColumnIndex("ID")));
			sch.setTitle(c.getString(c.getColumnIndex("title")));
			sch.setCreateAt(c.getLong(c.getColumnIndex("create_at")));
			sch.setSchTime(c.getLong(c.getColumnIndex("sch_time")));
			sch.setRemindTime(c.getLong(c.getColumnIndex("remind_time")));
			sch.setRemindType(c.getInt(c.getColumnIndex("remind_type")));
			sch.setRemark(c.getString(c.getColumnIndex("remark")));
			sch.setStatus(c.getInt(c.getColumnIndex("status")));
		}
		c.close();
		// No matching row leaves sch null, and the screen exits with the current Result_type
		// instead of showing empty fields.
		if (sch==null) {
			toBack();
		} else {
			title.setText(sch.getTitle());
			int status=sch.getStatus();
			state.setText(status==0?"未完成":"已完成");
			remarks.setText(sch.getRemark());
			// sch_time is stored in seconds and is multiplied by 1000 because Date expects
			// milliseconds.
			date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.getDefault()).format(new Date(sch.getSchTime()*1000)));
			// remind_type is used directly as an index into the alert_list array. Values 0 to
			// length-1 are valid; any other value throws.
			alert.setText(getResources().getStringArray(R.array.alert_list)[sch.getRemindType()]);
		}
	}
	private void frameworkInit() {
		addHeader();
		setInfoLayout();
		showEdittor();
	}
	/**
	 * Every size here is a design value multiplied by scale. For example, 20*scale with scale 1.5
	 * gives 30 pixels of padding.
	 */
	private void setInfoLayout() {
		v(R.id.layout).setPadding((int) (20*scale), 0, 0, 0);
		int[] tvs={R.id.title_text,R.id.title,R.id.state,R.id.remarks_text,R.id.modify,R.id.remarks,R.id.date_text,R.id.date,R.id.alert_text,R.id.alert,R.id.comment_text};
		for (int id:tvs) {
			View v=v(id);
			TextUtil.setTextSize(v, 26*scale);
			// Value fields and the modify button get padding on all four sides. Label views get
			// only top and bottom padding, so they stay flush with the layout's left inset.
			if (id==R.id.title||id==R.id.remarks||id==R.id.date||id==R.id.alert||id==R.id.state||id==R.id.modify) {
				v.setPadding((int) (20*scale), (int) (20*scale), (int) (20*scale), (int) (20*scale));
			} else {
				v.setPadding(0, (int) (20*scale), 0, (int) (20*scale));
			}
		}
		int[] icons={R.id.date_icon,R.id.alert_icon};
		for (int id:icons) {
			View v=v(id);
			rlp=(RelativeLayout.LayoutParams)v.getLayoutParams();
			rlp.width=(int) (30*scale);
			rlp.height=(int) (30*scale);
			rlp.rightMargin=(int) (20*scale);
			v.setLayoutParams(rlp);
		}
		llp=(LinearLayout.LayoutParams)remarks.getLayoutParams();
		llp.rightMargin=(int) (20*scale);
		remarks.setLayoutParams(llp);
		
		//修改
		modify.setOnClickListener(this);
	}
	/**
	 * Sizes the comment input and the send button, and routes send clicks to onClick.
	 */
	private void showEdittor() {
		rlp=(RelativeLayout.LayoutParams)edit.getLayoutParams();
		rlp.setMargins((int) (20*scale), (int) (10*scale), (int) (20*scale), (int) (10*scale));
		rlp.height=(int) (70*scale);
		edit.setLayoutParams(rlp);
		edit.setPadding((int) (6*scale), (int) (6*scale), (int) (6*scale), (int) (6*scale));
		TextUtil.setTextSize(edit, 30*scale);
		
		rlp=(RelativeLayout.LayoutParams)send.getLayoutParams();
		rlp.height=(int) (70*scale);
		rlp.rightMargin=(int) (20*scale);
		send.setLayoutParams(rlp);
		send.setPadding((int) (20*scale), 0, (int) (20*scale), 0);
		TextUtil.setTextSize(send, 26*scale);
		
		send.setOnClickListener(this);
	}
	/**
	 * Stores a new comment by the logged-in user. create_at is in seconds, matching what
	 * getComment reads, and object_id links the comment to this schedule. The list is then
	 * reloaded so the new entry appears at the top.
	 */
	protected void addComment(String content) {
		ContentValues cv=new ContentValues();
		cv.put("ID", SKApiManager.uuid());
		cv.put("title", BelrovikSKApplication.user.getName());
		cv.put("user_id", BelrovikSKApplication.user.getUserid());
		cv.put("content", content);
		cv.put("create_at",System.currentTimeMillis()/1000);
		cv.put("type", 2);
		cv.put("object_id", id);
		db.insert("work_log", null, cv);
		getComment();
	}
	/**添加标题*/
	private void addHeader(){
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(0xffc40d26);
		TextView title=(TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(Color.WHITE);
		title.setText(R.string.title_activity_mission_planning_infomation);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		Button right=(Button) V(R.id.HEADER_RIGHT_BTN_ID);
		right.setText(R.string.change_state);
		right.setOnClickListener(this);
		rlp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		right.setLayoutParams(rlp);
		right.setPadding(0, 0, (int) (20*scale), 0);
	}
	@Override
	public void onClick(View view) {
		Intent intent=null;
		switch (view.getId()) {
		case R.id.HEADER_LEFT_BTN_ID:
			toBack();
			break;
		case R.id.HEADER_RIGHT_BTN_ID:
			//切换状态
			showAlertDialog();
			break;
		case R.id.send:
			// Empty input shows a prompt and returns early, so no empty comment is inserted and
			// the field is left as it was.
			if (TextUtils.isEmpty(edit.getText())) {
				show("请输入内容");
				return;
			}
			addComment(edit.getText().toString());
			hideKeyboard();
			edit.setText("");
			break;
		case R.id.modify:
			// Only this case sets intent. It is started with request code 0, and its result
			// arrives in onActivityResult.
			intent=new Intent(this, MissionPlanningModifyActivity.class);
			intent.putExtra("id", id);
			break;
		default:
			break;
		}
		if (intent!=null) {
			sAR(intent, 0);
		}
	}
	private AlertDialog dialog;
	private void showAlertDialog() {
		// The custom layout is installed on the dialog's window after show(). The items are then
		// built from change_state_list, each followed by a thin grey divider.
		dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		Window window=dialog.getWindow();
		window.setContentView(R.layout.dialog_mission_planning_change_state);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		LinearLayout layout=(LinearLayout) window.findViewById(R.id.list);
		final String[] list=getResources().getStringArray(R.array.change_state_list);
		// Each item gets its array index as its view id, running from 0 to length-1.
		for (int i = 0; i < list.length; i++) {
			TextView tv=new TextView(this);
			tv.setText(list[i]);
			tv.setGravity(Gravity.CENTER);
			TextUtil.setTextSize(tv, 30*scale);
			tv.setPadding(0, (int) (20*scale), 0, (int) (20*scale));
			tv.setTextColor(Color.BLACK);
			tv.setId(i);
			tv.setBackgroundColor(Color.WHITE);
			layout.addView(tv);
			View gap=new View(this);
			gap.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (2*scale)));
			gap.setBackgroundColor(0xffc5c5c5);
			layout.addView(gap);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog!=null) {
						dialog.dismiss();
					}
					String key=((TextView)v).getText().toString();
					ContentValues cv=new ContentValues();
					// The choice is matched by label text. The first entry marks the schedule done
					// (status 1) and the second marks it not done (status 0). Any other entry
					// returns without writing to the database.
					if (list[0].equals(key)) {
						cv.put("status",1);
						sch.setStatus(1);
						state.setText("已完成");
					} else if (list[1].equals(key)) {
						cv.put("status",0);
						sch.setStatus(0);
						state.setText("未完成");
					} else {
						return;
					}
					// After the status is saved, the reminder alarm is set again at remind_time
					// converted from seconds to milliseconds. The alarm intent carries this id.
					// Result_type becomes RESULT_OK so the caller learns of the change.
					db.update("schedule", cv, "ID=?", new String[]{id});
					Intent intent=new Intent(MissionPlanningInfomationActivity.this,NotificationReceiver.class);
					intent.putExtra("id", id);
					intent.putExtra("class", "LogInformationActivity");
					NotificationUtils.setAlarm(MissionPlanningInfomationActivity.this, sch.getRemindTime()*1000, intent);
					Result_type=RESULT_OK;
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls toBack, which sets the result before exiting. The event is then still passed
		// on to the superclass.
		if (KeyEvent.KEYCODE_BACK==keyCode) {
			toBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void toBack() {
		setResult(Result_type);
		exit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; requestCode is ignored. OK reloads the schedule and
		// marks the screen as changed. CANCELED sets Result_type back to RESULT_CANCELED.
		switch (resultCode) {
		case RESULT_OK:
			Result_type=RESULT_OK;
			getData();
			break;
		case RESULT_CANCELED:
			Result_type=RESULT_CANCELED;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in getData. No database call can follow this.
		db.close();
	}
}
