/*
 * Lets the user pick a place: it takes one location result from the AMap client, then fills a list
 * either with places around that point or, when the keyword field is shown, with paged keyword
 * results for that result's city. Which path runs is set by mode, read from the caller's "from"
 * extra in init. Network callbacks post parsed pages to handler, which appends them to the shared
 * list on the main thread and refreshes the adapter. page is shared by the footer load, the
 * keyword submit, the location callback and the failure rollback. Tapping a row returns its name
 * and address with RESULT_OK; the header button and back key return RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.LocationAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Location;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class LocationSearchActivity extends BaseActivity implements AMapLocationListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Page size of the first keyword query after a location result; GET_DATA_SIZE is used for
     * keyword submits and footer loads.
     */
    private static final int DEFAULT_SIZE = 20;
    private static final int GET_DATA_SIZE = 20;

    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mAbPullToRefreshView;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.keyword)
    EditText keyword;

    private BaseAdapter adapter;
    /**
     * 0 when started from SignInActivity: only the around-point query runs, the keyword field is
     * hidden and load-more is off. 1 otherwise: keyword search with paging.
     */
    private int mode;
    /**
     * latitude, longitude and city keep 0.0, 0.0 and null until onLocationChanged gets a
     * successful result.
     */
    private double latitude;
    private double longitude;
    private String city;

    /**
     * Built while the activity is constructed, so it runs on the main thread. Network callbacks
     * hand results here so that list and adapter change only on the UI thread. what == -1 carries
     * one page, which is appended, so callers must clear list before asking for page 1. what == -6
     * follows a failed keyword query.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    list.addAll((List<Location>) msg.obj);
                    // Ends the footer's loading state whether or not a footer pull started this
                    // request.
                    mAbPullToRefreshView.onFooterLoadFinish();
                    adapter.notifyDataSetChanged();
                    return true;
                case -6:
                    // A failed keyword query gives its page back, and the footer can be pulled
                    // again.
                    if (page > 1) {
                        // Example: a failed request for page 3 sets page to 2, so the next footer
                        // pull asks for 3 again; page 1 is never lowered to 0.
                        page--;
                    }
                    mAbPullToRefreshView.onFooterLoadFinish();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * One-based page sent with keyword queries; it is raised before a footer request, set to 1 on
     * a new search or location result, and lowered on failure.
     */
    private int page = 1;
    /**
     * The same instance is handed to LocationAdapter, so it is only changed in place (addAll,
     * removeAll), never reassigned.
     */
    private List<Location> list = new ArrayList<>();

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        init();
    }

    private void init() {
        // A missing "from" extra gives null, which equals() rejects, so mode becomes 1.
        mode = SignInActivity.class.getName().equals(getIntent().getStringExtra
                ("from")) ? 0 : 1;
        // Views and the adapter must exist before location starts, because the location callback
        // fetches data whose handler message touches adapter and the footer.
        frameworkInit();
        setLocation();
    }

    private void setLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The address is requested so that getCity() has a value for keyword queries.
        mLocationOption.setNeedAddress(true);
        // One result per start; onLocationChanged also calls stopLocation once a result succeeds.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void frameworkInit() {
        addHeader();
        setEditText();
        setListView();
    }

    private void getData() {
        // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
        SKApiManager.queryMapAround(String.valueOf(longitude) + "," + String.valueOf(latitude), new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    // A missing status unboxes null and throws, which lands in the catch below as
                    // a failure.
                    if (json.getInteger("status") == 0) {
                        String result = json.getString("result");
                        // Expects result to be a JSON array whose first object holds a
                        // peripheryList array of Location. This local list shadows the field; the
                        // field is only changed in handler.
                        List<Location> list = JSON.parseArray(JSON.parseObject(JSON.parseArray(result).getString(0)).getString("peripheryList"), Location.class);
                        System.out.println(list.size());
                        Message msg = handler.obtainMessage();
                        msg.obj = list;
                        msg.what = -1;
                        handler.sendMessage(msg);
                    } else
                        showAlertDialogOnMain("附近地标获取失败。");
                } catch (Exception e) {
                    // No -6 is sent on this path; it never advances page, and load-more is
                    // disabled in mode 0.
                    e.printStackTrace();
                    showAlertDialogOnMain("附近地标获取失败。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("附近地标获取失败。");
            }
        });
    }

    private void getData(int size) {
        // page is read when the call is made, so callers set it before calling.
        SKApiManager.queryMapKeyword(keyword.getText().toString(), city, page, size, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getShort("status") == 0) {
                        System.out.println(json.getString("result"));
                        List<Location> list = JSON.parseArray(json.getString("result"), Location.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        // -6 is posted so page is rolled back and the footer is released before
                        // the user can pull again.
                        handler.sendEmptyMessage(-6);
                        showAlertDialogOnMain("附近地标获取失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-6);
                    showAlertDialogOnMain("附近地标获取失败。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(-6);
                showAlertDialogOnMain("附近地标获取失败。");
            }
        });
    }

    private void setListView() {
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // Pull-down refresh is off; in mode 0 load-more is off too, so only one around-point page
        // is shown.
        mAbPullToRefreshView.setPullRefreshEnable(false);
        if (mode == 0)
            mAbPullToRefreshView.setLoadMoreEnable(false);
        adapter = new LocationAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The incoming intent is reused as the result, so its original extras go back
                // along with select and address.
                Intent intent = getIntent();
                intent.putExtra("select", list.get(position).getName());
                intent.putExtra("address", list.get(position).getAddress());
                setResult(RESULT_OK, intent);
                exit();
            }
        });
    }

    private void setEditText() {
        if (mode == 0)
            keyword.setVisibility(View.GONE);
        else {
            keyword.setVisibility(View.VISIBLE);
            keyword.setPadding((int) (scale * 5), (int) (scale * 20), (int) (scale * 5), (int) (scale * 20));
            TextUtil.setTextSize(keyword, scale * 30);
            // Any editor action, not only a search key, starts a new search; returning true
            // consumes it.
            keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    hideKeyboard();
                    // Empties the list in place and shows the empty list; page is reset before
                    // getData because the request reads it.
                    list.removeAll(list);
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getData(GET_DATA_SIZE);
                    return true;
                }
            });
        }
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader
                (LocationSearchActivity.this, 0));
        // ARGB colours with ff alpha, so fully opaque; the title text below is white.
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_location_search);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // Clicks reach onClick below through this activity as the listener.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        // The key event is still passed to super after exit().
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // A non-zero error code is only logged: location keeps running and no data is fetched,
            // so the list stays empty.
            if (amapLocation.getErrorCode() == 0) {
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                city = amapLocation.getCity();
                mLocationClient.stopLocation();
                if (mode == 0)
                    getData();
                else {
                    page = 1;
                    // The first keyword query uses whatever text the field holds, possibly empty,
                    // with the city from this result.
                    getData(DEFAULT_SIZE);
                }
            } else {
                String errText = "错误," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // page is raised first; on failure the -6 message puts it back, e.g. 1 becomes 2 for the
        // request and returns to 1.
        page++;
        getData(GET_DATA_SIZE);
    }
}
