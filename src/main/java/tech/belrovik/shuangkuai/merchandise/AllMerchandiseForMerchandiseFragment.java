/*
 * Shows a company's products in a pull-to-refresh grid, sorted by an order code chosen from a
 * filter bar. The sales tab sets order 3 at once. The other two tabs open one shared popup list:
 * choosing an entry rewrites that tab's label, and the popup's dismiss listener then maps the
 * label to order 1, 2, 4 or 5, reloading only when the order changed. getData sends page, size and
 * order_type through SKApiManager; the callback posts the parsed page to the handler, which
 * appends it or replaces list according to mode and then sends -6 to redraw and stop the spinners.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.AllMerchandisePopWindowAdapter;
import tech.belrovik.shuangkuai.adapter.EnterpriseInfoMerchandiseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * 商品-全部商品
 * 
 */
public class AllMerchandiseForMerchandiseFragment extends BaseFragment3
        implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private static final int DEFAULT_SIZE = 20;
    private static final int GET_DATA_SIZE = 20;

    private AbPullToRefreshView mAbPullToRefreshView;
    private GridView mGridView = null;

    private EnterpriseInfoMerchandiseAdapter adapter;
    /**
     * 0 appends the next page and 1 replaces the list; the initial 0 makes the first load append
     * to the empty list.
     */
    private int mode;

    /**
     * Results are applied on the handler's thread: -1 carries a parsed page, and -6 refreshes the
     * adapter and stops both spinners.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    @SuppressWarnings("unchecked")
                    List<Product> tmp = (List<Product>) msg.obj;
                    // A null or empty page changes nothing, even in refresh mode, so a refresh
                    // that returns no products keeps the rows already shown.
                    if (tmp != null && tmp.size() > 0) {

                        switch (mode) {
                            case 0:
                                list.addAll(tmp);
                                break;
                            case 1:
                                list.removeAll(list);
                                list.addAll(tmp);
                                break;
                        }
                    }
                    // Sent for every -1, whether or not anything was merged, so the spinners
                    // always stop.
                    handler.sendEmptyMessage(-6);
                    break;
                case -6:
                    adapter.notifyDataSetChanged();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * One-based page number; a footer pull raises it before requesting, and a header refresh
     * resets it to 1.
     */
    private int page = 1;

    private List<Product> list = new ArrayList<Product>();

    // 顶部筛选栏
    private RelativeLayout filterLayout;
    private Button categories;
    private TextView allFilter;
    private ImageView allMoreIcon;
    private TextView saleFilter;
    private TextView commisionFilter;
    private ImageView commisionMoreIcon;

    /**
     * Chooses between the two-column grid and the one-column list layout in setGridViewStyle.
     */
    private boolean isGrid = true;

    // PopWindow
    private PopupWindow popupWindow;
    /**
     * Backing data of the popup adapter, refilled from a string array each time the popup opens.
     */
    private List<String> popupWindowList = new ArrayList<String>();
    private BaseAdapter popupWindowAdapter;
    /**
     * Array id of the popup opened last; the dismiss listener uses it to decide which tab label to
     * read.
     */
    private int filterId;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept between onCreateView calls, so setup runs only once per
        // instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_all_merchandise,
                    container, false);
            act = getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Only the categories button comes through here; the three filter tabs have their own
        // listener in setFilterBar.
        switch (v.getId()) {
            case R.id.categories:
                showToastOnMain("该企业暂无商品分类");
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        // filterLayout stays null until setFilterBar runs, so setup and the first request happen
        // once. The bar and grid are built before getData so that the handler and fail() have an
        // adapter and pull view to update. Order 3 matches the sales tab that setFilterBar
        // highlights.
        if (filterLayout == null) {
            setFilterBar();
            setGridView();
            order_type = 3;
            getData(GET_DATA_SIZE);
        }

    }

    /**
     * Sort code sent with every query: 3 from the sales tab, 1 and 2 from the first two entries of
     * the all-filter popup, 4 and 5 from the commission popup.
     */
    private int order_type;

    private void getData(int size) {
        // The keyword is always empty here; the company id comes from the user held by the
        // application class.
        SKApiManager.queryProduct("", false,
                BelrovikSKApplication.user.getCompanyId(), page, size,
                order_type, new Callback() {

                    @Override
                    public void onResponse(final Response rp)
                            throws IOException {
                        try {

                            JSONObject json = JSON.parseObject(rp.body()
                                    .string());
                            // Status 0 means success; "page" is a JSON string whose "result" holds
                            // the product array. Any other status, or any exception while reading
                            // or parsing, goes to fail().
                            if (json.getShort("status") == 0) {
                                List<Product> list = JSON.parseArray(
                                        JSON.parseObject(json.getString("page"))
                                                .getString("result"),
                                        Product.class);
                                Message msg = handler.obtainMessage();
                                msg.what = -1;
                                msg.obj = list;
                                handler.sendMessage(msg);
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
     * The dialog is shown first, then -6 stops the spinners even without data. A failed footer
     * load gives its page back, so the next one asks for it again.
     */
    private void fail() {
        // E.g. page 2 raised to 3 by a footer pull falls back to 2 when that load fails; page 1 is
        // never lowered.
        if (mode == 0 && page > 1) {
            page--;
        }
        showAlertDialogOnMain("加载失败");
        handler.sendEmptyMessage(-6);
    }

    @SuppressWarnings("deprecation")
    private void setGridView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView
                .findViewById(R.id.mPullRefreshView);
        mGridView = (GridView) mainView.findViewById(R.id.mGridView);

        // Row spacing is 20 design units times scale; column spacing depends on isGrid and is set
        // in setGridViewStyle.
        mGridView.setVerticalSpacing((int) (20 * scale));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position indexes list directly, which matches the cells because the adapter
                // shares this list.
                FunctionUtil.toProductInformation((BaseActivity) act,
                        list.get(position).getId(),
                        R.id.Product_Information_Mode_Public);
            }
        });
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));

        adapter = new EnterpriseInfoMerchandiseAdapter(act, list);
        mGridView.setAdapter(adapter);
        // Runs after the adapter is attached and picks columns, spacing and padding from isGrid.
        setGridViewStyle();
    }

    @SuppressWarnings("deprecation")
    private void setGridViewStyle() {
        if (isGrid) {
            // Grid mode: two columns, with 20 * scale between them and as side padding.
            mGridView.setHorizontalSpacing((int) (20 * scale));
            mGridView.setPadding((int) (20 * scale), (int) (5 * scale),
                    (int) (20 * scale), (int) (5 * scale));
            mGridView.setNumColumns(2);
        } else {
            // List mode: a single column with no side padding and only vertical padding.
            mGridView.setHorizontalSpacing(0);
            mGridView.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
            mGridView.setNumColumns(1);
        }
    }

    private void setFilterBar() {
        filterLayout = (RelativeLayout) mainView
                .findViewById(R.id.filter_layout);
        // The cast requires filterLayout's parent to be a LinearLayout; the bar's height becomes
        // 60 * scale.
        llp = (LinearLayout.LayoutParams) filterLayout.getLayoutParams();
        llp.height = (int) (60 * scale);
        filterLayout.setLayoutParams(llp);

        int[] layouts = new int[] { R.id.all_filter_layout,
                R.id.sale_filter_layout, R.id.commision_filter_layout };
        for (int id : layouts) {
            View v = mainView.findViewById(id);
            // One listener class serves all three tabs and tells them apart by the clicked view's
            // id.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv = null;
                    switch (v.getId()) {
                        case R.id.all_filter_layout:
                            // Opening a popup flips its tab's arrow up; the sort order changes
                            // only later, when the popup is dismissed.
                            setFilterOptionIcon(allMoreIcon);
                            showPopWindow(v,
                                    R.array.all_merchandises_all_filter_text);
                            tv = (TextView) v.findViewById(R.id.all_filter);
                            break;
                        case R.id.sale_filter_layout:
                            setFilterOptionIcon(null);
                            tv = (TextView) v.findViewById(R.id.sale_filter);
                            // The sales tab sorts with order 3 at once, reloading only if a
                            // different order was active.
                            if (order_type != 3) {
                                order_type = 3;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                        case R.id.commision_filter_layout:
                            setFilterOptionIcon(commisionMoreIcon);
                            showPopWindow(v,
                                    R.array.all_merchandises_commision_filter_text);
                            tv = (TextView) v
                                    .findViewById(R.id.commision_filter);
                            break;
                        default:
                            break;
                    }
                    // Highlights the tab whose text view was found above.
                    setFilterOptionStyle(tv);
                }
            });
        }

        allFilter = (TextView) filterLayout.findViewById(R.id.all_filter);
        saleFilter = (TextView) filterLayout.findViewById(R.id.sale_filter);
        saleFilter.setPadding((int) (10.5 * scale), 0, 0, 0);
        commisionFilter = (TextView) filterLayout
                .findViewById(R.id.commision_filter);
        categories = (Button) mainView.findViewById(R.id.categories);
        categories.setOnClickListener(this);
        categories.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);

        TextView[] tvs = { allFilter, saleFilter, commisionFilter, categories };
        for (TextView tv : tvs) {
            // Tab and button text become 24 * scale; the categories button is resized here but not
            // recolored by setFilterOptionStyle.
            TextUtil.setTextSize(tv, 24 * scale);
        }
        allMoreIcon = (ImageView) filterLayout
                .findViewById(R.id.all_filter_icon);
        commisionMoreIcon = (ImageView) filterLayout
                .findViewById(R.id.commision_filter_icon);
        ImageView[] arr = { allMoreIcon, commisionMoreIcon };
        for (ImageView imageView : arr) {
            // Each arrow becomes 16 by 8 design units with scaled margins; the tag false records
            // that it points down.
            rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            rlp.width = (int) (16 * scale);
            rlp.height = (int) (8 * scale);
            rlp.leftMargin = (int) (5 * scale);
            rlp.topMargin = (int) (10 * scale);
            imageView.setLayoutParams(rlp);
            imageView.setTag(false);
        }
        // Starting state: sales tab highlighted and both arrows down, matching the order 3 that
        // lazyLoad sets next.
        setFilterOptionStyle(saleFilter);
        setFilterOptionIcon(null);
    }

    // -----切换筛选项选中样式-----//
    private void setFilterOptionStyle(TextView textView) {
        // All three tabs are reset to black before the chosen one is colored, so only that tab
        // stays red.
        TextView[] tvs = { allFilter, saleFilter, commisionFilter };
        for (TextView view : tvs) {
            view.setTextColor(Color.BLACK);
        }
        textView.setTextColor(0xffc40d26);
    }

    private void setFilterOptionIcon(ImageView imageView) {
        // Both arrows are turned down and tagged false, then the given icon, if any, is turned up
        // and tagged true. Passing null, as the dismiss listener does, leaves both down.
        ImageView[] imgs = { allMoreIcon, commisionMoreIcon };
        for (ImageView img : imgs) {
            img.setImageResource(R.drawable.more_down_icon);
            img.setTag(false);
        }
        if (imageView != null) {
            imageView.setImageResource(R.drawable.more_up_icon);
            imageView.setTag(true);
        }

    }

    private void showPopWindow(View parent, int arrId) {
        this.filterId = arrId;
        // The popup, its list and both listeners are created on the first call and reused for both
        // tabs; later calls only refill the entries and record the new array id.
        if (popupWindow == null) {
            View view = View.inflate(act, R.layout.popwindow_filter, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            popupWindow = new PopupWindow(view,
                    (int) (scale * 250),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowAdapter = new AllMerchandisePopWindowAdapter(act,
                    popupWindowList);
            listView.setAdapter(popupWindowAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    TextView tv = null;
                    // The adapter's tag id shows which tab opened the popup. The chosen entry
                    // becomes that tab's label, and the other tab's label returns to its default
                    // text.
                    if (popupWindowAdapter
                            .getTagId() == R.array.all_merchandises_all_filter_text) {
                        tv = allFilter;
                        commisionFilter.setText(act.getResources().getString(R.string.all_merchandises_commision_filter));
                    } else {
                        tv = commisionFilter;
                        allFilter.setText(act.getResources()
                                .getString(R.string.all_merchandises_all_filter));
                    }
                    tv.setText(popupWindowList.get(position));
                    if (popupWindow != null) {
                        // Dismissing fires the dismiss listener, which reads the label just set.
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Both arrows drop back down however the popup was closed.
                    setFilterOptionIcon(null);
                    String[] arr;
                    String key;
                    switch (filterId) {

                        case R.array.all_merchandises_all_filter_text:
                            arr = act.getResources().getStringArray(
                                    R.array.all_merchandises_all_filter_text);
                            key = allFilter.getText().toString();
                            // Reads arr[0] and arr[1], so each filter array needs at least two
                            // entries. The order changes, and the list reloads, only when the
                            // label maps to a different code; e.g. choosing the second all-filter
                            // entry while order_type is 3 sets 2 and refreshes.
                            if (arr[0].equals(key) && order_type != 1) {
                                order_type = 1;
                                onHeaderRefresh(mAbPullToRefreshView);
                            } else if (arr[1].equals(key) && order_type != 2) {
                                order_type = 2;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                        case R.array.all_merchandises_commision_filter_text:
                            arr = act.getResources().getStringArray(
                                    R.array.all_merchandises_commision_filter_text);
                            key = commisionFilter.getText().toString();
                            if (arr[0].equals(key) && order_type != 4) {
                                order_type = 4;
                                onHeaderRefresh(mAbPullToRefreshView);
                            } else if ((arr[1].equals(key)|| act.getResources().getString(R.string.all_merchandises_commision_filter).equals(key)) && order_type != 5) {
                                order_type = 5;
                                onHeaderRefresh(mAbPullToRefreshView);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // The same list object is refilled so the adapter keeps its reference. The tag id is set
        // afterwards so item clicks know which array is shown.
        popupWindowList.removeAll(popupWindowList);
        for (String str : act.getResources().getStringArray(
                arrId))
            popupWindowList.add(str);
        popupWindowAdapter.notifyDataSetChanged();
        popupWindowAdapter.setTagId(arrId);
        // A focusable popup with a background drawable closes on touches outside it, and that also
        // fires the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens just below the clicked tab, offset 2 pixels down.
        popupWindow.showAsDropDown(parent, 0, 2);

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // A footer pull appends the next page, e.g. after page 1 it requests page 2 and adds those
        // rows below.
        page += 1;
        mode = 0;
        getData(GET_DATA_SIZE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A refresh restarts from page 1 and replaces the list, but only when the reply contains
        // products.
        page = 1;
        mode = 1;
        getData(GET_DATA_SIZE);
    }

}
