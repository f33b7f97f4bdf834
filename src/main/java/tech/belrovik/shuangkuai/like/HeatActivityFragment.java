/*
 * Shows a list of public activities and opens an activity's details on tap. onCreateView inflates
 * the layout once and runs lazyLoad, which builds the list the first time only and requests up to
 * Short.MAX_VALUE (32767) items in one call. The API callback parses the "result" array inside the
 * "page" object and posts it to the handler as a -1 message. The handler merges it into the shared
 * list by mode and sends -6 to redraw. Failures also send -6, leaving the list as it was.
 */
package tech.belrovik.shuangkuai.like;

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
import tech.belrovik.shuangkuai.adapter.AllActivityAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.LikeFragmentBaseFragment;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;

public class HeatActivityFragment extends LikeFragmentBaseFragment {
    private List<Activity> list = new ArrayList<Activity>();
    private ListView mListView = null;
    /**
     * -1 merges fetched items, with mode 0 appending and mode 1 replacing; -6 only redraws the
     * list. Unknown codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    try {
                        List<Activity> tmp = (List<Activity>) msg.obj;
                        // A null or empty result keeps the current items.
                        if (tmp != null && tmp.size() > 0)
                            switch (mode) {
                                case 0:
                                    list.addAll(tmp);
                                    break;
                                case 1:
                                    list.clear();
                                    list.addAll(tmp);
                                    break;
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    private int order_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_heat_activity, container, false);
            act = (BaseActivity) getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        // mListView stays set after the first call, so later lazyLoad calls neither rebuild the
        // list nor fetch again.
        if (mListView == null) {
            setListView();
            getData(Short.MAX_VALUE);
        }
    }

    private void setListView() {
        mListView = (ListView) mainView.findViewById(R.id.listView);
        // Divider height follows scale, e.g. 30 between items at a scale of 1.5.
        mListView.setDividerHeight((int) (scale * 20));
        adapter = new AllActivityAdapter(act, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This list has no header, so the position indexes list directly; the tapped
                // item's id opens its details in public mode.
                FunctionUtil.toActivityInformation(act, list.get(position).getId(), R.id.Activity_Information_Mode_Public);
            }
        });
    }

    @Override
    public void getData(int size) {
        // Uses the shared page field and the given size, and only the handler touches the list
        // once the reply is parsed.
        SKApiManager.queryActivity(page, size, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getShort("status") == 0) {
                        List<Activity> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), Activity.class);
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

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends -6 so the adapter redraws even when nothing new was fetched.
     */
    public void fail() {
        handler.sendEmptyMessage(-6);
    }
}
