/*
 * Shows the user's storefront screen: a header with portrait, name, share and two action buttons,
 * plus a two-page pager holding merchandise and coupon child fragments. lazyLoad builds the views
 * once and then fetches the storefront list through getData, whose OkHttp callback posts it to the
 * handler. The handler picks a storefront id into tid and calls getTemplate, whose detail response
 * is saved in result and parsed by type into id lists that finally reach both child fragments. The
 * template dialog reuses the same list and tid to switch storefronts through getTemplate again.
 */
package tech.belrovik.shuangkuai.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.api.model.FavoritesDetail;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.storage.CouponForStorageFragment;
import tech.belrovik.shuangkuai.storage.MerchandiseForStorageFragment;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.ScrollableViewPager;

/**
 * 柜台界面的框架模型
 *
 */
public class StorageFragment extends BaseFragment {
    private View layout;//主界面
    /**
     * Parsed detail of the selected storefront, written on the OkHttp callback thread in
     * getTemplate and read later by the handler and the share button; it stays null until the
     * first detail response arrives.
     */
    private JSONObject result;

    /**
     * Scaled spacing shared by the header and the tabs, set in lazyLoad before any layout step
     * reads it; with scale 1.5 it becomes 30 px.
     */
    private int padding;//边距
    //头像
    private ImageView image;
    //名字
    private TextView name;

    private Window window;
    private AlertDialog dialog;

    /**
     * Created once in setViewPager and kept so the handler can push new id lists into them without
     * asking the pager.
     */
    private MerchandiseForStorageFragment merchandiseForStorageFragment;
    private CouponForStorageFragment couponForStorageFragment;

    //选项卡
    private LinearLayout pageSelector;
    private ScrollableViewPager viewPager;

    /**
     * Pager pages in tab order; index 0 is merchandise and index 1 is coupons, matching the tab
     * ids given in setPageOptions.
     */
    List<BaseFragment3> fragmentList = new ArrayList<BaseFragment3>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view hierarchy reuses it and the setup below
        // runs only on the first call.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_storage, container, false);
            act = (BaseActivity) getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            // isPrepared must be set before lazyLoad, which relies on act, scale and mainView
            // being ready.
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.image:
                intent = new Intent(act, CenterHomeActivity.class);
                break;
            case R.id.share:
                try {
                    // Throws when result is still null or has no storageName, for example if share
                    // is tapped before any detail has loaded; the catch only prints the trace, so
                    // nothing is shared.
                    FunctionUtil.toShare(act, "http://www.storefront.example:1224/app/sales.html?favId=" + tid, null, result.getString("storageName"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.shopping_cart:
                intent = new Intent(act, ShoppingCartActivity.class);
                break;
            case R.id.change_template:
                changeTemplate();
                break;
        }
        // Only the portrait and cart cases build an intent; share and template switching finish
        // their work inside the switch.
        if (intent != null) {
            sA(intent);
        }
    }

    private void changeTemplate() {
        showAlertDialog();
    }

    @Override
    protected void lazyLoad() {
        // pageSelector doubles as the "already built" marker, so later lazyLoad calls skip
        // rebuilding views and only reload data; setViewPager must precede setPageOptionStyle(0),
        // which selects a pager page.
        if (pageSelector == null) {
            padding = (int) (20 * scale);
            setInfoLayout();
            setPageOptions();
            setViewPager();
            setPageOptionStyle(0);
        }
        getData();
        setData();
        // The stored flag is written only when the intro dialog is dismissed, so the intro returns
        // on every load until the user closes it.
        if (!FunctionUtil.getBoolean(act, "First_To_Storage")) {
            new FirstOpenDialog.Builder(act)
                    .setScript(R.array.first_open_storage)
                    .setOnDismissListener(new FirstOpenDialog.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            FunctionUtil.edit(act, "First_To_Storage", true);
                        }
                    })
                    .Build()
                    .show();
        }
    }

    /**
     * 请求接口
     */
    public void reFresh() {
        // Failures from reloading are swallowed, so a refresh attempted before the views exist has
        // no visible effect.
        try {
            getData();
            setData();
        } catch (Exception e) {
        }
    }

    /**
     * 设置显示的数据
     */
    private void setData() {
        //地址为空时显示的图片
        BaseAdapter.builder.showImageForEmptyUri(R.drawable.image_default);
        //如果下载失败在显示的图片
        BaseAdapter.builder.showImageOnFail(R.drawable.image_default);
        //如果要下载的图片正在下载中在显示的图片
        BaseAdapter.builder.showImageOnLoading(R.drawable.image_default);
        // Portrait and name come from the application-wide user object, not from the network
        // reply; the header name is overwritten with the storefront name once a detail response is
        // handled.
        ImageLoader.getInstance().displayImage(BelrovikSKApplication.user.getPortrait(), image, BaseAdapter.builder.build());
        name.setText(BelrovikSKApplication.user.getName());
    }

    /**
     * 请求网络
     */
    private void getData() {
        // Runs asynchronously; the callback does not touch views itself and hands the parsed list
        // to the handler instead.
        SKApiManager.queryStorage(new com.squareup.okhttp.Callback() {


            @Override
            public void onFailure(final Request request, final IOException e) {
                fail();
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // A reply without a status unboxes a null Short and throws, which the catch
                    // turns into the same failure message as a non-zero status.
                    switch (json.getShort("status")) {
                        case 0:
                            List<Favorites> list = JSON.parseArray(json.getString("result"), Favorites.class);
                            // The list is posted as message -1, so list updates and the follow-up
                            // detail request happen on the handler's thread rather than OkHttp's.
                            Message msg = handler.obtainMessage();
                            msg.what = -1;
                            msg.obj = list;
                            handler.sendMessage(msg);
                            break;
                        default:
                            fail();
                    }
                } catch (final Exception e) {
                    fail();
                }
            }


        });
    }

    /**
     * 一些连接错误的显示
     */
    private void fail() {
        // Used from both OkHttp callbacks, so the message is always shown through the inherited
        // helper instead of touching views from the network thread.
        showAlertDialogOnMain("数据获取失败。");
    }

    /**
     * 初始化框架模型
     */
    private void setInfoLayout() {
        //主界面
        layout = mainView.findViewById(R.id.info_layout);
        // llp and rlp are inherited fields that are reused for every view below, so each cast must
        // match that view's parent layout type.
        llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        llp.height = (int) (230 * scale);
        layout.setLayoutParams(llp);
        //头像
        image = (ImageView) mainView.findViewById(R.id.image);
        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        //设置大小和边距
        rlp.width = (int) (100 * scale);
        rlp.height = (int) (100 * scale);
        rlp.rightMargin = padding;
        rlp.bottomMargin = padding;
        rlp.leftMargin = padding;
        image.setLayoutParams(rlp);
        image.setOnClickListener(this);
        //标签名字
        name = (TextView) mainView.findViewById(R.id.name);
        TextUtil.setTextSize(name, 30 * scale);
        //分享的图标
        View share = mainView.findViewById(R.id.share);
        rlp = (RelativeLayout.LayoutParams) share.getLayoutParams();
        rlp.rightMargin = (int) (40 * scale);
        rlp.topMargin = padding;
        rlp.width = (int) (45 * scale);
        rlp.height = (int) (45 * scale);
        share.setLayoutParams(rlp);
        share.setOnClickListener(this);

        // The three arrays are parallel: index 0 configures the change-template button and index 1
        // the shopping-cart button, each with its icon and label.
        int[] layouts = new int[]{R.id.change_template, R.id.shopping_cart};
        int[] icons = new int[]{R.id.change_icon, R.id.cart_icon};
        int[] tvs = new int[]{R.id.change_text, R.id.cart_text};

        for (int i = 0; i < layouts.length; i++) {
            View layout = mainView.findViewById(layouts[i]);
            rlp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            rlp.bottomMargin = (int) (scale * 20);
            rlp.rightMargin = (int) (scale * 30);
            layout.setLayoutParams(rlp);
            layout.setOnClickListener(this);

            View icon = mainView.findViewById(icons[i]);
            llp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            llp.width = (int) (45 * scale);
            llp.height = (int) (45 * scale);
            icon.setLayoutParams(llp);

            View tv = mainView.findViewById(tvs[i]);
            TextUtil.setTextSize(tv, scale * 20);
        }
    }

    /**
     * Id of the selected storefront; null until the first list reply, set from a list entry by the
     * handler or the template dialog, and sent to the server by getTemplate.
     */
    private String tid;

    private void setViewPager() {
        viewPager = (ScrollableViewPager) mainView.findViewById(R.id.storage_viewPager);
        // A limit of 3 exceeds the two pages, so both child fragments stay alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        // tid is still null when this runs during the first lazyLoad; later storefront changes
        // reach these fragments only through setList in handler case -6.
        merchandiseForStorageFragment = MerchandiseForStorageFragment.getInstance(false, tid);
        couponForStorageFragment = CouponForStorageFragment.getInstance(false, tid);
        fragmentList.add(merchandiseForStorageFragment);
        fragmentList.add(couponForStorageFragment);

        ViewPagerAdapter adapter = new ViewPagerAdapter(act.getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Swiping a page recolors the matching tab, the reverse of the tab click that moves the
        // pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPageOptionStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * 初始化选项卡
     */
    private void setPageOptions() {
        //选项框架
        pageSelector = (LinearLayout) mainView.findViewById(R.id.page_selector);
        int index = 0;
        //选项文字来自 R.array.storage
        for (final String text : act.getResources().getStringArray(R.array.storage)) {
            View v = View.inflate(act, R.layout.layout_item_page_selector, null);
            //字
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(text);
            TextUtil.setTextSize(tv, 26 * scale);
            tv.setPadding(padding, padding, padding, padding);
            // Zero width with weight 1 gives every tab an equal share of the row, however long its
            // label is.
            v.setLayoutParams(llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
            llp.weight = 1;
            // Each tab's view id is its position, so the click handler below can pass the parent's
            // id straight to setPageOptionStyle as the page index.
            v.setId(index++);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPageOptionStyle(((View) v.getParent()).getId());
                }
            });
            pageSelector.addView(v);
        }
    }

    /**
     * 选中字体的颜色
     *
     * @param index
     */
    private void setPageOptionStyle(int index) {
        Resources res = act.getResources();
        // Highlights the tab whose position equals index and resets every other tab's underline
        // and text color to the defaults.
        for (int i = 0; i < pageSelector.getChildCount(); i++) {
            View v = pageSelector.getChildAt(i);
            if (index == i) {
                v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.belrovik_red));
                ((TextView) v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.belrovik_red));
            } else {
                v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.gap));
                ((TextView) v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.black));
            }
        }
        // Moving the pager fires onPageSelected, which calls back here with the same index; the
        // styling repeats but does not recurse again, because the pager is already on that page.
        try {
            viewPager.setCurrentItem(index);
        } catch (Exception e) {
        }
    }

    /**
     * 柜台列表，末项为取消
     */
    private List<Favorites> list = new ArrayList<Favorites>();

    private void showAlertDialog() {
        // The dialog and its window are built once on the first open; later opens show the same
        // dialog and rebuild only its rows from the current list.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(act).create();
            dialog.show();
            window = dialog.getWindow();
            window.setContentView(R.layout.dialog_mission_planning_change_state);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimBottom);
        } else {
            dialog.show();
        }
        if (window == null) {
            dialog.dismiss();
        } else {
            LinearLayout layout = (LinearLayout) window.findViewById(R.id.list);
            layout.removeAllViews();
            // Each row's view id is its index in list, which the click handler uses to find the
            // storefront; for list [A, B, Cancel] the rows read "1…A", "2…B" and the cancel text,
            // unnumbered because its name equals the cancel string.
            for (int id = 0; id < list.size(); id++) {
                TextView tv = new TextView(act);
                String name = list.get(id).getName();
                if (getResources().getString(R.string.cancel).equals(name)) {
                    tv.setText(name);
                } else {
                    tv.setText((id + 1) + getResources().getString(R.string.template_description) + name);
                }
                tv.setGravity(Gravity.CENTER);
                TextUtil.setTextSize(tv, 26 * scale);
                tv.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
                tv.setTextColor(Color.BLACK);
                tv.setId(id);
                tv.setBackgroundColor(Color.WHITE);
                layout.addView(tv);
                View gap = new View(act);
                gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                gap.setBackgroundColor(0xFFC5C5C5);
                layout.addView(gap);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only indexes below size - 1 are real storefronts; tapping the last row,
                        // the cancel entry, just closes the dialog. Tapping index 1 in the example
                        // sets tid to B's id and reloads its detail.
                        if (v.getId() < list.size() - 1) {
                            tid = list.get(v.getId()).getId();
                            getTemplate();
                        }
                    }
                });

            }
        }
    }

    /**
     * Serves the prebuilt fragments from the shared list instead of creating new ones, so the
     * handler's references stay the pages that are displayed.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment3> list;


        public ViewPagerAdapter(FragmentManager fm, List<BaseFragment3> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int location) {
            return list.get(location);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment; the negative
     * what codes chain the loading steps: -1 list, -2 detail, -15 tab reset, -6 child update.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    List<Favorites> temp = (List<Favorites>) msg.obj;
                    // A null list leaves the previous list and its cancel entry untouched, so the
                    // dialog keeps showing the old choices.
                    if (temp != null) {
                        list.clear();
                        list.addAll(temp);

                        // An empty reply makes get(0) throw, which is what triggers the "no
                        // storefront" prompt here.
                        try {
                            tid = list.get(0).getId();
                            getTemplate();
                        } catch (Exception e) {
                            showAlertDialogOnMain("您还没有添加柜台，快去添加吧。\n(\"工作台\"-\"柜台管理\")");
                        }
                        // The cancel entry is appended after every refresh, keeping the rule that
                        // the last item is never a real storefront.
                        Favorites cancel = new Favorites();
                        cancel.setName(getResources().getString(R.string.cancel));
                        list.add(cancel);
                    }
                    // On the first delivery the size check counts the cancel entry, so at least
                    // one real storefront means size is greater than 1.
                    if (first) {
                        if (list.size() > 1) {
                            tid = list.get(0).getId();
                            getTemplate();
                        } else {
                            showAlertDialogOnMain("您目前没有柜台，快去创建吧！");
                        }
                        first = false;
                    }
                    break;
                case -2: {
                    // Fresh lists are created on each detail reply, so the lists handed to the
                    // child fragments earlier are not changed underneath them.
                    products = new ArrayList<String>();
                    activitys = new ArrayList<String>();
                    coupons = new ArrayList<String>();
                    name.setText(result.getString("storageName"));
                    detailList.clear();
                    detailList.addAll(JSON.parseArray(result.getString("items"), FavoritesDetail.class));
                    for (FavoritesDetail item : detailList) {
                        // Item type 0 goes to products, 1 to activitys and 2 to coupons; any other
                        // type is ignored.
                        switch (item.getType()) {
                            case 0:
                                products.add(item.getItemId());
                                break;
                            case 1:
                                activitys.add(item.getItemId());
                                break;
                            case 2:
                                coupons.add(item.getItemId());
                                break;
                        }
                    }
                    // Re-posting instead of calling directly lets this message finish before the
                    // tab reset, with arg1 0 selecting the first page.
                    msg = handler.obtainMessage();
                    msg.what = -15;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
                break;
                // Pushes the id lists built in case -2 into the merchandise and coupon pages;
                // activitys is not passed to any page.
                case -6:
                    merchandiseForStorageFragment.setList(products);
                    couponForStorageFragment.setList(coupons);
                    break;
                // Resets the tabs and pager to arg1, then queues -6 so the child lists are
                // replaced only after the page switch.
                case -15:
                    int index = msg.arg1;
                    setPageOptionStyle(index);
                    msg = handler.obtainMessage();
                    msg.what = -6;
                    msg.arg1 = index;
                    handler.sendMessage(msg);
                    break;
            }
            return true;
        }

    });
    private List<String> products = new ArrayList<String>(), activitys = new ArrayList<String>(), coupons = new ArrayList<String>();
    private List<FavoritesDetail> detailList = new ArrayList<FavoritesDetail>();

    /**
     * Cleared after the first list delivery, so later refreshes only replace the list and never
     * show the "no storefront" prompt again.
     */
    private boolean first = true;

    /**
     * Uses whatever tid holds at call time, so callers must set tid first; a reply for an earlier
     * tid that arrives late still overwrites result.
     */
    private void getTemplate() {
        SKApiManager.queryMyStorageDetail(tid, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    switch (json.getShort("status")) {
                        case 0:
                            // result is assigned before message -2 is sent, so the handler always
                            // finds the detail it was told about.
                            result = JSON.parseObject(json.getString("result"));
                            handler.sendEmptyMessage(-2);
                            break;
                        default:
                            fail();
                    }
                } catch (Exception e) {
                    fail();
                }

            }
        });

    }
}
