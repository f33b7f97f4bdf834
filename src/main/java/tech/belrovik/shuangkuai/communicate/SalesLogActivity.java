/*
 * Lists work-log entries of type 0 from the local SQLite database, newest first, each titled with
 * its customer's full name. Swiping an item reveals a right-hand action that deletes the log from
 * work_log and from the list. Tapping an item opens LogInformationActivity for that log id, or
 * closes an item that is swiped open. frameworkInit must run before getData, because getData
 * notifies the adapter that setListView creates.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.SalesLogListViewAdapter;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.SwipeListView;

/**
 * 销售日志。
 */
public class SalesLogActivity extends BaseActivity {

    @Bind(R.id.mPullRefreshView) AbPullToRefreshView mAbPullToRefreshView;
    @Bind(R.id.listView) SwipeListView listView;

    private SQLiteDatabase db;
    /**
     * The adapter holds this same list, so the list is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<WorkLog> list = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_log);

        init();
    }

    private void init(){
        frameworkInit();
        getData();
    }

    private void getData(){
        db = DBUtil.getInstance(this).getWritableDatabase();

        // Removing the list from itself empties it while keeping the instance the adapter holds.
        list.removeAll(list);

        // The inner join leaves out logs whose object_id matches no Customer row.
        String sql = "select work_log.ID,work_log.content,work_log.create_at,Customer.fullname from work_log"
                + " inner join Customer on work_log.object_id=Customer.ID" + " where work_log.type=0 order by work_log.create_at desc";

        Cursor c = db.rawQuery(sql, new String[]{});
        if(c.moveToFirst()){
            do{
                WorkLog wl = new WorkLog();
                wl.setId( c.getString(c.getColumnIndex("work_log.ID")) );
                wl.setContent( c.getString(c.getColumnIndex("work_log.content")) );
                // The customer's full name becomes the item title.
                wl.setTitle( c.getString(c.getColumnIndex("Customer.fullname")) );
                wl.setCreateAt( c.getLong(c.getColumnIndex("work_log.create_at")) );
                list.add(wl);
            }while(c.moveToNext());
        }
        c.close();
        // Refreshes the list from the rows just loaded.
        adapter.notifyDataSetChanged();
    }

    private void frameworkInit(){
        addHeader();
        setListView();
    }

    private void setListView(){
        // Refresh and load-more are both turned off, so the container only wraps the list.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setPullRefreshEnable(false);
        listView.setDividerHeight((int)(10*scale));

        adapter = new SalesLogListViewAdapter(this, list, new SwipeListView.OnItemRightClickListener() {
            @Override
            public void onRightClick(View v, int position) {
                // The row is deleted from the database first, and then the same position is
                // removed from the list.
                db.delete("work_log", "ID=?", new String[]{list.get(position).getId()});
                list.remove(position);
                adapter.notifyDataSetChanged();
                // An open swipe is closed only while items remain.
                if(list.size() > 0){
                    listView.ToggleRight(v, false);
                }
            }
        });
        listView.setAdapter(adapter);
        // Width of the swiped-in action, e.g. 200 at scale 1.5 is 300 px.
        listView.setRightViewWidth((int) (200 * scale));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While an item is swiped open, a tap closes it rather than opening the log.
                if(listView.isToggle()){
                    listView.ToggleRight(view, false);
                }else{
                    Intent intent = new Intent(SalesLogActivity.this, LogInformationActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    // The log id is passed in the "id" extra, and the intent is handed to sAR with
                    // 0.
                    sAR(intent, 0);
                }
            }
        });
    }

    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_sales_log);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                // The header back button and the back key both finish with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                exit();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            setResult(RESULT_CANCELED);
            exit();
        }
        // The key event is still passed to super after exit.
        return super.onKeyDown(keyCode, event);
    }
}
