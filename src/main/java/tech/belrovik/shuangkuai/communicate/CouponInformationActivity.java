/*
 * Shows one coupon, chosen by the "no" extra of the starting intent, and lets the user redeem it.
 * onCreate adds the header and sizes the text views. Each onResume asks the server for the coupon,
 * and the network callback passes the parsed Coupon to the main thread through Handler message -2,
 * where setData fills the views. The use button sends a redeem request. The caller receives -1
 * after a successful use, -6 when the coupon cannot be loaded, and 0 when the user goes back.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import tech.belrovik.shuangkuai.api.model.Coupon;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class CouponInformationActivity extends BaseActivity {

    @Bind(R.id.no)
    TextView coupon_no;
    @Bind(R.id.info)
    TextView coupon_info;
    @Bind(R.id.date)
    TextView coupon_date;
    @Bind(R.id.use)
    View use;
    @Bind(R.id.bottom)
    View bottom;
    private String no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_information);
        init();
    }

    private void init() {
        // getStringExtra gives null when the extra is absent; the value goes unchanged to both
        // server calls.
        no = getIntent().getStringExtra("no");
        frameworkInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the scanner refreshes the shown coupon and
        // its status.
        getData();
    }

    private void setData() {
        coupon_no.setText(coupon.getCode());
        coupon_info.setText(Html.fromHtml(coupon.getDescr()));
        // Times arrive in seconds and are scaled by 1000 to milliseconds; start and end are shown
        // on separate lines around a separator line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        coupon_date.setText(sdf.format(coupon.getStartTime() * 1000L) + "\n 至 \n" + sdf.format(coupon.getEndTime() * 1000L));
        System.out.println(coupon.getStatus() + "=======");
        // A status below 1 shows the bottom view; a status of 1 or more hides it.
        if (coupon.getStatus() < 1) {
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Written on the network callback thread and read by setData on the main thread after message
     * -2.
     */
    private Coupon coupon;
    private void getData() {
        SKApiManager.queryCoupon(no, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                used();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject result = JSON.parseObject(response.body().string());
                    System.out.println(result.toJSONString());
                    // A nonzero status, a null coupon or any exception, including a missing status
                    // that cannot be unboxed, closes the screen with -6, the same as a network
                    // failure.
                    if (result.getShort("status") == 0) {
                        coupon = JSON.parseObject(result.getString("result"), Coupon.class);
                        if (coupon == null) {
                            used();
                        } else {
                            // Views may not be touched from this callback thread, so filling them
                            // is posted to the handler.
                            handler.sendEmptyMessage(-2);
                        }
                    } else {
                        used();
                    }
                } catch (Exception ex) {
                    used();
                }
            }
        });
    }

    private void used() {
        setResult(-6);
        exit();
    }

    private void frameworkInit() {
        addHeader();
        setInfoLayout();
    }

    private void setInfoLayout() {
        int[] tvs = {R.id.no_text, R.id.no, R.id.info_text, R.id.info, R.id.date_text, R.id.date};
        // Sizes scale by scale; with scale 0.5 the padding is 10, text is 15, and each text view
        // gets 5 above and below.
        int padding = (int) (20.0f * scale);
        for (int id : tvs) {
            View tv = v(id);
            TextUtil.setTextSize(tv, 30.0f * scale);
            ((View) tv.getParent()).setPadding(padding, padding, 0, padding);
            tv.setPadding(0, padding / 2, padding, padding / 2);
        }
        // Replaces the size the loop set, so the coupon code shows at 40 units against 30 for the
        // rest.
        TextUtil.setTextSize(coupon_no, 40.0f * scale);
        // The cast requires use to sit in a LinearLayout; any other parent throws
        // ClassCastException here.
        llp = (LinearLayout.LayoutParams) use.getLayoutParams();
        llp.width = (int) (540.0f * scale);
        llp.height = (int) (80.0f * scale);
        llp.topMargin = padding / 2;
        llp.bottomMargin = padding / 2;
        use.setLayoutParams(llp);
        TextUtil.setTextSize(use, 30.0f * scale);
        use.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView head = (TextView) V(R.id.HEADER_TITLE_ID);
        head.setTextColor(0xFFFFFFFF);
        head.setText(R.string.use_coupon_title);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.header_scanner_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the scanner button sets intent, so only it starts another activity, with request
        // code 0.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, QrcodeAcitvity.class);
                break;
            case R.id.use:
                use();
                break;
            default:
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    private void use() {
        SKApiManager.useCoupon(no, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject result = JSON.parseObject(response.body().string());
                    // Status 0 sends -1 back and closes the screen; any other outcome shows a
                    // failure dialog and keeps the screen open for another try.
                    if (result.getShort("status") == 0) {
                        setResult(-1);
                        exit();
                    } else {
                        fail();
                    }
                } catch (Exception ex) {
                    fail();
                }
            }
        });
    }

    private void fail() {
        // Shared by network failure, a nonzero status and parse errors from the redeem request.
        showAlertDialogOnMain("使用失败。");
    }

    // -2: coupon loaded, fill the views on the main thread
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only -2 is handled; returning false for other codes lets the Handler fall back to
            // its own handleMessage.
            switch (msg.what) {
                case -2:
                    setData();
                    return true;
                default:
                    return false;
            }
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 0 and exits, and the default key handling still runs afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBack() {
        // 0 sets leaving without action apart from -1 after a use and -6 after a failed load.
        setResult(0);
        exit();
    }
}
