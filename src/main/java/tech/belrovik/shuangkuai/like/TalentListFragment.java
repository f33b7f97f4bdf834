/*
 * Lists the users ranked for one period mode and opens a user's profile on tap. getInstance stores
 * the mode, and the page setup and query run once, when the fragment has both a view and
 * visibility. The OkHttp callback parses the reply and posts it to handler. The handler then
 * replaces the shared list and shows or hides the list container according to whether it is empty.
 */
package tech.belrovik.shuangkuai.like;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import tech.belrovik.shuangkuai.adapter.TalentListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class TalentListFragment extends BaseFragment3 {
    private ListView listView;

    private AbPullToRefreshView mAbPullToRefreshView;

    private BaseAdapter adapter;

    private List<User> list = new ArrayList<>();

    /**
     * Defaults to the day period when not set through getInstance.
     */
    private int mode = TalentListActivity.MODE_DAY;

    public static TalentListFragment getInstance(int mode) {
        TalentListFragment f = new TalentListFragment();
        f.mode = mode;
        return f;
    }

    // -1: data loaded, -6: refresh finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Each load replaces the whole list; a null result leaves it empty.
                    list.clear();
                    List<User> temp = (List<User>) msg.obj;
                    if (temp != null) {
                        list.addAll(temp);
                    }
                    handler.sendEmptyMessage(-6);
                    break;

                case -6:
                    System.out.print(list.size());
                    // An empty list, including after fail, hides the whole container instead of
                    // showing an empty list.
                    if (list.size() < 1) {
                        mAbPullToRefreshView.setVisibility(View.GONE);
                    } else {
                        mAbPullToRefreshView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }

            // Every message code is reported as handled.
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            act = getActivity();
            mainView = View.inflate(act, R.layout.fragment_talent_list, null);
            scale = WindowSizeUtil.getWindowScale(act, 640f);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        // isVisible is kept by the base class; if the page is not yet visible, nothing is built
        // here.
        if (isPrepared && isVisible) {
            /**
             * 初始化界面
             */
            if (listView == null) {
                setListView();
                getData();
            }

        }
    }


    private void getData() {

        SKApiManager.queryTalentList(mode, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // Only status 0 is success; here the users sit directly under result, not
                    // nested in a page object.
                    if (json.getShort("status") == 0) {
                        List<User> list = JSON.parseArray(json.getString("result"), User.class);
                        System.out.println(list.size());
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }
        });
    }

    private void fail() {
        // Shows the error text, then sends -6 with the list unchanged; an empty list is therefore
        // hidden.
        showAlertDialogOnMain("数据获取错误。");
        handler.sendEmptyMessage(-6);
    }


    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        // Both pull directions are off, so this view only serves as a container whose visibility
        // the handler switches.
        mAbPullToRefreshView.setPullRefreshEnable(false);

        listView = (ListView) mainView.findViewById(R.id.listView);

        adapter = new TalentListAdapter((BaseActivity) act, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, PersonalInformationActivity.class);
                System.out.print(list.get(position).getUserid());
                // No header views are added to this list, so position indexes list directly; the
                // user id is passed as extra "id".
                intent.putExtra("id", list.get(position).getUserid());
                sA(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
    }
}
