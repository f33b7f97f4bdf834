/*
 * Shows the user's cart in a list, lets them pick items, shows a total computed by the server and
 * sends the picked items to the address screen. onResume loads the cart over the network, and the
 * callback refills the shared list on the main thread and posts message -1 to redraw the adapter.
 * Each time the adapter reports a change, getSum sends every item's product id, amount and
 * selected flag to the server. Its outcome posts message -2, so setSum redraws the total from
 * sum$. The select-all box sets every item's flag, and getSum checks the box again only when all
 * items are selected.
 */
package tech.belrovik.shuangkuai.storage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.ShoppingCartAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Cart;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class ShoppingCartActivity extends BaseActivity {

    private AbPullToRefreshView mAbPullToRefreshView;
    private ListView mListView;
    /**
     * The adapter's data list. It is changed only in place, and the pay button and getSum read it.
     */
    private ArrayList<Cart> list = new ArrayList<>();
    private ShoppingCartAdapter adapter;

    @Bind(R.id.select_btn)
    public CheckBox select_btn;
    @Bind(R.id.pay_btn)
    Button pay_btn;
    @Bind(R.id.sum)
    TextView sum;
    @Bind(R.id.select_text)
    TextView select_text;

    /**
     * The last total from the server. The network callback thread writes it, and setSum reads it
     * on the main thread. It starts at 0 and keeps its old value when a request fails.
     */
    private float sum$;

    /**
     * Built with the activity on the main thread, so its callback runs there. Background callbacks
     * send -1 (redraw the list) and -2 (redraw the total) here to touch views safely, and any
     * other code returns false so it is treated as unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
        	boolean result=true;
            switch (msg.what) {
                case -1:
                	adapter.notifyDataSetChanged();
                    break;
                case -2:
                	setSum();
                    break;
                default:
                	result=false;
                    break;
            }
        	return result;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        init();
    }

    private void init() {
        frameworkInit();
    }

    /**
     * Reloads the cart each time the screen comes back to the front, for example on return from
     * the address screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // A network failure, a non-zero status and a parse exception all show the same dialog and
        // leave the list unchanged.
        SKApiManager.queryMyCart(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("购物车数据加载失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        // Clears and refills, on the main thread, the same list object that
                        // setListView gave to the adapter.
                        final List<Cart> result = JSON.parseArray(json.getString("result"), Cart.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(result);
                                handler.sendEmptyMessage(-1);
                            }
                        });
                    } else {
                        showAlertDialogOnMain("购物车数据加载失败。");
                    }

                } catch (Exception e) {
                    showAlertDialogOnMain("购物车数据加载失败。");
                }
            }
        });
    }

    /**
     * 框架初始化
     */
    private void frameworkInit() {
        addHeader();
        setBottom();
        setListView();
    }

    /**
     * Each size is a design value times the scale from the base class; at a scale of 1.5, for
     * example, the checkbox is 90 px square. All three click listeners lead to onClick.
     */
    private void setBottom() {
        rlp = (RelativeLayout.LayoutParams) select_btn.getLayoutParams();
        rlp.height = (int) (scale * 60);
        rlp.width = (int) (scale * 60);
        rlp.leftMargin = (int) (scale * 10);
        rlp.rightMargin = (int) (scale * 10);
        select_btn.setLayoutParams(rlp);
        select_btn.setOnClickListener(this);
        TextUtil.setTextSize(sum, scale * 24);
        TextUtil.setTextSize(select_text, scale * 24);
        select_text.setOnClickListener(this);
        // Shows ￥0 until the first total arrives from getSum.
        sum.setText(TextUtil.getHtmlText(new String[]{"合计:", "#000000"}, new String[]{"￥0", "#c40d26"}));

        rlp = (RelativeLayout.LayoutParams) pay_btn.getLayoutParams();
        rlp.height = (int) (scale * 90);
        rlp.width = (int) (scale * 190);
        rlp.leftMargin = (int) (scale * 20);
        pay_btn.setLayoutParams(rlp);
        TextUtil.setTextSize(pay_btn, scale * 30);
        pay_btn.setOnClickListener(this);
    }

    /**
     * Pull-to-refresh and load-more are both turned off, so data reloads only in onResume.
     */
    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) V(R.id.mPullRefreshView);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setPullRefreshEnable(false);
        mListView = (ListView) V(R.id.mListView);
        adapter = new ShoppingCartAdapter(this, list);
        adapter.setOnDataSetChangeListener(new ShoppingCartAdapter.OnDataSetChangeListener() {
            @Override
            public void onDataSetChange() {
                getSum();
            }
        });
        mListView.setAdapter(adapter);

    }

    /**
     * 添加头部
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        // The header views exist only after the addView above, so these lookups must come after
        // it.
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_shopping_cart);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                exit();
                break;
            case R.id.pay_btn:
                // Copies the selected items into a new ArrayList, which is sent as a Serializable
                // extra. An empty selection shows a toast and does not open the next screen.
                ArrayList<Cart> temp = new ArrayList<>();
                for (Cart item : list) {
                    if (item.isSelect()) {
                        temp.add(item);
                    }
                }
                if (temp.size() < 1) {
                    showToastOnMain("请选择要购买的商品");
                } else {
                    Intent intent = new Intent(this, ReceivingAddressActivity.class);
                    intent.putExtra("list", temp);
                    sAR(intent, 0);
                }
                break;
            case R.id.select_btn:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // gives the new state.
                setAllSelectBtn(select_btn.isChecked());
                break;
            case R.id.select_text:
                // Clicking the label clicks the checkbox, which toggles it and returns here
                // through the select_btn case.
                select_btn.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 that comes with data shows the payment failure. Code 0 without data,
        // and any other code, do nothing.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    showAlertDialogOnMain("支付失败。");
                }

            default:
                break;
        }
    }

    /**
     * Builds one map per item for the request. checked starts true and is ANDed with each flag, so
     * one unselected item out of three unchecks select-all, and an empty cart leaves it checked.
     */
    public synchronized void getSum() {// 防重入
        List<Map<String, Object>> temp = new ArrayList<>();
        boolean checked = true;
        for (Cart item : list) {
            Map<String, Object> map = new HashMap<>();
            map.put("productId", item.getProductId());
            map.put("amount", item.getAmount());
            System.out.println("productId:" + item.getId() + ";amount:" + item.getAmount() + ";selected:" + item.isSelect());
            map.put("selected", item.isSelect() ? 1 : 0);
            checked &= item.isSelect();
            temp.add(map);
        }
        select_btn.setChecked(checked);

        // Every outcome calls refresh. On failure or a non-zero status, the total is redrawn with
        // the previous sum$.
        SKApiManager.calculateMyCart(temp, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                refresh();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        sum$ = json.getJSONObject("result").getFloat("sumMoney");
                        refresh();
                    } else {
                        refresh();
                    }
                } catch (Exception e) {
                    refresh();
                }
            }

            // Removing any pending -2 first means that several responses arriving before the main
            // thread runs lead to only one redraw.
            private void refresh() {
                handler.removeMessages(-2);
                handler.sendEmptyMessage(-2);
            }
        });
    }

    /**
     * Joins ￥ to the float's default text, so 12.5 shows as ￥12.5 and 10 shows as ￥10.0.
     */
    public void setSum() {
        sum.setText(TextUtil.getHtmlText(new String[]{"合计:", "#000000"}, new String[]{"￥" + sum$, "#c40d26"}));
    }


    /**
     * Sets every item's flag and then redraws the list.
     */
    private void setAllSelectBtn(boolean isSeleced) {
        for (Cart item : list) {
            item.setSelect(isSeleced);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK. exit() runs, and the key is still passed to the superclass
        // afterwards.
        if (4 == keyCode) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
