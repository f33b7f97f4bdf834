/*
 * Lets the user pick a payment channel for an order whose number arrives as the "sn" intent extra,
 * then asks the server for a charge and hands it to a payment screen. A list click starts a
 * PaymentTask, which shows a loading dialog and calls SKApiManager.payPingppCharge with the order
 * number and channel. The response callback posts message -12 to the handler to dismiss that
 * dialog, then either launches the payment activity for a result or cancels and exits.
 * onActivityResult reads the payment outcome and opens the order detail screen on success. The
 * header back button, the back key, a missing order number and a failed charge request all set
 * RESULT_CANCELED with the original intent before exit().
 */
package tech.belrovik.shuangkuai.storage;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.PaymentMethodAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.center.OrderInfoForCenterActivity;
import tech.belrovik.shuangkuai.entities.PaymentMethodEntity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.LoadingDialog;

public class PaymentMethodActivity extends BaseActivity {
    /**
     * Request code passed with the charge to startActivityForResult and matched in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    @Bind(R.id.listView)
    ListView listView;
    /**
     * Backing entries for the list adapter; the click listener reads an entry's id, not its
     * position, to choose the channel.
     */
    private List<PaymentMethodEntity> list = new ArrayList<PaymentMethodEntity>();
    /**
     * Replaced by a new dialog in each PaymentTask.onPreExecute and dismissed only through the
     * handler's -12 message.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built while the activity is constructed on the UI thread, so its messages are handled there;
     * the network callbacks post to it so the dialog is dismissed on that thread. The callback
     * consumes every message but acts only on -12.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // request finished: hide the loading dialog
                case -12:
                    loadingDialog.dismiss();
                    break;
                default:
            }
            return true;
        }
    });
    /**
     * Order number from the starting intent; sent with each charge request and passed on as "id"
     * after a successful payment.
     */
    private String sn;
    /**
     * Channel strings sent with the order number; the click handler picks one by entry id.
     */
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY_QRCODE = "alipay_qr";
    private static final String CHANNEL_WECHAT_QRCODE = "wx_pub_qr";
    private static final String CHANNEL_BFB = "bfb";
    private static final String CHANNEL_UPACP = "upacp";
    private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an order number no charge can be requested, so the screen cancels before its
        // layout is even inflated.
        sn = getIntent().getStringExtra("sn");
        if (sn == null || TextUtils.isEmpty(sn)) {
            setResult(RESULT_CANCELED, getIntent());
            exit();
        } else {
            System.out.println("sn:" + sn);
            setContentView(R.layout.activity_payment_method);
            init();
        }
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setListView();
    }

    private void setListView() {
        // The ids 0 and 1 given here are what the click switch below matches on.
        list.add(new PaymentMethodEntity(0, "支付宝支付", R.drawable.zhifubaozhifu, null));
        list.add(new PaymentMethodEntity(1, "微信支付", R.drawable.weixinzhifu, null));
        listView.setAdapter(new PaymentMethodAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click starts a new PaymentTask with the chosen channel; an id without a
                // case does nothing.
                switch (list.get(position).getId()) {
                    case 0:
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, sn));
                        break;
                    case 1:
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, sn));
                        break;
                    case 2:
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY_QRCODE, sn));
                        break;
                    case 3:
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT_QRCODE, sn));
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Inserts the header built by CreateElementUtil.createHeader into mainView, then sets its
     * background, a white title and a back icon, and routes the left button's clicks to onClick.
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);

        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_payment_method);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the header's left button is handled: it cancels with the original intent and
        // leaves.
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED, getIntent());
                exit();
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels the same way as the header button before the default handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED, getIntent());
            exit();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK return carries "pay_result": "success" opens OrderInfoForCenterActivity with
        // the order number as "id", any other value sets RESULT_CANCELED, and both cases exit. A
        // non-OK return keeps this screen open and shows an alert.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    Intent intent = new Intent(this, OrderInfoForCenterActivity.class);
                    System.out.println("sn:" + sn);
                    intent.putExtra("id", sn);
                    sA(intent);
                } else {
                    setResult(RESULT_CANCELED, getIntent());
                }
                exit();
            } else {
                showAlertDialogOnMain("支付失败。");
            }
        }
    }

    /**
     * Joins the title and each non-empty message with newlines, e.g. showMsg("A", "", "C") gives
     * "A\nC"; null or empty messages are skipped, and the alert's OK button only closes it.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Channel and order number for one charge request; the task serializes it with Gson only for a
     * log line and reads channel for the API call.
     */
    class PaymentRequest {
        String channel;
        int amount;
        String orderNo;

        public PaymentRequest(String channel, String orderNo) {
            this.channel = channel;
            this.amount = amount;
            this.orderNo = orderNo;
        }
    }

    /**
     * Runs one charge request: onPreExecute shows the loading dialog on the UI thread,
     * doInBackground issues the API call, and the OkHttp callback decides what happens next.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, Void> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(PaymentMethodActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(PaymentRequest... params) {
            PaymentRequest data = params[0];
            Gson gson = new Gson();
            String json = gson.toJson(data);
            System.out.println("json:" + json);
            // The outcome is handled only in this callback; doInBackground returns null and
            // onPostExecute does nothing with it.
            SKApiManager.payPingppCharge(sn,data.channel, new com.squareup.okhttp.Callback() {
                        // Shared failure exit for the callback: shows a toast, sets
                        // RESULT_CANCELED with the activity's own intent and closes the activity.
                        void fail(String result) {
                            showToastOnMain("支付失败");
                            setResult(RESULT_CANCELED, PaymentMethodActivity.this.getIntent());
                            exit();
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Network failure: the dialog is dismissed first through the handler,
                            // then the screen cancels.
                            handler.sendEmptyMessage(-12);
                            fail(e.getMessage());
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            handler.sendEmptyMessage(-12);
                            try {
                                // The body is read once as a string and parsed as a JSON object. A
                                // status of 0 with a non-null "result" launches the payment
                                // screen; a non-zero status, a read or parse error, or a missing
                                // status (whose null Short throws when compared with 0) all end in
                                // fail().
                                JSONObject json = JSON.parseObject(response.body().string());
                                System.out.println(json.toJSONString());
                                if (json.getShort("status") == 0) {
                                    String result = json.getString("result");
                                    // A zero status without a result shows a message dialog and
                                    // leaves the screen open.
                                    if (result == null) {
                                        showMsg("请求出错", "请检查URL", "URL无法获取charge");
                                    } else {
                                        System.out.println("result:" + result);
                                        Intent intent = new Intent();
                                        String packageName = getPackageName();
                                        // The payment activity is addressed by an explicit
                                        // component inside this app's package, with the charge
                                        // JSON under the CHARGE extra key; its answer comes back
                                        // in onActivityResult with REQUEST_CODE_PAYMENT.
                                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                        intent.setComponent(componentName);
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
                                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                                    }
                                } else {
                                    fail(json.toJSONString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fail(e.getMessage());
                            }
                        }
                    }
            );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

}
