/*
 * Lists the signed-in user's schedules from the local SQLite table "schedule", newest first, under
 * a tab strip that filters them. onCreate builds the header, the tabs and the list only when a
 * user with ids is set. onResume reloads from the database each time and reselects the first tab.
 * allList holds every loaded row and list holds the rows that match the chosen tab; the adapter
 * shows list, so list is cleared and refilled in place, never replaced. Swiping a row shows an
 * action that deletes it from the database and from both lists.
 */
package tech.belrovik.shuangkuai.communicate;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.MissionPlanningAdapter;
import tech.belrovik.shuangkuai.api.model.Schedule;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

public class MissionPlanningActivity extends BaseActivity {
    @Bind(R.id.listView)
    SwipeListView listView;
    @Bind(R.id.page_selector)
    LinearLayout pageSelector;

    /**
     * Rows shown for the current tab; the adapter holds this same object.
     */
    private List<Schedule> list=new ArrayList<Schedule>();
    /**
     * Every row loaded for the user, the source each tab filters from.
     */
    private List<Schedule> allList=new ArrayList<Schedule>();
    private BaseAdapter adapter;

    /**
     * Opened in getData and closed in onDestroy; the delete action also uses it.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_planning);
        init();
    }

    private void init(){
        if (BelrovikSKApplication.user!=null&& BelrovikSKApplication.user.getId()!=null&& BelrovikSKApplication.user.getUserid()!=null) frameworkInit();
        else FunctionUtil.toLogin(this);
    }

    private void getData(){
        // Clears both lists in place, so the adapter keeps the same list object.
        list.removeAll(list);
        allList.removeAll(allList);
        db= DBUtil.getInstance(this).getWritableDatabase();
        String sql="select * from schedule where user_id=? order by create_at desc";
        Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(BelrovikSKApplication.user.getUserid())});
        if (cursor.moveToFirst()){
            do {
                Schedule schedule=new Schedule();
                schedule.setId(cursor.getString(cursor.getColumnIndex("ID")));
                schedule.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                schedule.setCreateAt(cursor.getLong(cursor.getColumnIndex("create_at")));
                schedule.setSchTime(cursor.getLong(cursor.getColumnIndex("sch_time")));
                schedule.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                allList.add(schedule);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // Selects the first tab, which copies allList into list and refreshes the adapter.
        setPageOptionStyle(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is only assigned in getData, so it may still be null here.
        if (db != null) db.close();
    }

    private void frameworkInit(){
        addHeader();
        addPageOptions();
        setListView();
    }

    private void setListView(){
        // The divider and the swipe width scale with the base class's scale factor.
        listView.setDividerHeight((int)(scale*20));
        adapter=new MissionPlanningAdapter(this,list,new SwipeListView.OnItemRightClickListener() {
            @Override
            public void onRightClick(View view, int pos) {
                db.delete("schedule", "ID=?", new String[]{list.get(pos).getId()});
                // list.remove(pos) returns the removed row, which is then removed from allList
                // too, so that a later tab switch does not bring it back.
                allList.remove(list.remove(pos));
                adapter.notifyDataSetChanged();
                // Closes the swiped row only while rows remain.
                if (list.size()>0) listView.ToggleRight(view, false);
            }
        });
        listView.setAdapter(adapter);
        listView.setRightViewWidth((int)(scale*200));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while a row is swiped open only closes that row; it does not open details.
                if (listView.isToggle()) listView.ToggleRight(view,false);
                else {
                    Intent it=new Intent(MissionPlanningActivity.this, MissionPlanningInfomationActivity.class);
                    // The detail screen gets the schedule's ID; onResume reloads the list on
                    // return.
                    it.putExtra("id",list.get(position).getId());
                    sAR(it, 0);
                }
            }
        });
    }

    private void addPageOptions(){
        pageSelector.removeAllViews();
        int i=0;
        String[] strs=getResources().getStringArray(R.array.mission_planning_page);
        for (String str : strs) {
            View view = View.inflate(this, R.layout.layout_item_merchandise_page_selector, null);
            // Width 0 with weight 1 makes all options share the strip's width equally.
            llp = new LinearLayout.LayoutParams(0, (int) (72 * scale));
            llp.weight = 1;
            view.setLayoutParams(llp);
            view.setPadding(0, 0, 0, (int) (15 * scale));
            // The option's index becomes its view id, which its click handler reads back.
            view.setId(i);

            pageSelector.addView(view);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(str);
            TextUtil.setTextSize(tv, 24 * scale);
            tv.setPadding(0, (int) (12 * scale), 0, (int) (12 * scale));
            View border = view.findViewById(R.id.border);
            rlp = (RelativeLayout.LayoutParams) border.getLayoutParams();
            rlp.width = (int) (155 * scale);
            border.setLayoutParams(rlp);
            // A separator goes between options, not after the last one, so options sit at child
            // indices 0, 2, 4 and so on.
            if (i<strs.length-1) {
                RelativeLayout relativeLayout = new RelativeLayout(this);
                // Separator column is 1 pixel wide; the line inside it is centred vertically.
                llp = new LinearLayout.LayoutParams(1, (int) (72 * scale));
                relativeLayout.setLayoutParams(llp);
                relativeLayout.setPadding(0, 0, 0, (int) (30 * scale));
                View line = new View(this);
                line.setBackgroundColor(0xff636363);
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * scale));
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                line.setLayoutParams(rlp);
                relativeLayout.addView(line);

                pageSelector.addView(relativeLayout);
            }
            i++;
            // i was already incremented above, but the handler reads the id set earlier, so the
            // index stays right.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // options alternate with separators, so the child index is id * 2
                    setPageOptionStyle(v.getId()*2);
                }
            });
        }
    }

    /**
     * pos is a child index of pageSelector, not an option index. With three options the children
     * are option, separator, option, separator, option, so tapping the option with id 2 passes 4,
     * and 4/2 = 2 shows rows with status 1.
     */
    private void setPageOptionStyle(int pos){
        for (int i=0;i<pageSelector.getChildCount();i+=2) {
            // Resets every option by stepping over the separators: the border gets a colour with
            // zero alpha and the text turns dark.
            pageSelector.getChildAt(i).findViewById(R.id.border).setBackgroundColor(0x00c40d26);
            ((TextView)pageSelector.getChildAt(i).findViewById(R.id.text)).setTextColor(0xff040404);
        }
        pageSelector.getChildAt(pos).findViewById(R.id.border).setBackgroundColor(0xffc40d26);
        ((TextView)pageSelector.getChildAt(pos).findViewById(R.id.text)).setTextColor(0xffc40d26);
        list.removeAll(list);
        // Tab 0 shows all rows, tab 1 rows with status 0, tab 2 rows with status 1. Any other tab
        // leaves list empty.
        switch (pos/2){
            case 0:
                list.addAll(allList);
                break;
            case 1:
                for (Schedule schedule:allList){
                    if (schedule.getStatus()==0) list.add(schedule);
                }
                break;
            case 2:
                for (Schedule schedule:allList){
                    if (schedule.getStatus()==1) list.add(schedule);
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this,2));
        V(R.id.header).setBackgroundColor(0xffc40d26);

        TextView tv=(TextView)V(R.id.HEADER_TITLE_ID);
        tv.setTextColor(0xffffffff);
        tv.setText(R.string.title_activity_mission_planning);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        Button btn=(Button)V(R.id.HEADER_RIGHT_BTN_ID);
        btn.setText(R.string.create);
        btn.setOnClickListener(this);
        // New layout params replace the right button's placement so it is centred vertically, with
        // scaled right padding.
        rlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        btn.setLayoutParams(rlp);
        btn.setPadding(0, 0, (int) (20*scale), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                // The left header button and the back key both return RESULT_CANCELED before
                // exit().
                setResult(Activity.RESULT_CANCELED);
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                Intent it=new Intent(this,MissionPlanningModifyActivity.class);
                // Opens the create screen; the new schedule shows up when onResume reloads the
                // list.
                sAR(it,0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(Activity.RESULT_CANCELED);
            exit();
        }

        // The back key is still passed on to the superclass after exit().
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the list current after returning from the create or detail screen,
        // and resets it to the first tab.
        getData();
    }
}
