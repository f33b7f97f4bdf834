/*
 * Shows the user's recent chat conversations in a pull-to-refresh swipe list, read from the local
 * SQLite database. A refresh can come from a pull, from a "new_message" broadcast or from a
 * swipe-delete. Each refresh refills the shared list from Chat_Last_Message joined with Chat,
 * keeping rows whose members text contains the current user's rtc key. Each conversation is then
 * named from Chat_User using its first other member. The adapter holds this same list instance, so
 * every reload must be followed by notifyDataSetChanged. Tapping a row opens ChatActivity for that
 * partner and conversation; the swipe action deletes the conversation from both tables.
 */
package tech.belrovik.shuangkuai.communicate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.ContactPartnerMessageAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.SwipeListView;

/**
 * Acts as its own header refresh listener, so a pull-down reruns the database query through
 * onHeaderRefresh.
 */
public class ContactPartnerMessageFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener {

    private AbPullToRefreshView mAbPullToRefreshView;
    private SwipeListView mListView;
    private BaseAdapter adapter;
    /**
     * Registered in lazyLoad and unregistered in onDestroy; each matching broadcast reloads the
     * whole list.
     */
    private BroadcastReceiver receiver = new Receiver();
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing null works because onHeaderRefresh never reads its argument.
            onHeaderRefresh(null);
        }
    }

    /**
     * Message -1 is forwarded as -6, and -6 ends the header refresh animation; any other code
     * returns false and is left to the Handler's default handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    handler.sendEmptyMessage(-6);
                    break;
                case -6:
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Passed to the adapter by reference, so getConversation clears and refills it in place
     * instead of assigning a new list.
     */
    private List<tech.belrovik.shuangkuai.api.model.Message> list =new ArrayList<tech.belrovik.shuangkuai.api.model.Message>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so inflation, scale and lazyLoad (which registers the
        // receiver) run once per fragment instance, not on each view recreation.
        if (mainView == null) {
            act = (BaseActivity) getActivity();
            mainView = View.inflate(act, R.layout.fragment_contact_partner_message, null);
            // Scale is relative to a 640-unit design width and is used to size the swipe area.
            scale = WindowSizeUtil.getWindowScale(act, 640);
            lazyLoad();
        }
        return mainView;
    }

    public void getConversation(){
        list.clear();
        System.out.println("获取最近对话");
        SQLiteDatabase db=DBUtil.getInstance(act).getReadableDatabase();
        // The left join keeps last-message rows that have no matching Chat row; the results are
        // ordered newest first by the joined create_at.
        String sql="select * from Chat_Last_Message lm left join Chat c on lm.message_id=c.message_Id" +
                " where members like ?" +
                " order by c.create_at desc";
        System.out.println(sql);
        // The rtc key is wrapped in % wildcards, so it is matched as a substring anywhere in the
        // stored members text.
        Cursor c=db.rawQuery(sql, new String[]{"%"+ BelrovikSKApplication.user.getRtcKey()+"%"});
        if (c.moveToFirst()) {
            do {
                try {
                    System.out.println(Arrays.toString(c.getColumnNames()));
                    System.out.println(c.getString(c.getColumnIndex("conversation_id"))+","
                            +c.getString(c.getColumnIndex("name"))+";"
                            +c.getString(c.getColumnIndex("members"))+","
                            +c.getString(c.getColumnIndex("content"))+","+
                            +c.getInt(c.getColumnIndex("create_at")));
                    tech.belrovik.shuangkuai.api.model.Message m=new tech.belrovik.shuangkuai.api.model.Message();
                    // Members are stored as bracketed comma text, e.g. "[a, b]" becomes "a,b" and
                    // splits to ["a","b"].
                    String str=c.getString(c.getColumnIndex("members")).replace(" ","");
                    str=str.replace("[","");
                    String[] arr=str.replace("]","").split(",");
                    m.setMembers(new ArrayList<>(Arrays.asList(arr)));
                    m.setContent(c.getString(c.getColumnIndex("content")));
                    m.setTimestamp(c.getInt(c.getColumnIndex("date")));
                    System.out.println(m.getTimestamp());
                    m.setConversationId(c.getString(c.getColumnIndex("conversation_id")));
                    list.add(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }

        c.close();
        // Walks backwards so that list.remove(m) does not shift the items still to be visited.
        for (int i=list.size()-1;i>=0;i--) {
            tech.belrovik.shuangkuai.api.model.Message m = list.get(i);
            ArrayList<String> tempMember=new ArrayList<String>();
            for(String member:m.getMembers()){
                if(!BelrovikSKApplication.user.getRtcKey().equals(member)){
                    tempMember.add(member);
                }
            }
            // Conversations whose only member is the current user are dropped from the list.
            if(tempMember.size()>0){
                String nameSQL="select * from Chat_User where rtc_key=?";
                // Name and portrait come from the first other member only; if several rows match,
                // the last row's values are kept.
                Cursor cursor=db.rawQuery(nameSQL,new String[]{tempMember.get(0)});
                if(cursor.moveToFirst()){
                    do{
                        try{
                            m.setName(cursor.getString(cursor.getColumnIndex("name")));
                            m.setPortrait(cursor.getString(cursor.getColumnIndex("portrait")));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }else{
                list.remove(m);
            }
            // Group conversations get the other-member count appended, e.g. three other members
            // give the name followed by ",等3人".
            if(tempMember.size()>1) {
                m.setName(m.getName()+",等"+tempMember.size()+"人");
            }
        }
        db.close();
    }

    @Override
    protected void lazyLoad() {
        setListView();
        //注册广播
        IntentFilter intentFilter=new IntentFilter();
        // Only broadcasts sent with exactly this action string trigger a reload.
        intentFilter.addAction("new_message");
        act.registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        act.unregisterReceiver(receiver);
    }

    /**
     * 初始化ListView
     */
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        mListView = (SwipeListView) mainView.findViewById(R.id.mListView);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getFooterView().removeAllViews();
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // deleteConversation reloads the list synchronously, so the size check below sees the
        // count left after the deletion.
        adapter = new ContactPartnerMessageAdapter(act, list, new SwipeListView.OnItemRightClickListener() {
            @Override
            public void onRightClick(View v, int position) {
                deleteConversation(list.get(position).getConversationId());
                if (list.size() > 1) {
                    mListView.ToggleRight(v, false);
                }
            }
        });
        mListView.setAdapter(adapter);
        // The swipe-revealed area is 150 design units wide, e.g. a scale of 1.5 gives 225 pixels.
        mListView.setRightViewWidth((int)(150 * scale));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a row is swiped open, a tap only closes it and does not open the chat.
                if (mListView.isToggle())
                    mListView.ToggleRight(view, false);
                else {
                    Intent intent = new Intent(act, ChatActivity.class);
                    intent.putExtra("id", BelrovikSKApplication.user.getUserid());
                    // The partner key is the last member that is not the current user; in a group,
                    // earlier keys are overwritten.
                    for (String item : list.get(position).getMembers()) {
                        if (!BelrovikSKApplication.user.getRtcKey().equals(item)) {
                            intent.putExtra("rtc_key", item);
                        }
                    }
                    System.out.println("Conv-ID:" + list.get(position).getConversationId());
                    intent.putExtra("name", list.get(position).getName());
                    intent.putExtra("conv", list.get(position).getConversationId());
                    sAR(intent, 0);
                }
            }
        });
    }

    private void deleteConversation(String conversation_id) {
        try {
            SQLiteDatabase db=DBUtil.getInstance(act).getWritableDatabase();
            // Rows are removed from both the summary table and the message table for the same
            // conversation id.
            db.delete("Chat_Last_Message","conversation_id=?",new String[]{conversation_id});
            db.delete("Chat","conversation_Id=?",new String[]{conversation_id});
            db.close();
            // Reloads the list so the deleted conversation disappears from view.
            ContactPartnerMessageFragment.this.onHeaderRefresh(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFail() {
        showAlertDialogOnMain("数据加载失败");
        // Sends -6 so that the refresh indicator stops after the error dialog is shown.
        handler.sendEmptyMessage(-6);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // Finishing first is possible because the reload below runs synchronously on the calling
        // thread.
        mAbPullToRefreshView.onHeaderRefreshFinish();
        // Closes any row left swiped open before the data under it changes.
        if (mListView.isToggle())
            mListView.ToggleRight(null, false);
        getConversation();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

}
