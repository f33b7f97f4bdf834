/*
 * Lets the user pick an industry tag from a server list and saves the choice to the profile at
 * once. Each onResume fetches the tags with queryInduTags; a good reply replaces list and posts
 * message -1, whose handler builds a fresh adapter. A row click reads the tag at that position
 * into key and sends it with editProfile; success posts -10, which returns key to the caller with
 * RESULT_OK. Every failure path shows an alert through showAlertDialogOnMain and leaves the screen
 * open.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CustomerSelectorAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;

/**
 * 行业类别选择
 */
public class IndustrySelectorActivity extends BaseActivity {
    public static final String TAG = "ChangeNameActivity";
    @Bind(R.id.mListView)
    ListView mListView;
    private BaseAdapter adapter;
    /**
     * Starts empty and is replaced whole by each successful load; row positions index into it, so
     * it must match the adapter's data.
     */
    private JSONArray list = new JSONArray();
    /**
     * Holds the last tapped tag; update sends it and the -10 case returns it, so both read the
     * same value.
     */
    private String key;
    /**
     * Callbacks post message codes here so the list and the result intent are handled on the
     * thread that created the handler rather than in the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    adapter = new CustomerSelectorAdapter(IndustrySelectorActivity.this, list);
                    mListView.setAdapter(adapter);
                    break;
                case -10:
                    Intent intent = getIntent();
                    intent.putExtra("TAG", TAG);
                    // The caller gets MODE_INDUSTRY as mode and the chosen tag as text, in the
                    // same extras InformationModifyActivity returns.
                    intent.putExtra("mode", InformationModifyActivity.MODE_INDUSTRY);
                    intent.putExtra("text", key);
                    setResult(RESULT_OK, intent);
                    exit();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_state_selector);
        init();
    }

    private void init() {
        frameworkInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tags are fetched again each time the screen comes to the front, so the list reflects
        // the latest server reply.
        getData();
    }

    private void getData() {
        SKApiManager.queryInduTags(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // A missing status gives a null Short, whose unboxing throws and lands in the
                    // catch below, as do bad JSON and a non-zero status, all ending in fail.
                    if (json.getShort("status") == 0) {
                        list = json.getJSONArray("result");
                        handler.sendEmptyMessage(-1);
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
        showAlertDialogOnMain("行业类别加载失败。");
    }

    private void frameworkInit() {
        addHeader();
        setListView();
    }

    private void setListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the rows now on screen are reset to black, since getChildCount counts
                // visible children; then the tapped row turns red.
                for (int i = 0; i < mListView.getChildCount(); i++)
                    ((TextView) (mListView.getChildAt(i))).setTextColor(0xFF000000);
                ((TextView) view).setTextColor(0xFFC40D26);
                key=list.getString(position);
                update();
            }

        });
    }

    private void update() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The profile update carries only the induTag field, so no other profile value is sent
        // with it.
        map.put("induTag", key);
        SKApiManager.editProfile(map, new com.squareup.okhttp.Callback() {


            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        handler.sendEmptyMessage(-10);
                    } else {
                        showAlertDialogOnMain("提交失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("提交失败。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("提交失败。");
            }
        });
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(
                this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.industry_text);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
