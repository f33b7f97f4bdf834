/*
 * Creates a new schedule entry, or edits an existing one when the launching intent carries a
 * non-empty "id" extra. In modify mode the row is read from the local SQLite schedule table and
 * shown in the form, and the screen closes if no row matches. A time picker fills the date field
 * and an options picker fills the reminder field. The header save button checks all four fields,
 * converts the date text to epoch seconds and inserts or updates the row. It then sets a reminder
 * alarm aimed at NotificationReceiver and finishes with RESULT_OK.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Schedule;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.receiver.NotificationReceiver;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.DateTimeUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.TextUtil;

/**
 * 日程新增/修改。
 */
public class MissionPlanningModifyActivity extends BaseActivity {

    /**
     * The mode picks the header title, and it decides whether save inserts a row under a fresh id
     * or updates the row named by id.
     */
    private static final int MODE_CREATE = 0;
    private static final int MODE_MODIFY = 1;

    @Bind(R.id.title_edit) EditText title_edit;
    @Bind(R.id.remarks_edit) EditText remarks_edit;
    @Bind(R.id.date) TextView date;
    @Bind(R.id.alert) TextView alert;
    @Bind(R.id.date_layout) View date_layout;
    @Bind(R.id.alert_layout) View alert_layout;


    private int mode;
    /**
     * Opened by getData in modify mode, or lazily by save; save and onDestroy both close it.
     */
    private SQLiteDatabase db;
    /**
     * Schedule row id taken from the intent; it is null or empty in create mode.
     */
    private String id;
    private TimePickerView tpv;
    private OptionsPickerView opv;
    /**
     * Set only in modify mode, and only when a row with the id exists.
     */
    private Schedule sch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_planning_modify);

        init();
    }

    private void init(){
        // Mode must be decided before frameworkInit, because addHeader reads it to pick the title;
        // getData runs after the form is laid out because it fills those views.
        id = getIntent().getStringExtra("id");
        if(id==null||TextUtils.isEmpty(id)){
            mode = MODE_CREATE;
        }else{
            mode = MODE_MODIFY;
        }
        frameworkInit();

        if(mode==MODE_MODIFY){
            getData();
        }
    }

    private void getData(){
        db = DBUtil.getInstance(this).getWritableDatabase();

        String sql = "select * from schedule where ID=?";

        System.out.println(sql);
        // The id is passed as a bound argument, and only the first matching row is read.
        Cursor c = db.rawQuery(sql, new String[]{id});
        if(c.moveToFirst()){
            sch = new Schedule();
            sch.setId( c.getString(c.getColumnIndex("ID")) );
            sch.setTitle( c.getString(c.getColumnIndex("title")) );
            sch.setCreateAt( c.getLong(c.getColumnIndex("create_at")) );
            sch.setSchTime( c.getLong(c.getColumnIndex("sch_time")) );
            sch.setRemindTime( c.getLong(c.getColumnIndex("remind_time")) );
            sch.setRemark( c.getString(c.getColumnIndex("remark")) );
            sch.setStatus( c.getInt(c.getColumnIndex("status")) );
            sch.setRemindType( c.getInt(c.getColumnIndex("remind_type")) );
        }
        c.close();

        // With no matching row there is nothing to edit, so the screen closes with
        // RESULT_CANCELED.
        if(sch==null){
            toBack();
        }else{
            title_edit.setText(sch.getTitle());
            remarks_edit.setText(sch.getRemark());
            // Seconds become milliseconds, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms; this
            // is the same pattern save parses, so an untouched date reads back unchanged.
            date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(sch.getSchTime()*1000L)));
            // remind_type is used as an index into alert_list; save stores the index of the chosen
            // label, so the two agree while the array order stays the same.
            alert.setText(getResources().getStringArray(R.array.alert_list)[sch.getRemindType()]);
        }
    }

    private void frameworkInit(){
        addHeader();
        setEditLayout();
    }

    private void setEditLayout(){
        // Sizes are multiplied by the inherited scale, e.g. scale 1.5 turns a padding of 20 into
        // 30 px.
        v(R.id.layout).setPadding((int)(20* scale), 0,0,0);
        int[] tvs = new int[]{
                R.id.title_text, R.id.title_edit,
                R.id.remarks_text, R.id.remarks_edit,
                R.id.date_text, R.id.date,
                R.id.alert_text, R.id.alert
        };
        for(int id : tvs){
            View v = v(id);
            TextUtil.setTextSize(v, 26* scale);
            // Input and value views get padding on all four sides; their labels get only top and
            // bottom padding.
            if(id == R.id.title_edit || id == R.id.remarks_edit || id == R.id.date || id == R.id.alert){
                v.setPadding((int)(20* scale),(int)(20* scale),(int)(20* scale),(int)(20* scale));
            }else{
                v.setPadding(0,(int)(20* scale),0,(int)(20* scale));
            }
        }

        tvs = new int[]{ R.id.date_icon, R.id.alert_icon };
        for(int id : tvs){
            View v = v(id);
            // The cast needs both icons to sit in RelativeLayout parents, otherwise it throws
            // ClassCastException.
            rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            rlp.width = (int)(30* scale);
            rlp.height = (int)(30* scale);
            rlp.rightMargin = (int)(20* scale);
            v.setLayoutParams(rlp);
        }

        llp = (LinearLayout.LayoutParams) remarks_edit.getLayoutParams();
        llp.rightMargin = (int)(20* scale);
        remarks_edit.setLayoutParams(llp);

        // Both rows send clicks to onClick, which opens the matching picker.
        date_layout.setOnClickListener(this);
        alert_layout.setOnClickListener(this);
    }

    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        if(mode==MODE_CREATE){
            title.setText(R.string.title_activity_mission_planning_create);
        }else{
            title.setText(R.string.title_activity_mission_planning_modify);
        }
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.save);
        right.setOnClickListener(this);
        // The save button's layout params are replaced, so it is wrap-sized, vertically centred
        // and padded 20*scale on the right.
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0,0,(int)(20* scale),0);
    }

    private void showDateTimePicker(){
        // The picker is built once and reused on later taps.
        if(tpv==null){
            tpv = new TimePickerView(this, TimePickerView.Type.ALL);
            tpv.setCyclic(false);
            tpv.setCancelable(true);
            tpv.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // The outer-class prefix is needed because the parameter date hides the
                    // TextView field; the pattern matches the one save parses.
                    MissionPlanningModifyActivity.this.date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(date));
                }
            });
        }
        // Each opening starts at the current time, not at the date already shown.
        tpv.setTime(new Date());
        tpv.show();
    }

    private void showAlertDialog(){
        // Built once with the alert_list labels; the chosen index is turned back into its label
        // text.
        if(opv==null){
            opv = new OptionsPickerView(this);
            opv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    alert.setText(getResources().getStringArray(R.array.alert_list)[options1]);
                }
            });
            String[] as = getResources().getStringArray(R.array.alert_list);
            ArrayList<String> arr = new ArrayList<>();
            for(String s : as) arr.add(s);
            opv.setPicker(arr);
        }
        opv.setCyclic(false, true, true);
        // The selection goes back to the first option each time the picker opens.
        opv.setSelectOptions(0);
        opv.show();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled.
        hideKeyboard();
        switch(view.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                save();
                break;
            case R.id.date_layout:
                showDateTimePicker();
                break;
            case R.id.alert_layout:
                showAlertDialog();
                break;
        }
    }

    private void save(){
        // In create mode getData never ran, so the database may not be open yet.
        if(db==null){
            db = DBUtil.getInstance(this).getWritableDatabase();
        }

        String title = title_edit.getText().toString();
        String remarks = remarks_edit.getText().toString();
        String dateText = date.getText().toString();
        String alertText = alert.getText().toString();

        // Fields are checked in order; the first empty one shows a message and nothing is saved.
        if(TextUtils.isEmpty(title)){
            show("日程标题不能为空");
        }else if(TextUtils.isEmpty(remarks)){
            show("日程备注不能为空");
        }else if(TextUtils.isEmpty(dateText)){
            show("请选择日程执行时间");
        }else if(TextUtils.isEmpty(alertText)){
            show("请选择提醒时刻");
        }else{
            try{
                // Maps the label back to its position, e.g. text equal to alert_list[2] gives
                // index 2; if no label matches, index stays 0.
                int index = 0;
                String[] alertItems = getResources().getStringArray(R.array.alert_list);
                for(int i=0;i<alertItems.length;i++){
                    if(alertText.equals(alertItems[i])){
                        index = i;
                        break;
                    }
                }
                // parse throws when the text does not match the pattern; the catch below handles
                // it.
                long time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).parse(dateText).getTime();

                ContentValues cv = new ContentValues();

                cv.put("title", title);
                cv.put("remark", remarks);
                // Milliseconds are divided down to seconds, e.g. 1,700,000,000,123 ms is stored as
                // 1,700,000,000.
                cv.put("create_at", System.currentTimeMillis()/1000);
                cv.put("sch_time", time/1000);
                // The reminder moment comes from the event time and the chosen index. It is stored
                // in seconds but passed to setAlarm in milliseconds.
                long remindTime = DateTimeUtil.getTime(time, index);
                cv.put("remind_time", remindTime/1000);
                cv.put("remind_type", index);

                Intent intent = new Intent(this, NotificationReceiver.class);

                if(mode==MODE_CREATE){

                    // The new id goes into both the row and the alarm intent, so the receiver can
                    // find the row; user_id is written only on insert.
                    String id = SKApiManager.uuid();

                    cv.put("ID", id);
                    intent.putExtra("id", id);
                    cv.put("user_id", BelrovikSKApplication.user.getUserid());

                    db.insert("schedule", null, cv);
                }else{
                    intent.putExtra("id", id);
                    // An update reuses the intent's id and rewrites every column in cv.
                    db.update("schedule", cv, "ID=?", new String[]{id});
                }

                db.close();
                // 设置闹钟
                intent.putExtra("class", "LogInformationActivity");
                // The alarm fires at remindTime and carries the row id and a class name in its
                // extras.
                NotificationUtils.setAlarm(this, remindTime, intent);

                // The form is cleared before the screen closes with RESULT_OK.
                title_edit.setText("");
                remarks_edit.setText("");
                date.setText("");
                alert.setText("");

                setResult(RESULT_OK);
                exit();
            }catch(Exception e){
                e.printStackTrace();
                // Any exception in the block, from parsing or the database, ends up here; the
                // screen stays open so the user can retry.
                showAlertDialogOnMain("时间格式错误。");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // toBack sets RESULT_CANCELED and calls exit, and the key is still passed on to super.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the header back button, the back key and a missing row in getData.
     */
    private void toBack(){
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is non-null only if getData or save opened it.
        if(db!=null){
            db.close();
        }
    }
}
