/*
 * Shows the outcome of a payment: a header titled for success or failure, a result banner,
 * consignee and order detail text, and two buttons. init reads a success flag and an sn string
 * from the launching Intent and lays out the screen through frameworkInit. It then switches the
 * icon, the result text, the visibility of the state line and the first button's label according
 * to that flag. The same flag decides which activity the first button's Intent targets. The second
 * button passes five activity classes to SKApplication.close.
 */
package tech.belrovik.shuangkuai.storage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.TextUtil;

public class PayResultActivity extends BaseActivity {

    @Bind(R.id.info_layout)
    View info_layout;

    @Bind(R.id.location_icon)
    ImageView location_icon;

    @Bind(R.id.consignee)
    TextView consignee;

    @Bind(R.id.phoneNumber)
    TextView phoneNumber;

    @Bind(R.id.location)
    TextView location;

    @Bind(R.id.pay_sum)
    TextView pay_sum;

    @Bind(R.id.order_id)
    TextView order_id;

    @Bind(R.id.pay_id)
    TextView pay_id;

    @Bind(R.id.order_create_date)
    TextView order_create_date;

    @Bind(R.id.pay_date)
    TextView pay_date;

    @Bind(R.id.order_info_btn)
    Button order_info_btn;

    @Bind(R.id.back_to_home_btn)
    Button back_to_home_btn;

    @Bind(R.id.result_layout)
    View result_layout;

    @Bind(R.id.result_icon)
    ImageView result_icon;

    @Bind(R.id.result_text)
    TextView result_text;

    @Bind(R.id.result_state_text)
    TextView result_state_text;

    /**
     * Read from the Intent extra "success" in init; a missing extra counts as failure.
     */
    private boolean success;
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        init();
    }

    private void init() {

        // The flag must be read before frameworkInit, because addHeader picks the header title
        // from it.
        success = getIntent().getBooleanExtra("success", false);
        sn = getIntent().getStringExtra("sn");

        frameworkInit();

        // On success the state line is shown and the first button gets the order-info label.
        // Otherwise the state line is set to GONE, so it takes no space, and the button label asks
        // the user to pay again.
        if (success) {
            result_icon.setImageResource(R.drawable.success_icon);
            result_text.setText(R.string.title_activity_pay_success);
            result_state_text.setVisibility(View.VISIBLE);
            order_info_btn.setText(R.string.title_activity_order_info_for_center);
        } else {
            result_icon.setImageResource(R.drawable.fail_icon);
            result_text.setText(R.string.title_activity_pay_fail);
            result_state_text.setVisibility(View.GONE);
            order_info_btn.setText(R.string.pay_again);
        }

        getData();
    }

    private void getData() {

    }

    private void frameworkInit() {
        addHeader();
        setResultLayout();
        setInfoLayout();
    }

    private void setInfoLayout() {
        rlp = (RelativeLayout.LayoutParams) location_icon.getLayoutParams();
        rlp.height = (int) (scale * 44);
        rlp.width = (int) (scale * 44);
        rlp.rightMargin = (int) (scale * 10);
        location_icon.setLayoutParams(rlp);

        View parent = ((View) consignee.getParent());

        parent.setPadding((int) (scale * 20), (int) (scale * 25), 0, (int) (scale * 25));

        consignee.setPadding(0, 0, (int) (scale * 40), (int) (scale * 15));

        pay_sum.setPadding((int) (scale * 20), (int) (scale * 20), 0, (int) (scale * 20));

        TextUtil.setTextSize(consignee, scale * 26);
        TextUtil.setTextSize(phoneNumber, scale * 26);
        TextUtil.setTextSize(pay_sum, scale * 30);

        // location only gets its text size. The other four get 20 × scale left padding and small
        // top and bottom padding. pay_date, the last one, is then reset with a 20 × scale bottom
        // so the block ends with more space: at scale 2 that bottom is 40 instead of 4.
        TextView[] textViews = new TextView[]{location, order_id, pay_id, order_create_date, pay_date};
        for (TextView textView : textViews) {
            TextUtil.setTextSize(textView, scale * 22);
            if (textView.getId() != R.id.location) {
                textView.setPadding((int) (scale * 20), (int) (scale * 3), 0, (int) (scale * 2));
                if (textView.getId() == R.id.pay_date) {
                    textView.setPadding((int) (scale * 20), (int) (scale * 3), 0, (int) (scale * 20));
                }
            }
        }

        // Both buttons are sized to 190 × 60 times scale with 40 × scale margins on each side.
        // Each gets this activity as its click listener, which routes presses to onClick.
        Button[] buttons = new Button[]{order_info_btn, back_to_home_btn};

        for (Button button : buttons) {
            rlp = (RelativeLayout.LayoutParams) button.getLayoutParams();
            rlp.height = (int) (scale * 60);
            rlp.width = (int) (scale * 190);
            rlp.setMargins((int) (scale * 40), (int) (scale * 40), (int) (scale * 40), (int) (scale * 40));

            TextUtil.setTextSize(button, scale * 26);

            button.setOnClickListener(this);
        }
    }

    private void setResultLayout() {
        result_layout.setPadding(0, (int) (scale * 45), 0, (int) (scale * 45));

        // result_icon's params are cast to LinearLayout.LayoutParams here, unlike the
        // RelativeLayout cast in OrderInfoActivity. The icon's parent in activity_pay_result must
        // therefore be a LinearLayout, or this line throws ClassCastException.
        llp = (LinearLayout.LayoutParams) result_icon.getLayoutParams();
        llp.height = (int) (scale * 90);
        llp.width = (int) (scale * 90);
        llp.rightMargin = (int) (scale * 20);
        result_icon.setLayoutParams(llp);


        TextUtil.setTextSize(result_text, scale * 36);
        TextUtil.setTextSize(result_state_text, scale * 24);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
        title.setTextColor(Color.WHITE);
        title.setText(success ? R.string.title_activity_pay_success : R.string.title_activity_pay_fail);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);

        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.order_info_btn:
                // Builds an Intent for OrderInfoActivity after success or for
                // PaymentMethodActivity after failure, passes it to sA, and then calls exit.
                Intent intent;
                if (success)
                    intent = new Intent(this, OrderInfoActivity.class);
                else
                    intent = new Intent(this, PaymentMethodActivity.class);
                sA(intent);
                exit();
                break;

            case R.id.back_to_home_btn:
                // Each class in this list, PayResultActivity included, is passed to
                // SKApplication.close; this case does not call exit itself.
                SKApplication.close(ShoppingCartActivity.class);
                SKApplication.close(DetermineOrderActivity.class);
                SKApplication.close(ReceivingAddressActivity.class);
                SKApplication.close(PaymentMethodActivity.class);
                SKApplication.close(PayResultActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key and the header back button both set RESULT_CANCELED before exit,
                // and the event still reaches super.onKeyDown afterwards.
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
