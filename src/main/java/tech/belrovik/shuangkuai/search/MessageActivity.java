/*
 * Searches the locally stored chats for the keyword given in the launching intent and lists one
 * row per matching conversation. getData runs three passes over one readable database: matching
 * Chat rows grouped by conversation, then each conversation's member list from Chat_Last_Message,
 * then the name and portrait of the first member who is not the current user from Chat_User. The
 * adapter is created over the same list before getData fills it. Tapping a row opens a chat, and
 * the back button, the back key or any RESULT_OK from a started screen closes this one.
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.ContactPartnerMessageAdapter;
import tech.belrovik.shuangkuai.api.model.Message;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;

public class MessageActivity extends BaseActivity {

    @Bind(R.id.mListView)
    ListView mListView;
    private ContactPartnerMessageAdapter adapter;
    /**
     * Handed to the adapter in setListView and then cleared and filled in place by getData, so the
     * object itself must not be replaced.
     */
    private List<Message> list = new ArrayList<>();
    private String keyword;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
        init();
	}

    /**
     * 初始化
     */
    private void init() {
        keyword = getIntent().getStringExtra("keyword");
        // A missing extra becomes the empty string, whose pattern "%%" matches every non-null
        // content.
        keyword = keyword == null ? "" : keyword;
        // Runs first so the adapter already holds the list that getData fills.
        frameworkInit();
        getData();
    }

    private void getData() {
        list.clear();
        SQLiteDatabase db = DBUtil.getInstance(this).getReadableDatabase();
        // Grouping yields one row per conversation_Id, and the groups are ordered newest first by
        // the create_at of the row SQLite returns for each.
        String sql = "select * from Chat where content like ? group by conversation_Id order by create_at desc";
        System.out.println(sql);

        // The keyword is bound as an argument inside wildcards, so "hi" becomes "%hi%" and matches
        // any content containing it.
        Cursor c = db.rawQuery(sql, new String[]{"%" + keyword + "%"});
        if (c.moveToFirst()) {
            do {
                // A row that fails to read is logged and skipped, and the remaining rows still
                // load.
                try {
                    Message msg = new Message();
                    msg.setContent(c.getString(c.getColumnIndex("content")));
                    msg.setTimestamp(c.getInt(c.getColumnIndex("create_at")));
                    msg.setConversationId(c.getString(c.getColumnIndex("conversation_Id")));
                    list.add(msg);
                } catch (Exception e){
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();

        // Fills each message's members from its conversation's last-message row; if there are
        // several rows, the last one read wins.
        for (Message msg : list) {
            sql = "select * from Chat_Last_Message where conversation_id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{msg.getConversationId()});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // Turns the stored list text into plain items: "[a, b]" loses its spaces
                        // and brackets to become "a,b" and then splits into ["a", "b"].
                        String str = cursor.getString(cursor.getColumnIndex("members")).replace(" ","").replace("[", "").replace("]", "");
                        System.out.println(str);
                        String[] arr = str.split(",");
                        msg.setMembers(new ArrayList<String>(Arrays.asList(arr)));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // An explicit iterator lets conversations be removed while the list is being walked.
        Iterator<Message> iterator = list.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            ArrayList<String> tempMember = new ArrayList<>();
            // Collects every member except the current user, matched by RTC key.
            for (String item : msg.getMembers()) {
                if(!BelrovikSKApplication.user.getRtcKey().equals(item)) {
                    tempMember.add(item);
                }
            }
            if (tempMember.size() > 0) {
                String nameSQL = "select * from Chat_User where rtc_key=?";
                System.out.println(nameSQL);
                // Only the first other member's name and portrait label the row.
                Cursor cursor = db.rawQuery(nameSQL, new String[]{tempMember.get(0)});
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            System.out.println(Arrays.toString(cursor.getColumnNames()));
                            msg.setName(cursor.getString(cursor.getColumnIndex("name")));
                            msg.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                // A conversation with no member besides the current user is dropped from the
                // results.
                iterator.remove();
            }
            // Group chats get a count suffix: with other members [A, B, C] and A named "X", the
            // name becomes "X,等3人".
            if (tempMember.size() > 1) {
                msg.setName(msg.getName()+ "," + "等" + tempMember.size() + "人");
            }
        }

        // Closed only after all three passes, since each pass reuses this handle.
        db.close();
    }

    /**
     * 初始化基础框架
     */
    private void frameworkInit() {
        addHeader();
        setListView();
    }

    /**
     * 添加表头
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_connect_partner);
    }

    /**
     * 设置ListView
     */
    private void setListView() {
        adapter = new ContactPartnerMessageAdapter(this, list, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Replaces the empty listener set just above, because a ListView keeps a single item-click
        // listener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                intent.putExtra("id", BelrovikSKApplication.user.getUserid());
                // Each putExtra overwrites the previous value, so with members [me, A, B] the
                // rtc_key extra is B.
                for (String item : list.get(position).getMembers()) {
                    if(!BelrovikSKApplication.user.getRtcKey().equals(item)) {
                        intent.putExtra("rtc_key", item);
                    }
                }
                intent.putExtra("name", list.get(position).getName());
                // Started with request code 0; onActivityResult closes this screen when the chat
                // returns RESULT_OK.
                sAR(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;

            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, SearchActivity.class);
                // Reopens the search page with index 6; a RESULT_OK from it closes this screen
                // through onActivityResult.
                intent.putExtra("index", 6);
                sAR(intent, 0);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        switch (keyCode) {
            // Back is consumed after returning RESULT_OK; other keys return false without calling
            // the superclass method.
            case KeyEvent.KEYCODE_BACK:
                toBack();
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }

    /**
     * 发送返回信号
     */
    private void toBack() {
        //发送返回信号
        setResult(RESULT_OK, getIntent());
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so a RESULT_OK from either started screen ends this
        // one.
        switch (resultCode) {
            case RESULT_OK:
                exit();
                break;
        }
    }
}
