/*
 * Shows one circle post with its comments, and lets the user like it, comment on it, reply to a
 * comment, delete a comment and, as the author, delete the post. Startup reads the post id from
 * the intent, builds the header, comment list and input bar, then requests the post and its
 * comments. Network callbacks pass UI work to the handler or to the main-thread helpers. The
 * handler re-renders the post (-2), refreshes the comment list (-3), reloads comments
 * (GET_COMMENT) or finishes (DELETE_SUCCESS). The post is drawn by a one-item CircleListAdapter,
 * and each like rebuilds that view from the shared tweet field.
 */
package tech.belrovik.shuangkuai.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.CircleCommentAdapter;
import tech.belrovik.shuangkuai.adapter.CircleListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.api.model.TweetComment;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.LoadingDialog;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.NoScrollSwipeListView;
import tech.belrovik.view.SwipeListView;

public class CircleContentActivity extends BaseActivity {

    /**
     * Post id taken from the launching intent; any value at or below zero makes init leave at
     * once.
     */
    private Long id;

    private ConfirmDialog dialog;

    /**
     * Message codes for the handler; the handler's -4 case has the same value as GET_DATA and
     * reloads the post.
     */
    private static final int GET_DATA = -4;
    private static final int GET_COMMENT = 4;
    private static final int DELETE_SUCCESS = 5;

    @Bind(R.id.listView)
    NoScrollSwipeListView listView;

    @Bind(R.id.layout)
    LinearLayout layout;

    @Bind(R.id.tips)
    View tips;

    //底部评论部分
    @Bind(R.id.edit)
    EditText edit;
    @Bind(R.id.send)
    Button send;
    /**
     * Reply target: when both are null the comment goes on the post itself, and when set it
     * replies to that comment and its author. A list item click sets them, and tips, comment_icon
     * or comment_count clears them.
     */
    private Long toCommentId;
    private String atUserId;

    private CircleCommentAdapter adapter;

    private Button right;

    /**
     * True once the post has been parsed; passed to the loading-dialog helper when the -2 message
     * dismisses the dialog.
     */
    private boolean getData;
    private LoadingDialog loadingDialog;

    /**
     * Built while the activity is constructed, so it runs on the main thread, and this is where
     * callback results reach the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    getData();
                    break;
                // Closes any swiped-open row before the redraw, since the list behind it has just
                // been refilled.
                case -3:
                    if (listView.isToggle()) {
                        listView.ToggleRight(null, false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Reached after the post loads and after each successful like; clearing updateLike
                // re-enables like taps, then setData rebuilds the post view.
                case -2: {
                    FunctionUtil.dismissLoadingDialog(loadingDialog, getData);
                    updateLike = false;
                    setData();
                    break;
                }
                // Empties the input box, then reloads comments; sent after a comment is posted or
                // deleted.
                case GET_COMMENT:
                    edit.setText("");
                    getComment();
                    break;
                case DELETE_SUCCESS: {
                    show("删除成功");
                    setResult(RESULT_OK);
                    exit();
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Truncated to whole pixels; for example a scale of 1.5 gives 30 here, and 15 for the tips
     * view, which uses half.
     */
    private int padding = (int) (20 * scale);
    /**
     * The comment adapter holds this same list, so it is only changed in place on the main thread.
     */
    private List<TweetComment> commentList = new ArrayList<TweetComment>();
    private Tweet tweet;
    /**
     * Blocks overlapping like requests; see onClick.
     */
    private boolean updateLike = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_cotent);
        init();
    }

    private void init() {
        // A missing extra reads as 0 and is rejected by the check below.
        id = getIntent().getLongExtra("id", 0);
        if (id <= 0 ) {
            toBack();
        } else {
            // Setup must come before the requests: setData needs the right button, and the -3
            // message needs the adapter.
            frameworkInit();
            getData();
            getComment();
        }
    }

    private void getData() {
        // Reset before each load, so it is only true once this request's callback has parsed the
        // post.
        getData = false;
        // Cancelling the loading dialog leaves the screen, since nothing can be shown without the
        // post.
        loadingDialog = FunctionUtil.showLoadingDialog(this, new LoadingDialog.UndoListener() {

            @Override
            public void undo(LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                toBack();
            }
        });
        SKApiManager.queryTweet(id, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response rp) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    // Status 0 means success. Any other value ends in fail(). getShort returns a
                    // boxed value, so a missing status throws on unboxing and lands in the catch,
                    // as unparseable JSON does.
                    if (json.getShort("status") == 0) {
                        System.out.println(json.toJSONString());
                        tweet = JSON.parseObject(json.getString("result"), Tweet.class);
                        getData = true;
                        handler.sendEmptyMessage(-2);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }

            // Local to this callback: a failed post load shows a toast and closes the screen,
            // unlike the activity-level fail() used for comment deletion.
            private void fail() {
                showToastOnMain("正文获取失败");
                toBack();
            }
        });
    }

    private void getComment() {
        SKApiManager.queryTweetComment(id, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A failed comment load only shows an alert; the post stays on screen.
                showAlertDialogOnMain("评论获取失败");
            }

            @Override
            public void onResponse(Response rp) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    if (json.getShort("status") == 0) {
                        System.out.println(json.toJSONString());
                        // Cleared and refilled in place, on the main thread, because the adapter holds
                        // this same list object. Assigning a new list would leave the adapter showing
                        // the old data.
                        final List<TweetComment> result = JSON.parseArray(json.getString("result"), TweetComment.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Passing the list to its own removeAll empties it.
                                commentList.removeAll(commentList);
                                commentList.addAll(result);
                                handler.sendEmptyMessage(-3);
                            }
                        });
                    } else {
                        showAlertDialogOnMain("评论获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogOnMain("评论获取失败");
                }
            }
        });
    }

    private void setComment() {
        // Tapping a row's revealed right view deletes that comment by its id.
        adapter = new CircleCommentAdapter(this, commentList, new SwipeListView.OnItemRightClickListener() {

            @Override
            public void onRightClick(View v, int position) {
                deleteComment(commentList.get(position).getId());
                // The open row is closed here only while more than one comment remains; the -3
                // refresh after the reload also closes an open row.
                if (commentList.size() > 1) {
                    listView.ToggleRight(v, false);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        // Width of the revealed delete area; a scale of 2 gives 300 pixels.
        listView.setRightViewWidth((int) (150 * scale));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while a row is swiped open only closes it; it does not pick a reply
                // target.
                if (listView.isToggle()) {
                    listView.ToggleRight(view, false);
                } else {
                    TweetComment comment = commentList.get(position);
                    // For a commenter whose userName is x, the hint becomes 回复x: after the colon
                    // is added.
                    String hint = "回复" + comment.getUserName();
                    edit.setHint(hint + ":");
                    toCommentId = comment.getId();
                    atUserId = comment.getUserId();
                    // tips marks reply mode; tapping it goes back to commenting on the post.
                    tips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void deleteComment(long cid) {
        // Sends both the post id and the comment id.
        SKApiManager.deleteMyComment(id, cid, new Callback() {

            @Override
            public void onResponse(Response rp) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    if (json.getShort("status") == 0) {
                        dismissProgressInMainThread();
                        // Reloading through GET_COMMENT also empties the input box.
                        handler.sendEmptyMessage(GET_COMMENT);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }
        });
    }

    /**
     * Activity-level failure path for deleteComment's callback, which uses the main-thread helpers
     * to show the alert.
     */
    private void fail() {
        dismissProgressInMainThread();
        showAlertDialogOnMain("评论删除失败。");
    }

    private void setData() {
        try {
            // The delete button appears only when the post's author id equals the signed-in user's
            // id; a null author or user throws and hides it.
            if (tweet.getUserId().equals(BelrovikSKApplication.user.getUserid())) {
                right.setVisibility(View.VISIBLE);
            } else {
                right.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            right.setVisibility(View.GONE);
        }
        // Renders the post through a one-item CircleListAdapter, so it is drawn by the same code
        // as the post list.
        List<Tweet> list = new ArrayList<Tweet>();
        list.add(tweet);
        CircleListAdapter adapter = new CircleListAdapter(this, list);
        // Clearing first lets the -2 message re-render after a like without stacking copies of the
        // post.
        layout.removeAllViews();
        View view = adapter.getView(0, null, null);
        // Clears the item's click handler, so tapping the post body does nothing here.
        view.setOnClickListener(null);
        layout.addView(view);
        try {
            // A missing comment_count view makes findViewById return null and throw; this is read
            // as a deleted post, so the user is told and the screen closes.
            layout.findViewById(R.id.comment_count).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToastOnMain("原文已删除");
            toBack();
        }
        try {
            layout.findViewById(R.id.comment_icon).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            layout.findViewById(R.id.like_icon).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            layout.findViewById(R.id.like_count).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing view or a null upvote flag throws here, and the like colours are left as
            // they are.
            setLike((TextView) layout.findViewById(R.id.like_count), layout.findViewById(R.id.like_icon), tweet.getIsUpvote());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLike(TextView tv, View icon, Integer isLike) {
        // A positive flag means the current user has liked the post and gives red text and the red
        // icon; zero or less gives grey text and the black icon.
        if (isLike > 0) {
            tv.setTextColor(0xFFC40D26);
            icon.setBackgroundResource(R.drawable.circle_like_icon_red);
        } else {
            tv.setTextColor(0xFF6E6E6E);
            icon.setBackgroundResource(R.drawable.circle_like_icon_black);
        }
    }

    private void frameworkInit() {
        addHeader();
        // Each text size and padding here is a base value times scale, for example 30 * scale for
        // comment_text.
        View comment = v(R.id.comment_text);
        comment.setPadding(padding, padding, padding, padding);
        TextUtil.setTextSize(comment, 30 * scale);
        TextUtil.setTextSize(tips, 26 * scale);
        tips.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        tips.setOnClickListener(this);
        setComment();
        setEditLayout();
    }

    private void setEditLayout() {
        v(R.id.chat_layout).setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));

        // rlp is a field reused for several layout params; the casts require edit and send to sit
        // in a RelativeLayout.
        rlp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        rlp.setMargins((int) (20 * scale), 0, (int) (20 * scale), 0);
        // The input and the send button get the same height, 70 * scale, which is 105 pixels at a
        // scale of 1.5.
        rlp.height = (int) (70 * scale);
        edit.setLayoutParams(rlp);
        edit.setPadding((int) (6 * scale), (int) (6 * scale), (int) (6 * scale), (int) (6 * scale));
        TextUtil.setTextSize(edit, 30 * scale);

        rlp = (RelativeLayout.LayoutParams) send.getLayoutParams();
        rlp.height = (int) (70 * scale);
        rlp.rightMargin = (int) (20 * scale);
        send.setLayoutParams(rlp);
        send.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
        TextUtil.setTextSize(send, 26 * scale);
        send.setOnClickListener(this);
    }

    private void addComment() {
        // toCommentId and atUserId are sent as they stand, so nulls post a top-level comment; they
        // are not cleared after sending, so later sends keep the same reply target.
        SKApiManager.commentTweet(id, edit.getText().toString(), toCommentId, atUserId, new Callback() {

            @Override
            public void onResponse(Response rp) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    if (json.getShort("status") == 0) {
                        dismissProgressInMainThread();
                        handler.sendEmptyMessage(GET_COMMENT);
                    } else {
                        dismissProgressInMainThread();
                        showAlertDialogOnMain("评论发送失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressInMainThread();
                    showAlertDialogOnMain("评论发送失败。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressInMainThread();
                showAlertDialogOnMain("评论发送失败。");
            }
        });
    }

    /**
     * Builds the red header with back and delete buttons; the delete button stays hidden until
     * setData confirms that the user wrote the post.
     */
    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_circle_content);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.delete);
        right.setOnClickListener(this);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID: {
                toBack();
                break;
            }
            case R.id.send: {
                // With empty input it only shows a prompt, and no request is made.
                if (TextUtils.isEmpty(edit.getText())) {
                    show("请输入内容");
                } else {
                    hideKeyboard();
                    addComment();
                }
                break;
            }
            case R.id.HEADER_RIGHT_BTN_ID: {
                delete();
                break;
            }
            // All three switch back to commenting on the post itself.
            case R.id.tips:
            case R.id.comment_icon:
            case R.id.comment_count:
                toCommentId = null;
                atUserId = null;
                edit.setHint(R.string.circle_comment_hint);
                tips.setVisibility(View.GONE);
                break;
            case R.id.like_icon:
            case R.id.like_count:
                // updateLike blocks repeat taps while a request is in flight. The -2 message
                // clears it, and so does a failed request.
                if (!updateLike) {
                    updateLike = true;
                    // The tapped view's tag is read as an Integer position; a null tag would throw
                    // when unboxed to int.
                    like((Integer) v.getTag());
                }
                break;
        }
    }

    private void like(int position) {
        // Sends 0 to withdraw an existing like and 1 to add one, chosen from the local flag.
        SKApiManager.upvoteTweet(tweet.getId(), tweet.getIsUpvote() > 0 ? 0 : 1, new Callback() {

            @Override
            public void onResponse(Response rp) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    if (json.getShort("status") == 0) {
                        // On success the local count follows the toggle: 5 upvotes with isUpvote 1
                        // become 4 and 0, while 5 with 0 become 6 and 1.
                        if (tweet.getIsUpvote() > 0) {
                            //取消点赞
                            tweet.setUpvotes(tweet.getUpvotes() - 1);
                            tweet.setIsUpvote(0);
                        } else {
                            //点赞
                            tweet.setUpvotes(tweet.getUpvotes() + 1);
                            tweet.setIsUpvote(1);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = -2;
                        // The position travels in arg1; the -2 handler re-renders the whole post
                        // from tweet.
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    } else {
                        // On a rejected request tweet is left unchanged and like taps are allowed
                        // again.
                        updateLike = false;
                        showAlertDialogOnMain("操作失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateLike = false;
                    showAlertDialogOnMain("操作失败。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                updateLike = false;
                showAlertDialogOnMain("操作失败。");
            }
        });
    }

    private void delete() {
        // The dialog is built on the first tap and reused; later taps only show it again.
        if (dialog == null) {
            dialog = new ConfirmDialog(this, "删除", "确定删除本条爽快圈？");
            dialog.show();
            dialog.setButton("删除", "取消");
            dialog.setListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes at once; the outcome shows as an alert or, on success,
                    // through DELETE_SUCCESS.
                    dialog.dismiss();
                    SKApiManager.deleteMyTweet(id, new Callback() {

                        @Override
                        public void onResponse(Response rp) throws IOException {
                            try {
                                JSONObject json = JSON.parseObject(rp.body().string());
                                if (json.getShort("status") == 0) {
                                    if (tweet.getIsUpvote() > 0) {
                                        tweet.setUpvotes(tweet.getUpvotes() - 1);
                                        tweet.setIsUpvote(0);
                                    } else {
                                        tweet.setUpvotes(tweet.getUpvotes() + 1);
                                        tweet.setIsUpvote(1);
                                    }
                                    // DELETE_SUCCESS sets RESULT_OK before exiting, so this result
                                    // code differs from the RESULT_CANCELED that toBack sets.
                                    handler.sendEmptyMessage(DELETE_SUCCESS);
                                } else {
                                    showAlertDialogOnMain("删除失败。");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertDialogOnMain("删除失败。");
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            showAlertDialogOnMain("删除失败。");
                        }
                    });
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back leaves through toBack with RESULT_CANCELED, and the event still goes on to the
            // base class's onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit for the back button, a cancelled load, a bad id and load failures, all with
     * RESULT_CANCELED.
     */
    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }
}
