/*
 * Shows the account security menu with two rows, one opening PasswordModifyActivity and one
 * PayPasswordModifyActivity. frameworkInit sizes each row and makes the activity its click
 * listener; onClick builds the matching intent and hands it to sAR with request code 0. When a
 * child returns RESULT_OK, onActivityResult tells the two apart by the "from" extra rather than by
 * request code, since both use 0. The header button and the back key both end the screen with
 * RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class AccountSecurityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        v(R.id.layout).setPadding((int) (20 * scale), 0, 0, 0);

        // The three arrays are read in step by index, so row i's layout, label and arrow icon must
        // sit at the same position in each; adding a row means extending all three.
        int[] layouts = new int[]{
                R.id.modify_login_password_layout,
                R.id.modify_pay_password_layout
        };
        int[] text = new int[]{
                R.id.modify_login_password_text,
                R.id.modify_pay_password_text
        };
        int[] icon = new int[]{
                R.id.modify_login_password_to_icon,
                R.id.modify_pay_password_to_icon
        };
        for (int i = 0; i < layouts.length; i++) {
            v(layouts[i]).setOnClickListener(this);
            View textView = v(text[i]);
            TextUtil.setTextSize(textView, 30 * scale);
            textView.setPadding(0, (int) (30 * scale), 0, (int) (30 * scale));
            View iconView = v(icon[i]);
            // The cast needs each icon's parent to be a RelativeLayout. With scale 2 the icon
            // becomes 60 by 60 with a right margin of 40.
            rlp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            rlp.width = (int) (30 * scale);
            rlp.height = (int) (30 * scale);
            rlp.rightMargin = (int) (20 * scale);
            iconView.setLayoutParams(rlp);
        }
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.account_security);
    }

    @Override
    public void onClick(View view) {
        // Only the two row ids produce an intent; the header button and unknown ids leave it null,
        // so sAR is not called below.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.modify_login_password_layout:
                intent = new Intent(this, PasswordModifyActivity.class);
                break;
            case R.id.modify_pay_password_layout:
                intent = new Intent(this, PayPasswordModifyActivity.class);
                break;
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Here the back key still falls through to super after exit, unlike AboutUsActivity, which
        // consumes it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // Each comparison is against the child's full class name, so a "from" extra
                // holding anything else shows no message.
                if (PasswordModifyActivity.class.getName().equals(data.getStringExtra("from"))) {
                    show("登录密码修改成功！");
                }
                if (PayPasswordModifyActivity.class.getName().equals(data.getStringExtra("from"))) {
                    show("支付密码修改成功！");
                }
                break;
            default:
                break;
        }
    }
}
