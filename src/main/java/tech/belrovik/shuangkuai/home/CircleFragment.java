/*
 * Home tab fragment that lists tweets with pull-to-refresh paging and lets callers put a newly
 * posted tweet at the top. onCreateView inflates the layout once and calls lazyLoad, which wires
 * the list and fetches page 1 the first time, and shows an intro dialog until its dismissal is
 * saved. Replies are parsed in the network callback and posted to the handler as message -1, which
 * merges them into list by mode; message -6 then ends both spinners and refreshes the adapter.
 * Failures skip -1 and post -6 directly after rolling page back.
 */
package tech.belrovik.shuangkuai.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import tech.belrovik.shuangkuai.adapter.CircleListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class CircleFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    private static final int GET_DATA_SIZE = 20;
    private static final int DEFAULT_SIZE = 20;
    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView;
    private BaseAdapter adapter;
    private int mode;
    /**
     * Runs on the looper of the thread that constructed the fragment; -1 carries a parsed list,
     * while -6 only finishes the load.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    List<Tweet> tmp = (List<Tweet>) msg.obj;
                    // With no rows, replace mode keeps the old list and append mode steps page
                    // back. Example: page 3 comes back empty, page returns to 2, and the next
                    // footer pull asks for 3 again.
                    if (tmp != null && tmp.size() > 0) {
                        switch (mode) {
                            case 0: {
                                list.addAll(tmp);
                                break;
                            }
                            case 1: {
                                list.clear();
                                list.addAll(tmp);
                                break;
                            }
                        }
                    } else if (mode == 0) {
                        page--;
                    }
                    // Routing through -6 lets success and failure end the spinners in one place.
                    handler.sendEmptyMessage(-6);
                    break;
                case -6:
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    private int page = 1;
    private List<Tweet> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is kept across view recreation, so inflation, scale and the first lazyLoad
        // happen only once per fragment instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_circle, container, false);
            act = (BaseActivity) getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    private void getData(int size) {
        SKApiManager.queryTweet("", "", page, size,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onFail();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            System.out.println(json.toJSONString());
                            // Only status 0 counts as success; any other status, and any exception
                            // while reading or parsing the body, goes to onFail.
                            if (json.getShort("status") == 0) {
                                System.out.println(JSON.parseObject(json.getString("page")).getString("result"));
                                // This local list shadows the field; the rows sit under result
                                // inside the reply's page object.
                                List<Tweet> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"),
                                        Tweet.class);
                                Message msg = handler.obtainMessage();
                                msg.what = -1;
                                msg.obj = list;
                                handler.sendMessage(msg);
                            } else {
                                onFail();
                            }
                        } catch (Exception e) {
                            onFail();
                        }
                    }
                });
    }

    /**
     * Called from the network callback; because it sends -6 and not -1, page is rolled back only
     * here. Example: the first load runs with mode 0 and page 1, a failure leaves page at 0, and
     * the next footer pull raises it to 1 again.
     */
    private void onFail() {
        showAlertDialogOnMain("数据加载失败");
        if (mode == 0) {
            page--;
        }
        handler.sendEmptyMessage(-6);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void lazyLoad() {
        // mListView is null only until setListView has run, so the wiring and the first load
        // happen once even if lazyLoad is called again.
        if (mListView == null) {
            setListView();
            getData(GET_DATA_SIZE);
        }

        // The dialog appears while First_To_Tweet is false; the flag is set only on dismissal, so
        // a dialog that was never dismissed shows again on the next call.
        if (!FunctionUtil.getBoolean(act, "First_To_Tweet")) {
            new FirstOpenDialog.Builder(act)
                    .setScript(R.array.first_open_tweet)
                    .setOnDismissListener(new FirstOpenDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            FunctionUtil.edit(act, "First_To_Tweet", true);
                        }
                    })
                    .Build().show();
        }
    }

    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        mListView = (ListView) mainView.findViewById(R.id.mListView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mListView.setDividerHeight((int) (20 * scale));
        // The adapter shares list with the handler and insert, so any change needs only
        // notifyDataSetChanged.
        adapter = new CircleListAdapter(act, list);
        mListView.setAdapter(adapter);
        mListView.setPadding(0, 0, 0, (int) (10 * scale));
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Append mode for the next page; the handler or onFail undoes this increment if that page
        // is empty or fails.
        page++;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Replace mode, restarting from page 1.
        page = 1;
        mode = 1;
        getData(DEFAULT_SIZE);
    }

    /**
     * Builds a Tweet from the bundle and prepends it without a server round trip; missing numbers
     * default to 0 and missing strings or datas come back null. adapter is created in setListView,
     * so that must have run first.
     */
    public void insert(Bundle bundle) {
        Tweet tweet = new Tweet();
        tweet.setId(bundle.getLong("id", 0));
        tweet.setUserId(bundle.getString("userId"));
        tweet.setUserName(bundle.getString("userName"));
        tweet.setContent(bundle.getString("content"));
        tweet.setIsUpvote(bundle.getInt("upvote", 0));
        tweet.setComments(bundle.getInt("comments", 0));
        tweet.setReposts(bundle.getInt("reposts", 0));
        tweet.setRepostFrom(bundle.getString("repostFrom"));
        tweet.setType(bundle.getInt("type", 0));
        tweet.setStatus(bundle.getInt("status", 0));
        tweet.setDatas(bundle.getStringArrayList("datas"));
        tweet.setCreateAt(bundle.getLong("createAt", 0));
        tweet.setAddress(bundle.getString("address"));
        tweet.setPortrait(bundle.getString("portrait"));
        tweet.setRepostFromId(bundle.getLong("repostFromId", 0));
        list.add(0, tweet);
        adapter.notifyDataSetChanged();
    }
}
