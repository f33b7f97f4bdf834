/*
 * Shows a pageable grid of products for a search keyword, with a filter bar that picks a sort
 * order and reloads the grid. init reads the keyword, builds the header, filter bar and grid, then
 * fetches page 1. Pull-down (onHeaderRefresh) goes back to page 1 and replaces the list; pull-up
 * (onFooterLoad) fetches the next page and appends it. getData sends the request, and its network
 * callback posts the result to the main-thread handler as a -1 message (items) or a -2 message
 * (failure), each tagged with the mode and generation read when the request was sent. Filter taps
 * and popup dismissals change order_type and call onHeaderRefresh, which bumps the generation so
 * replies to older requests are dropped.
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.AllMerchandisePopWindowAdapter;
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoMerchandiseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * Registered as both pull listeners of the refresh view, and as the click listener for the header
 * buttons and the categories button through onClick.
 */
public class ProductListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Page size passed to every request made here.
     */
    private static final int GET_DATA_SIZE = 20;//获取数据数量

    private AbPullToRefreshView mAbPullToRefreshView = null;
    private GridView mGridView = null;
    /**
     * True gives two columns with scaled 20-unit gaps and padding; false gives one column with
     * only vertical padding.
     */
    private boolean isGrid = true;

    /**
     * Handles messages on the thread that created the activity, so list and adapter are only
     * touched there. It returns true for -1 and -2 and false for any other what value.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean flag = true;
            switch (msg.what) {
                case -1:
                    // Drops replies to requests sent before the latest header refresh; arg2
                    // carries the generation captured in getData. Example: page 3 is requested at
                    // generation 0 and the user then picks a filter (generation 1). The page 3
                    // reply arrives with arg2 0 and is ignored, so items in the old order are not
                    // appended to the new list.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    List<Product> tmp = (List<Product>) msg.obj;
                    // A null or empty page leaves list unchanged, for both append and replace; the
                    // spinners are still stopped below.
                    if (tmp != null && tmp.size() > 0) {
                        switch (msg.arg1) {
                            case 0:
                                list.addAll(tmp);
                                break;
                            case 1:
                                // Removing the list from itself empties it before the fresh first
                                // page is added.
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Both finish calls run whichever pull started the load.
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    break;
                case -2:
                    // Failures from an older generation are ignored, so they cannot step back the
                    // page of a newer sequence.
                    if (msg.arg2 == generation) {
                        // The failed page is requested again on the next pull-up.
                        if (msg.arg1 == 0) {
                            page--;
                        }
                        mAbPullToRefreshView.onHeaderRefreshFinish();
                        mAbPullToRefreshView.onFooterLoadFinish();
                    }
                    break;
                default:
                    flag = false;
                    break;
            }
            return flag;
        }
    });

    private RelativeLayout filterLayout;//筛选框

    private TextView allFilter;
    private TextView saleFilter;
    private TextView commisionFilter;

    private ImageView allMoreIcon;
    private ImageView commisionMoreIcon;

    private PopupWindow popupWindow;
    private BaseAdapter popupWindowAdapter;
    /**
     * Array resource id of the popup opened last; onDismiss uses it to know which label to read.
     */
    private int filterId;

    /**
     * One-based page number sent to queryProduct; onFooterLoad increments it before requesting and
     * onHeaderRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * 0 = append (footer load), 1 = replace (header refresh). It is captured when the request is sent.
     */
    private int mode;
    /**
     * Incremented on each header refresh, copied into every request and compared in the handler.
     */
    private int generation;
    /**
     * Same instance the grid adapter was built with, so it is changed in place and then
     * notifyDataSetChanged is called; its indexes match grid positions.
     */
    private List<Product> list = new ArrayList<Product>();
    private EnterpriseInfoMerchandiseAdapter adapter;
    /**
     * Shared with the popup adapter and refilled from a string array each time a popup opens.
     */
    private List<String> popupWindowList = new ArrayList<String>();
    /**
     * Sort value sent with each request: 3 for the sale option and at start, 1 or 2 for the first
     * or second entry of the all popup, 4 or 5 for the commission popup.
     */
    private int order_type;//排列信息

    private String keyword;//关键词
    private static final int DEFAULT_SIZE = 20;//默认大小

    private Button categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        init();
    }

    private void init() {
        keyword = getIntent().getStringExtra("keyword");
        // A missing extra becomes an empty string, so the request never gets a null keyword.
        keyword = keyword == null ? "" : keyword;
        frameworkInit();
        // Matches the sale label that setFilterBar highlights, so tapping sale at start does not
        // reload.
        order_type = 3;// default param
        // The first load runs with the default mode 0 and generation 0, appending to the empty
        // list.
        getData(GET_DATA_SIZE);
    }

    private void frameworkInit() {
        addHeader();
        setFilterBar();
        setGridView();
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(getResources().getColor(R.color.belrovik_red));
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.merchandise);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData(int size) {
        // Captured now because the callback runs later on another thread, and a new pull may have
        // changed these fields by then.
        final int reqMode = mode;
        final int reqGen = generation;
        SKApiManager.queryProduct(keyword, false, "", page, size, order_type, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            // The -2 message stops the spinners and, for a failed next page, steps the page back.
            private void fail() {
                showAlertDialogOnMain("加载失败");
                handler.obtainMessage(-2, reqMode, reqGen).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Expects status 0 and a page object holding a result array of products; a
                    // non-zero status, or any exception thrown while reading or parsing, goes to
                    // fail().
                    JSONObject json = JSON.parseObject(response.body().string());
                    int status = json.getShort("status");
                    if (status == 0) {
                        // This local list shadows the field; only the handler touches the field.
                        List<Product> list = JSON.parseArray(JSON.parseObject(json.getString("page")).getString("result"), Product.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        msg.arg1 = reqMode;
                        msg.arg2 = reqGen;
                        // Hands the parsed page to the main thread; arg1 and arg2 carry the
                        // captured mode and generation.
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

    /**
     * 设置GridView
     */
    private void setGridView() {
        // 初始化控件
        mAbPullToRefreshView = (AbPullToRefreshView) v(R.id.mPullRefreshView);
        mGridView = (GridView) v(R.id.mGridView);
        // 设置GridView行与行之间的间距
        mGridView.setVerticalSpacing((int) (20 * scale));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes list directly because the adapter shows that same list.
                FunctionUtil.toProductInformation(ProductListActivity.this, list.get(position).getId(), R.id.Product_Information_Mode_Public);
            }
        });
        // 设置监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        // 设置进度条的样式
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        adapter = new EnterpriseInfoMerchandiseAdapter(this, list);
        mGridView.setAdapter(adapter);
        setGridViewStyle();
    }

    /**
     * 设置GridView样式
     */
    private void setGridViewStyle() {
        if (isGrid) {
            mGridView.setHorizontalSpacing((int) (20 * scale));
            mGridView.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
            mGridView.setNumColumns(2);
        } else {
            mGridView.setHorizontalSpacing(0);
            mGridView.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
            mGridView.setNumColumns(1);
        }
    }

    /**
     * 设置筛选条
     */
    private void setFilterBar() {
        filterLayout = (RelativeLayout) v(R.id.filter_layout);
        llp = (LinearLayout.LayoutParams) filterLayout.getLayoutParams();
        // Filter bar height is 60 units multiplied by scale.
        llp.height = (int) (60 * scale);
        filterLayout.setLayoutParams(llp);
        // One shared listener is attached to the three option layouts and switches on the clicked
        // layout's id.
        int[] layouts = {R.id.all_filter_layout, R.id.sale_filter_layout, R.id.commision_filter_layout};
        for (int id : layouts) {
            v(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = null;
                    switch (view.getId()) {
                        case R.id.all_filter_layout:
                            setFilterOptionIcon(allMoreIcon);
                            showPopWindow(view, R.array.all_merchandises_all_filter_text);
                            textView = (TextView) view.findViewById(R.id.all_filter);
                            break;
                        case R.id.sale_filter_layout:
                            setFilterOptionIcon(null);
                            textView = (TextView) view.findViewById(R.id.sale_filter);
                            // Sale reloads only when the order actually changes; tapping it again
                            // while selected only restyles it.
                            if (order_type != 3) {
                                order_type = 3;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                        case R.id.commision_filter_layout:
                            setFilterOptionIcon(commisionMoreIcon);
                            showPopWindow(view, R.array.all_merchandises_commision_filter_text);
                            textView = (TextView) view.findViewById(R.id.commision_filter);
                            break;
                    }
                    // The tapped label is highlighted at once, even for the all and commission
                    // options, whose popups have not been answered yet.
                    setFilterOptionStyle(textView);
                }
            });
        }
        allFilter = (TextView) filterLayout.findViewById(R.id.all_filter);

        saleFilter = (TextView) filterLayout.findViewById(R.id.sale_filter);
        saleFilter.setPadding((int) (10.5 * scale), 0, 0, 0);

        commisionFilter = (TextView) filterLayout.findViewById(R.id.commision_filter);
        categories = (Button) filterLayout.findViewById(R.id.categories);
        categories.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
        categories.setOnClickListener(this);

        TextView[] tvs = {allFilter, saleFilter, commisionFilter, categories};
        for (TextView textView : tvs) {
            TextUtil.setTextSize(textView, 24 * scale);
        }
        // 筛选图标初始状态修改

        allMoreIcon = (ImageView) filterLayout.findViewById(R.id.all_filter_icon);
        commisionMoreIcon = (ImageView) filterLayout.findViewById(R.id.commision_filter_icon);
        ImageView[] arr = {allMoreIcon, commisionMoreIcon};
        for (ImageView imageView : arr) {
            rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            rlp.width = (int) (16 * scale);
            rlp.height = (int) (8 * scale);
            rlp.leftMargin = (int) (5 * scale);
            rlp.topMargin = (int) (10 * scale);
            imageView.setLayoutParams(rlp);
            // False tags the arrow as collapsed; setFilterOptionIcon keeps the tag in step with
            // the shown icon.
            imageView.setTag(false);
        }

        // Start state: sale highlighted and both arrows down, matching order_type 3.
        setFilterOptionStyle(saleFilter);
        setFilterOptionIcon(null);
    }

    /**
     * 选项点击改变样式
     *
     * @param textView 选中的选项
     */
    private void setFilterOptionStyle(TextView textView) {
        TextView[] tvs = {allFilter, saleFilter, commisionFilter};
        for (TextView tv : tvs) {
            tv.setTextColor(Color.BLACK);
        }
        // The selected label turns red and the other two black; the categories button is outside
        // this set.
        textView.setTextColor(0xFFC40D26);
    }

    /**
     * 选项图标点击转变图标显示
     *
     * @param imageView 选中的图标
     */
    private void setFilterOptionIcon(ImageView imageView) {
        // Turns both arrows down and then flips the given one up; null leaves all of them down.
        ImageView[] imgs = {allMoreIcon, commisionMoreIcon};
        for (ImageView imageView1 : imgs) {
            imageView1.setImageResource(R.drawable.more_down_icon);
            imageView1.setTag(false);
        }
        if (imageView != null) {
            imageView.setImageResource(R.drawable.more_up_icon);
            imageView.setTag(true);
        }
    }

    /**
     * 显示PopWindow
     */
    private void showPopWindow(View view, int arrId) {
        // Stored before showing, because the dismiss listener, created only once, reads it on each
        // dismissal.
        filterId = arrId;
        // The popup, its adapter and its listeners are built on the first call only; later calls
        // just reload the entries.
        if (popupWindow == null) {
            View contentView = View.inflate(this, R.layout.popwindow_filter, null);
            ListView listView = (ListView) contentView.findViewById(R.id.list);
            llp = (LinearLayout.LayoutParams) listView.getLayoutParams();
            llp.leftMargin = (int) (20 * scale);
            listView.setLayoutParams(llp);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowAdapter = new AllMerchandisePopWindowAdapter(ProductListActivity.this, popupWindowList);
            listView.setAdapter(popupWindowAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tv;
                    // The adapter's tag id tells which popup is open. Choosing in one popup resets
                    // the other popup's label to its default text, so only one of the two shows a
                    // choice.
                    if (popupWindowAdapter.getTagId() == R.array.all_merchandises_all_filter_text) {
                        tv = allFilter;
                        commisionFilter.setText(getResources().getString(R.string.all_merchandises_commision_filter));
                    } else {
                        tv = commisionFilter;
                        allFilter.setText(getResources().getString(R.string.all_merchandises_all_filter));
                    }
                    tv.setText(popupWindowList.get(position));
                    // Dismissing triggers onDismiss, which turns the chosen text into an order and
                    // reloads.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            // 设置PopupWindow状态
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, including outside taps, and compares the current
                    // label text with the array entries. For the all popup, a label still showing
                    // its default text matches neither entry, so nothing reloads.
                    setFilterOptionIcon(null);
                    String[] arr;
                    String key;
                    switch (filterId) {
                        case R.array.all_merchandises_all_filter_text:
                            arr = getResources().getStringArray(R.array.all_merchandises_all_filter_text);
                            key = allFilter.getText().toString();
                            if (arr[0].equals(key) && order_type != 1) {
                                order_type = 1;
                                onHeaderRefresh(mAbPullToRefreshView);
                            } else if (arr[1].equals(key) && order_type != 2) {
                                order_type = 2;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                        case R.array.all_merchandises_commision_filter_text:
                            arr = getResources().getStringArray(R.array.all_merchandises_commision_filter_text);
                            key = commisionFilter.getText().toString();
                            if (arr[0].equals(key) && order_type != 4) {
                                order_type = 4;
                                onHeaderRefresh(mAbPullToRefreshView);
                            } else if ((arr[1].equals(key) || getResources().getString(R.string.all_merchandises_commision_filter).equals(key)) && order_type != 5) {
                                order_type = 5;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                    }
                }
            });
        }
        popupWindowList.removeAll(popupWindowList);
        String[] strs = getResources().getStringArray(arrId);
        for (String s : strs) {
            popupWindowList.add(s);
        }
        popupWindowAdapter.notifyDataSetChanged();
        // Set so the item click can tell which popup the entries came from.
        popupWindowAdapter.setTagId(arrId);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With focusable, outside-touchable and a background drawable set, a touch outside the
        // popup dismisses it, which runs onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup just below the tapped option layout, offset by one pixel.
        popupWindow.showAsDropDown(view, 0, 1);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The page is advanced before the request; a failure reply for this mode steps it back.
        page++;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        page = 1;
        mode = 1;
        // The bump makes replies still in flight from earlier requests be ignored by the handler.
        generation++;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("index", 0);
                break;
            case R.id.categories:
                showToastOnMain("该企业暂无商品分类");
                break;
        }
        // Only the search button builds an intent; its result comes back through onActivityResult.
        if (i != null) {
            sAR(i, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key goes to toBack and is consumed; other keys return false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            flag = true;
        }
        return flag;
    }

    private void toBack() {
        // Hands back the intent this screen was started with as RESULT_OK data.
        setResult(RESULT_OK, getIntent());
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the started search screen closes this screen too; other result codes
        // leave it open.
        switch (resultCode) {
            case RESULT_OK:
                exit();
                break;
        }
    }
}
