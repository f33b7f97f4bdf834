/*
 * Asks the user to re-enter the phone number and password of the current login, and returns
 * RESULT_OK to the calling screen only when both equal the values FunctionUtil.getString holds
 * under "phone" and "password". onCreate inflates the layout, adds the header and restyles the
 * form. onClick then handles the header back button and the next button, while the hardware back
 * key goes through onKeyDown. Both cancel paths set RESULT_CANCELED before calling exit.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class BindBankCardSecondStepActivity extends BaseActivity {

    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.next)
    Button next;
    @Bind(R.id.password)
    EditText password;
    /**
     * Padding is scaled by the inherited scale factor, like every size below; with scale 1.5 this
     * is 30 pixels.
     */
    private int leftPadding = (int)(20 * scale);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card_second_step);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit(){
        addHeader();
        setInfoLayout();
    }

    private void setInfoLayout() {
        v(R.id.layout).setPadding(leftPadding, 0, 0, 0);
        // Labels and input fields are handled alike as TextViews, which works because EditText
        // extends TextView.
        int[] tvs = new int[]{R.id.phone_text, R.id.phone, R.id.password_text, R.id.password};
        for (int id :tvs) {
            TextView v = (TextView) v(id);
            TextUtil.setTextSize(v, 30 * scale);
            v.setPadding(0, (int)(30 * scale), (int)(20 * scale), (int)(30 * scale));
            v.setText(Html.fromHtml(TextUtil.changeText(v.getText().toString())));
        }
        TextUtil.setTextSize(next, 30 * scale);
        next.setText(Html.fromHtml(TextUtil.changeText(next.getText().toString())));
        // The cast requires next to sit inside a LinearLayout. Width, height and top margin are
        // changed on that params object and then reapplied with setLayoutParams so they take
        // effect.
        llp = (LinearLayout.LayoutParams)next.getLayoutParams();
        llp.width = (int)(540 * scale);
        llp.height = (int)(80 * scale);
        llp.topMargin = (int)(30 * scale);
        next.setLayoutParams(llp);
        next.setOnClickListener(this);
    }

    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffC40D26);
        TextView title = (TextView)V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_bind_bank_card);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.next:
                String phoneText = phone.getText().toString();
                String passwordText = password.getText().toString();
                // Checks run in order and stop at the first failure. An empty phone is reported
                // before a mismatch, and the password is not checked until the phone matches.
                if(TextUtils.isEmpty(phoneText)){
                    showAlertDialogOnMain("请输入当前登录的手机号码。");
                }else if(!FunctionUtil.getString(this, "phone").equals(phoneText)){
                    showAlertDialogOnMain("您输入的手机号码错误。");
                }else if(TextUtils.isEmpty(passwordText)){
                    showAlertDialogOnMain("请输入当前登录的密码。");
                }else if(!FunctionUtil.getString(this, "password").equals(passwordText)){
                    showAlertDialogOnMain("您输入的登录密码错误。");
                }else{
                    setResult(RESULT_OK);
                    exit();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event){
        // Other keys pass straight through. For back, the result is set and exit is called, and
        // the event is still handed on to the superclass.
        if(KeyEvent.KEYCODE_BACK == key){
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(key, event);
    }
}
