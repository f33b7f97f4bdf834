/*
 * Runs a one-to-one text chat with a single peer over the LeanCloud IM client. onCreate builds the
 * header, input bar and message list, then getData reads the peer key, display name and optional
 * conversation id from the intent, fills the shared Contact from the local Chat_User table and
 * calls connect. connect opens the user's client, reuses or creates the conversation, and
 * fetchMessages loads the newest 50 messages, then older pages of up to 50 whenever the list
 * reaches its top. The message list is shared with ChatAdapter: sent copies and incoming event
 * messages are appended, and older pages are prepended. onNewIntent clears the list and repeats
 * the same path for a new peer.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tech.belrovik.event.ImTypeMessageEvent;
import tech.belrovik.event.ImTypeMessageResendEvent;
import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.ChatAdapter;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.Constants;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbListViewHeader;
import tech.belrovik.view.AbPullToRefreshView;

public class ChatActivity extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener {
    /**
     * Created by addHeader; getUserInfo writes the peer's display name into it.
     */
    private TextView title;
    /**
     * Taken again for each lookup or save; getUserInfo closes any handle still open before taking
     * a new one.
     */
    private SQLiteDatabase db;
    @Bind(R.id.edit)
    EditText edit;
    @Bind(R.id.send)
    Button send;
    private BaseAdapter adapter;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView;
    /**
     * True from the moment a history query is issued until its callback runs; onScroll checks it
     * so reaching the top cannot start a second query while one is pending.
     */
    private boolean isFetch;
    /**
     * The same instance is handed to ChatAdapter in setListView, so getUserInfo mutates it in
     * place rather than replacing it, and the adapter sees the current peer.
     */
    private Contact contact = new Contact();
    private boolean hasEld = true;
    private AVIMClient client;
    /**
     * rtc_key is the peer's IM client id, used for the Chat_User lookup and as the sole member of
     * a created conversation; conv is a conversation id from the intent and may be null or empty.
     */
    private String rtc_key, id, name, conv;
    /**
     * Kept oldest first and shared with the adapter, so every change must be followed by
     * notifyDataSetChanged, which scrollToNew, scrollToBottom and onEvent do.
     */
    private List<AVIMMessage> list = new ArrayList<AVIMMessage>();
    /**
     * Null until connect succeeds; sendMessage, fetchMessages and both onEvent handlers check it
     * before use.
     */
    private AVIMConversation conversation;
    private boolean is2Home;// 是否跳转到home

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
    }

    private void init() {
        // FinishTask passes PersonalInformationActivity to SKApplication.close on a background
        // thread.
        new FinishTask().execute();
        // frameworkInit must run before getData: getUserInfo writes to the title that addHeader
        // creates, and fetched messages need the adapter that setListView installs.
        frameworkInit();
        getData(getIntent());
    }

    // 获取用户信息
    private void getUserInfo() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = DBUtil.getInstance(this).getWritableDatabase();
        String sql = "select * from Chat_User where rtc_key=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(rtc_key)});
        // The contact is shared with the adapter, so a new intent's peer starts from no record.
        contact.setId(null);
        contact.setActivity(false);
        // If several rows share the rtc_key, each overwrites the last, so the final row wins; zero
        // rows skip the loop.
        if (c.moveToFirst()) {
            do {
                contact.setId(c.getString(c.getColumnIndex("user_id")));
                contact.setName(c.getString(c.getColumnIndex("name")));
                contact.setPhone(c.getString(c.getColumnIndex("phone")));
                contact.setPortrait(c.getString(c.getColumnIndex("portrait")));
                contact.setRtcKey(c.getString(c.getColumnIndex("rtc_key")));
                contact.setActivity(true);
            } while (c.moveToNext());
        }
        c.close();
        // Title order: the stored name, else the stored phone; with no stored row, the intent's
        // name, else "佚名", and the portrait is cleared to an empty string.
        if (contact.isActivity()) {
            System.out.println(contact.toString());
            title.setText(contact.getName() == null ? contact.getPhone() : contact
                    .getName());
        } else {
            contact.setPortrait("");
            if (name == null) {
                title.setText("佚名");
            } else {
                title.setText(name);
            }
        }
    }

    /**
     * 页面框架初始化
     */
    private void frameworkInit() {
        addHeader();
        setEditLayout();
        setListView();
    }

    // 设置ListView
    private void setListView() {
        // Pull refresh and load-more are both switched off and the header's children are removed;
        // older history is loaded by the scroll listener below instead.
        mAbPullToRefreshView = (AbPullToRefreshView) V(R.id.mPullRefreshView);
        AbListViewHeader header = mAbPullToRefreshView.getHeaderView();
        header.removeAllViewsInLayout();
        header.setBackgroundColor(getResources().getColor(R.color.background));
        mListView = (ListView) V(R.id.mListView);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setPullRefreshEnable(false);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        // The adapter receives the same list and contact instances this activity mutates.
        adapter = new ChatAdapter(this, list, contact);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Any scroll callback with row 0 visible asks for an older page, including the
                // first layout pass; fetchMessages does nothing until conversation is set, and
                // isFetch blocks a second request while one is in flight.
                if (firstVisibleItem == 0 && !isFetch) {
                    System.out.println("滚动置顶，拉取更多");
                    fetchMessages();
                }
            }
        });
    }

    // 编辑栏UI设置
    private void setEditLayout() {
        // Every size multiplies a base value by scale, e.g. with scale 1.5 the edit box is 105 px
        // tall with 30 px side margins and 9 px padding.
        rlp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        rlp.setMargins((int) (20 * scale), 0, (int) (20 * scale), 0);
        rlp.height = (int) (70 * scale);
        edit.setLayoutParams(rlp);
        edit.setPadding((int) (6 * scale), (int) (6 * scale),
                (int) (6 * scale), (int) (6 * scale));
        TextUtil.setTextSize(edit, 30 * scale);
        ((View) edit.getParent()).setPadding(0, (int) (10 * scale), 0,
                (int) (10 * scale));
        rlp = (RelativeLayout.LayoutParams) send.getLayoutParams();
        rlp.height = (int) (70 * scale);
        rlp.rightMargin = (int) (20 * scale);
        send.setLayoutParams(rlp);
        send.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
        TextUtil.setTextSize(send, 26 * scale);
        // Clicks go to onClick, which sends only when the edit box is not empty.
        send.setOnClickListener(this);
    }

    // 连接聊天
    private void connect() {
        System.out.println("连接leancloud");
        // The client is opened under the signed-in user's rtc key, not the peer's.
        client = AVIMClient.getInstance(BelrovikSKApplication.user.getRtcKey());
        client.open(new AVIMClientCallback() {
            @Override
            public void done(final AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // The query cache is enabled only after the open succeeds.
                    AVIMClient.setMessageQueryCacheEnable(true);//是否缓存消息记录
                    System.out.println("conv:" + conv);
                    // With no conversation id from the intent, a conversation is created with the
                    // peer as the only listed member and the user's name as its name.
                    if (TextUtils.isEmpty(conv)) {
                        avimClient.createConversation(
                                Arrays.asList(new String[]{rtc_key}), BelrovikSKApplication.user.getName(),
                                null, false, true, new AVIMConversationCreatedCallback() {
                                    @Override
                                    public void done(AVIMConversation conversation, AVIMException e) {
                                        if (e == null) {
                                            ChatActivity.this.conversation = conversation;
                                            String conversationId = conversation.getConversationId();
                                            get(conversationId);
                                        } else {
                                            showHint();
                                        }
                                    }
                                });
                    } else {
                        // If the client cannot return a conversation for conv, conv is cleared and
                        // connect runs again, so the second pass takes the create branch; e.g. an
                        // unknown id leads to one reconnect and a new conversation.
                        conversation = avimClient.getConversation(conv);
                        if (conversation == null) {
                            conv = null;
                            connect();
                        } else {
                            get(conversation.getConversationId());
                        }
                    }
                } else {
                    showHint();
                }
            }

            // 获取历史消息并显示
            private void get(String conversationId) {
                NotificationUtils.clearTags();
                NotificationUtils.addTag(conversationId);
                fetchMessages();
            }
        });
    }

    // 显示聊天出错提示
    private void showHint() {
        // Open and create failures both end here, so the screen closes rather than staying without
        // a conversation.
        show("连线失败。可能是网络原因或者对方已注销账户。");
        toBack();
    }

    // 发送消息
    private void sendMessage(final String text) {
        // The message is built first, but when conversation is null only connect runs: this text
        // is not sent and, since sent never runs, stays in the edit box.
        final AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(text);
        msg.setMessageIOType(AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut);
        if (conversation == null) {
            connect();
        } else {
            // The conversation object is looked up again from the client by id before each send.
            conversation = client.getConversation(conversation
                    .getConversationId());
            conversation.sendMessage(msg, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        sent(text, msg);
                    } else {
                        e.printStackTrace();
                        show("发送失败！");
                    }
                }
            });
        }
    }

    /**
     * Runs after the server accepts the message. It appends a local copy with the id and timestamp
     * the server gave it, so a history query before it does not return it again.
     */
    private void sent(final String text, AVIMMessage accepted) {
        // The edit box is cleared only after the server accepts the message, so a failed send
        // leaves the text in place.
        edit.setText("");
        long date = accepted.getTimestamp();
        String msgId = accepted.getMessageId();
        AVIMTextMessage message = new AVIMTextMessage();
        message.setFrom(client.getClientId());
        message.setText(text);
        // The text goes through JSON.toJSONString so quotes and backslashes are escaped, e.g. hi
        // becomes {"_lctext":"hi","_lctype":-1}.
        message.setContent("{\"_lctext\":" + JSON.toJSONString(text) + ",\"_lctype\":-1}");
        message.setTimestamp(date);
        message.setMessageId(msgId);
        list.add(message);
        // Local storage is skipped for conversations whose name starts with "Sales-"; an empty or
        // null name counts as not Sales. The broadcast and scroll below run in both cases.
        if (TextUtils.isEmpty(conversation.getName()) || conversation.getName().indexOf("Sales-") != 0) {
            db = DBUtil.getInstance(this).getWritableDatabase();
            try {
                // 删除最后聊天消息
                db.delete(
                        "Chat_Last_Message",
                        "conversation_id=?",
                        new String[]{conversation
                                .getConversationId()});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // 保存最新的聊天消息记录
            try {
                ContentValues valus = new ContentValues();
                valus.put("conversation_id",
                        conversation.getConversationId());
                valus.put("message_id", msgId);
                valus.put("name",
                        conversation.getName());
                valus.put("members", conversation.getMembers()
                        .toString());
                // Stored in seconds: the millisecond timestamp is integer-divided by 1000, e.g.
                // 123456 becomes 123.
                valus.put("date", date / 1000);
                db.insert("Chat_Last_Message", null, valus);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            db.close();
            // 将消息保存到数据库
            FunctionUtil.writeMessage(message, conversation);
        }
        // 发送广播
        FunctionUtil.broadcast(this);
        scrollToBottom();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("打开新聊天界面");
        // The old peer's messages are cleared from the list and the adapter told before the new
        // intent is loaded.
        list.clear();
        adapter.notifyDataSetChanged();
        getData(intent);
    }

    // 查找与该成员的会话，没有则创建
    private void getConversation(final String memberId) {
        final AVIMClient client = AVImClientManager.getInstance().getClient();
        AVIMConversationQuery conversationQuery = client.getQuery();
        conversationQuery.withMembers(Arrays.asList(new String[]{memberId}), true);
        conversationQuery.whereEqualTo("customConversationType", 1);
        conversationQuery.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        setConversation(list.get(0));
                    } else {
                        HashMap<String, Object> attributes = new HashMap<String, Object>();
                        attributes.put("customConversationType", 1);
                        client.createConversation(Arrays.asList(new String[]{memberId}), null,
                                attributes, false, new AVIMConversationCreatedCallback() {
                                    @Override
                                    public void done(AVIMConversation avimConversation, AVIMException e) {
                                        setConversation(avimConversation);
                                    }
                                });
                    }
                }
            }
        });
    }

    // 跳转传值
    private void getData(Intent intent) {
        // The peer key falls back from "rtc_key" to Constants.MEMBER_ID, and the conversation id
        // from "conv" to Constants.CONVERSATION_ID.
        id = intent.getStringExtra("id");
        rtc_key = intent.getStringExtra("rtc_key");
        if (rtc_key == null) {
            rtc_key = intent.getStringExtra(Constants.MEMBER_ID);
        }
        name = intent.getStringExtra("name");
        // The "Sales-" prefix is stripped only for display, e.g. "Sales-Shop" becomes "Shop".
        if (!TextUtils.isEmpty(name) && name.indexOf("Sales-") == 0) {
            name = name.substring("Sales-".length(), name.length());
        }
        conv = intent.getStringExtra("conv");
        if (conv == null) {
            conv = intent.getStringExtra(Constants.CONVERSATION_ID);
        }
        is2Home = intent.getBooleanExtra("is2Home", false);
        System.out.println("id:" + id + ",rtc:" + rtc_key + ",name:" + name
                + ",conv:" + conv + ",isHome:" + is2Home);
        getUserInfo();
        try {
            // getData runs again on every onNewIntent, and greenrobot EventBus rejects registering
            // the same subscriber twice, so registration is checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // connect runs last, after rtc_key and conv hold the new intent's values.
        connect();
    }

    // 设置会话
    private void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
        edit.setTag(conversation.getConversationId());
        fetchMessages();
        NotificationUtils.addTag(conversation.getConversationId());
    }

    // 拉取历史消息
    private synchronized void fetchMessages() {
        try {
            System.out.println("拉取信息");
            if (conversation != null) {
                System.out.println("拉取信息：已连接状态");
                isFetch = true;
                // A non-empty list asks for up to 50 messages older than its first message,
                // identified by that message's id and timestamp; an empty list asks for the newest
                // 50.
                if (list.size() > 0) {
                    conversation.queryMessages(list.get(0).getMessageId(), list
                            .get(0).getTimestamp(), 50,
                            new AVIMMessagesQueryCallback() {
                                @Override
                                public void done(List<AVIMMessage> newList,
                                                 AVIMException e) {
                                    // isFetch is cleared before the error check so a failed query
                                    // does not block later fetches.
                                    isFetch = false;
                                    if (e == null) {
                                        // Prepending keeps the list oldest first; scrollToNew(n)
                                        // selects row n-1, the newest of the added page, e.g. 50
                                        // prepended selects row 49, just above the previously
                                        // first message.
                                        list.addAll(0, newList);// 添加头部
                                        if (newList.size() > 0) {
                                            scrollToNew(newList.size());
                                        }
                                    }
                                }
                            });
                } else {
                    conversation.queryMessages(50,
                            new AVIMMessagesQueryCallback() {
                                @Override
                                public void done(List<AVIMMessage> newList,
                                                 AVIMException e) {
                                    isFetch = false;
                                    if (e == null) {
                                        list.addAll(0, newList);
                                        new HashSet<String>();
                                        if (newList.size() > 0) {
                                            // On the first page the view jumps to the newest
                                            // message at the bottom.
                                            scrollToBottom();
                                        }
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接收消息
    public void onEvent(ImTypeMessageEvent event) {
        // Only messages for the open conversation are appended; others are ignored by this screen.
        if (conversation != null && event != null
                && conversation.getConversationId().equals(
                event.conversation.getConversationId())) {
            list.add(event.message);
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    // 重发发送失败的消息
    public void onEvent(ImTypeMessageResendEvent event) {
        System.out.println("消息发送失败");
        if (conversation != null && event != null) {
            final String content = event.message.getContent();
            // Resends only a message whose status is failed and whose conversation is the open
            // one; the callback only prints the content, whatever the outcome.
            if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == event.message.getMessageStatus()
                    && conversation.getConversationId().equals(
                    event.message.getConversationId())) {
                conversation.sendMessage(event.message,
                        new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                System.out.println(content);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void scrollToNew(int size) {
        adapter.notifyDataSetChanged();
        // A size of 0 is raised to 1 so setSelection is given row 0, not -1.
        if (size == 0) {
            size = 1;
        }
        mListView.setSelection(size - 1);
    }

    // 滚动到最底部
    private void scrollToBottom() {
        adapter.notifyDataSetChanged();
        // Selecting the last adapter row shows the newest message.
        mListView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 定制Header 需要加标题时在这里添加
     *
     */
    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
                .createHeader(this, 0));
        V(R.id.header).setBackgroundColor(-3928794);
        title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(-1);
        title.setSingleLine();
        // The title stays on one line, at most 450 × scale pixels wide, and is cut with an
        // ellipsis at the end.
        title.setMaxWidth((int) (450 * scale));
        title.setEllipsize(TextUtils.TruncateAt.END);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(
                R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.send:
                // The keyboard is hidden on every press, even when the empty text means nothing is
                // sent.
                hideKeyboard();
                if (!TextUtils.isEmpty(edit.getText())) {
                    sendMessage(edit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void toBack() {
        // When opened with is2Home, HomeActivity is started before this screen exits; the result
        // is 0 either way.
        if (is2Home) {
            Intent intent = new Intent(this, HomeActivity.class);
            sA(intent);
        }
        setResult(0);
        exit();
    }

    private class FinishTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SKApplication.close(PersonalInformationActivity.class);
            return null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tags are cleared here and added again only when connect reaches its conversation;
        // onResume does not restore them.
        NotificationUtils.clearTags();
        System.out.println("chat onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in getData.
        EventBus.getDefault().unregister(this);
        NotificationUtils.clearTags();
        System.out.println("chat onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // After toBack, the key event is still passed on to super.onKeyDown.
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Pull refresh is switched off in setListView; if it fires anyway it finishes at once
        // without loading anything.
        view.onHeaderRefreshFinish();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean b = false;
            switch (msg.what) {
                case -0x12:
                    connect();
                    b = true;
                    break;
                default:
                    break;
            }
            return b;
        }
    });
}
