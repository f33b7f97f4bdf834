/*
 * Lets the user enter a coupon code, or open a scanner, and passes the choice on to another
 * screen. onCreate inflates the layout, then addHeader adds a header with back and scanner
 * buttons, and setLayout sizes the input and submit button and registers this activity as the
 * button's click listener. onClick builds at most one intent and starts it through sAR with
 * request code 0; onActivityResult then shows a dialog for result codes -1 and -6.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class UseCouponActivity extends BaseActivity {

    @Bind(R.id.edit)
    EditText edit;

    @Bind(R.id.search)
    View button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setLayout();
    }

    private void setLayout() {
        edit.setPadding((int) (20 * scale), (int) (15 * scale), (int) (5 * scale), (int) (15 * scale));
        TextUtil.setTextSize(edit, 30 * scale);
        View coupon_no = v(R.id.coupon_no);
        TextUtil.setTextSize(coupon_no, 30 * scale);
        coupon_no.setPadding((int) (20 * scale), 0, 0, 0);
        // The button's parent must be a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams.
        llp = (LinearLayout.LayoutParams) button.getLayoutParams();
        llp.height = (int) (80 * scale);
        llp.width = (int) (540 * scale);
        llp.topMargin = (int) (50 * scale);
        button.setLayoutParams(llp);
        button.setOnClickListener(this);
        TextUtil.setTextSize(button, 30 * scale);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.use_coupon_title);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.header_scanner_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back button and for unknown views, so nothing is started for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, QrcodeAcitvity.class);
                break;
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.search:
                String no = edit.getText().toString();
                // An empty code shows a prompt and returns before any intent is made, leaving the
                // field as it is.
                if (TextUtils.isEmpty(no)) {
                    show("请输入优惠码。");
                    return;
                }
                intent = new Intent(this, CouponInformationActivity.class);
                // The code is passed under the key "no", and the field is cleared once the intent
                // is built.
                intent.putExtra("no", no);
                edit.setText("");
                break;
            default:
                break;
        }
        if (null != intent)
            sAR(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBack() {
        setResult(0);
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, so results from the scanner and the coupon screen are
        // handled alike; -1 equals RESULT_OK and clears the field, -6 reports an already used
        // coupon, and any other code does nothing.
        switch (resultCode) {
            case -1:
                showAlertDialogOnMain("优惠券使用成功");
                edit.setText("");
                break;
            case -6:
                showAlertDialogOnMain("优惠券已被使用。");
                break;
        }
    }
}
