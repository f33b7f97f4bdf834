/*
 * Shows the details of one sales order whose id arrives in the "id" intent extra. onCreate builds
 * the header and styles the rows, and each onResume requests the order through
 * SKApiManager.queryOrderDetail. The OkHttp callback parses the reply into the order field and
 * posts message -2 to the handler, which calls setData to fill the TextViews on the handler's
 * thread. A failure, the header back button and the back key all leave the screen with
 * RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class CommissionInformationActivity extends BaseActivity {
    /**
     * Created along with the activity, so it uses the Looper of the thread that constructs it.
     * Only what -2 triggers work, and every message is reported as consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case -2:
                    setData();
                    break;
            }
            return true;
        }
    });

    /**
     * Written by the network callback and read by setData after message -2, so setData must only
     * run after a successful response.
     */
    private SalesOrder order;
    private String id;
    @Bind(R.id.order_id)
    TextView order_id;
    @Bind(R.id.create_date)
    TextView create_date;
    @Bind(R.id.pay_date)
    TextView pay_date;
    @Bind(R.id.send_date)
    TextView send_date;
    @Bind(R.id.out_of_pocket)
    TextView out_of_pocket;
    @Bind(R.id.commision)
    TextView commision;
    @Bind(R.id.pay_price)
    TextView pay_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_information);
        init();
    }

    private void init(){
        id = getIntent().getStringExtra("id");
        frameworkInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume reloads the order each time the screen comes back to the
        // foreground, not only after creation.
        getData();
    }

    private void setData() {
        order_id.setText(order.getSn());
        // Times are taken as seconds and multiplied by 1000L into a long millisecond count, e.g.
        // 1500000000 becomes 1500000000000. A null time shows a fixed placeholder instead.
        create_date.setText(order.getCreateAt() == null ? "订单异常" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                Locale.getDefault()).format(order.getCreateAt() * 1000L));
        pay_date.setText(order.getPayTime() == null ? "未支付状态" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                Locale.getDefault()).format(order.getPayTime() * 1000L));
        // Without a pay time the unpaid text wins even if a send time exists. Only a paid order
        // can show the not-shipped text or a formatted send date.
        send_date.setText(order.getPayTime() == null ? "未支付状态" : order.getSendTime() == null ? "未发货"
                : new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                Locale.getDefault()).format(order.getSendTime() * 1000L));
        // Amounts are shown as the getters return them, followed by the price_unit string.
        out_of_pocket.setText(order.getRealPayMoney() + getResources().getString(R.string.price_unit));
        commision.setText(order.getSumCommission() + getResources().getString(R.string.price_unit));
        pay_price.setText(order.getSumPrice() + getResources().getString(R.string.price_unit));
    }

    private void getData() {
        SKApiManager.queryOrderDetail(id, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Runs on OkHttp's callback thread, so no view is touched here. A non-zero status,
                // a parse error or any other exception all end in fail.
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if(json.getShort("status") == 0){
                        order = JSON.parseObject(json.getString("result"), SalesOrder.class);
                        handler.sendEmptyMessage(-2);
                    }else{
                        fail();
                    }
                }catch (Exception e){
                    fail();
                }
            }
        });
    }

    /**
     * Called from network callback threads, so the toast goes through showToastOnMain. toBack then
     * ends the screen with RESULT_CANCELED.
     */
    private void fail() {
        showToastOnMain("数据加载失败");
        toBack();
    }

    private void frameworkInit() {
        addHeader();
        setOrderInfoLayout();
    }

    private void setOrderInfoLayout() {
        V(R.id.layout1).setPadding((int) (20 * scale), 0, 0, 0);
        int ids[] = {R.id.pay_price_text, R.id.order_id_text, R.id.create_date_text, R.id.pay_date_text, R.id.send_date_text,
                R.id.out_of_pocket_text, R.id.commision_text};
        // The loop variable shadows the id field, so inside the loop id is a view id, not the
        // order id.
        for (int id : ids) {
            TextView tv = (TextView) V(id);
            tv.setPadding(0, (int) (30 * scale), 0, (int) (30 * scale));
            TextUtil.setTextSize(tv, 30 * scale);
        }
        TextView tvs[] = {order_id, create_date, pay_date, send_date, out_of_pocket, commision, pay_price};
        for (TextView tv : tvs) {
            tv.setPadding(0, (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
            TextUtil.setTextSize(tv, 30 * scale);
        }
    }


    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.commission_information);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
        }
    }

    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == key) {
            toBack();
            // Returning true marks the back key as handled, so the superclass does not process it
            // as well.
            return true;
        } else {
            return super.onKeyDown(key, event);
        }
    }
}
