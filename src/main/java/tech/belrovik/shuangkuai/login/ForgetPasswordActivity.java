/*
 * Runs a two-step password reset: the first layout takes a phone number and SMS code, the second a
 * new password, and only one layout is visible at a time. The handler is the hub between them: it
 * drives the 60-second countdown on the get-code button and receives message -15 from the
 * smsVerify callback, so the switch to the reset layout happens on the handler's thread and not on
 * OkHttp's. On submit, forgetPasswordModify is called, and a status of 0 hands the phone and
 * password back to the caller with RESULT_OK. Back, from the key or the header button, returns
 * from step two to step one, or leaves with RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class ForgetPasswordActivity extends BaseActivity{

    @Bind(R.id.forgetpw_phoneNumber_edit)
    EditText phoneNumber;
    @Bind(R.id.forgetpw_verification_edit)
    EditText verification;
    @Bind(R.id.forgetpw_getVerification_btn)
    Button getVerBtn;
    @Bind(R.id.forgetpw_next_btn)
    Button nextBtn;

    /**
     * These are not bound by ButterKnife; they are looked up on first entry to the reset layout,
     * so both stay null until a code is verified, and submit() can only be reached through
     * submitBtn once they are set.
     */
    private EditText password;
    private Button submitBtn;

    private TextView title;
    private Button toBackBtn;

    private static final int DEFAULT_SECOND = 60;
    /**
     * Seconds left on the countdown; reset to DEFAULT_SECOND on every code request and decremented
     * once per -2 message.
     */
    private int second = DEFAULT_SECOND;

    /**
     * Seeded from the app-wide phone and overwritten with the trimmed field text on each code
     * request and each verify.
     */
    private String phoneNum;


    /**
     * Created as the activity is built, so its messages run on the main thread; unknown codes
     * return false and fall through to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case -2:  //倒计时

                    // Countdown trace: a request sets second to 60 and posts -2 at once, showing
                    // 59. Each tick reposts itself a second later, so 59 seconds after the click
                    // the count reaches 0 and the button is restored.
                    second--;
                    if(second > 0){

                        getVerBtn.setText(second + "秒后可重新获取");
                        getVerBtn.setBackgroundResource(R.drawable.share_like_bar_background);
                        getVerBtn.setClickable(false);
                        handler.sendEmptyMessageDelayed(-2, 1000);
                    }else{
                        // Restoring the default label also reopens the get-code branch in onClick,
                        // which compares the button text against this same string.
                        getVerBtn.setText(getString(R.string.forgetPW_get_verification_btn));
                        getVerBtn.setBackgroundResource(R.drawable.button_small_background);
                        getVerBtn.setClickable(true);
                    }
                    break;
                case -6: //强制获取验证码

                    // Ends the countdown at once: second becomes 0, the -2 tick decrements it to
                    // -1, and that takes the restore branch.
                    second = 0;
                    handler.sendEmptyMessage(-2);
                    break;

                case -15: //验证成功

                    setResetPasswordLayout();
                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        init();
    }

    private void init(){

        // LoginActivity leaves the typed number here, as RegisterActivity reads it.
        phoneNum	= BelrovikSKApplication.phone;

        // phoneNum is read before this because setVerLayout prefills the phone field from it;
        // addListener comes after because it needs the header's back button.
        frameworkInit();

        addListener();
    }

    private void frameworkInit(){

        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        toBackBtn	= (Button)V(R.id.HEADER_LEFT_BTN_ID);
        toBackBtn.setBackgroundResource(R.drawable.button_toback_icon);
        title		= (TextView)V(R.id.HEADER_TITLE_ID);
        title.setText(R.string.title_activity_forget_password_1);

        setVerLayout();
    }

    private void setVerLayout(){

        // Every size below is a fixed number times scale, cast to int, which truncates; for
        // example, scale 1.33 times 40 gives 53.2, so the margin is 53.
        rlp	= (RelativeLayout.LayoutParams)phoneNumber.getLayoutParams();
        rlp.topMargin	= (int)(scale * 40);
        rlp.height		= (int)(scale * 60);
        rlp.width		= (int)(scale * 540);
        phoneNumber.setLayoutParams(rlp);
        TextUtil.setTextSize(phoneNumber, scale * 24);

        if(phoneNum != null){

            phoneNumber.setText(phoneNum);
        }

        RelativeLayout r	= (RelativeLayout)V(R.id.forgetpw_edit_area_1);
        rlp	= (RelativeLayout.LayoutParams)r.getLayoutParams();
        rlp.topMargin	= (int)(scale * 40);
        r.setLayoutParams(rlp);

        rlp	= (RelativeLayout.LayoutParams)verification.getLayoutParams();
        rlp.width	= (int)(scale * 340);
        rlp.height	= (int)(scale * 60);
        verification.setLayoutParams(rlp);
        TextUtil.setTextSize(verification, scale * 24);

        rlp	= (RelativeLayout.LayoutParams)getVerBtn.getLayoutParams();
        rlp.height		= (int)(scale * 50);
        rlp.leftMargin	= (int)(scale * 8);
        getVerBtn.setLayoutParams(rlp);
        TextUtil.setTextSize(getVerBtn, scale * 20);

        rlp	= (RelativeLayout.LayoutParams)nextBtn.getLayoutParams();
        rlp.width		= (int)(scale * 540);
        rlp.height		= (int)(scale * 80);
        rlp.topMargin	= (int)(scale * 90);
        nextBtn.setLayoutParams(rlp);
        TextUtil.setTextSize(nextBtn, scale * 30);
    }

    private void setResetPasswordLayout(){

        // password doubles as a first-time flag: sizing, the label rewrite and the click listener
        // are applied once, and later visits only swap visibility and title.
        if(password == null){

            password = (EditText)V(R.id.forgetpw_password_edit);
            rlp	= (RelativeLayout.LayoutParams)password.getLayoutParams();
            rlp.topMargin	= (int)(scale * 40);
            rlp.height		= (int)(scale * 60);
            rlp.width		= (int)(scale * 540);
            password.setLayoutParams(rlp);
            TextUtil.setTextSize(password, scale * 24);

            submitBtn	= (Button)V(R.id.forgetpw_submit_btn);
            rlp	= (RelativeLayout.LayoutParams)submitBtn.getLayoutParams();
            rlp.width		= (int)(scale * 540);
            rlp.height		= (int)(scale * 80);
            rlp.topMargin	= (int)(scale * 90);
            submitBtn.setLayoutParams(rlp);
            TextUtil.setTextSize(submitBtn, scale * 30);
            submitBtn.setText(Html.fromHtml(TextUtil.changeText(submitBtn.getText().toString())));
            submitBtn.setOnClickListener(this);
        }

        V(R.id.forgetpw_ver_layout).setVisibility(View.GONE);
        V(R.id.forgetpw_reset_pwd_layout).setVisibility(View.VISIBLE);
        title.setText(R.string.title_activity_forget_password_2);
    }

    private void addListener(){

        toBackBtn.setOnClickListener(this);
        getVerBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.HEADER_LEFT_BTN_ID:    // 返回按钮

                toBack();
                break;

            case R.id.forgetpw_getVerification_btn:

                // Acts only while the button shows its default label; during the countdown the
                // text is the seconds message, so a click that still arrives does nothing.
                if(getString(R.string.forgetPW_get_verification_btn).equals(getVerBtn.getText().toString().trim())){    //获取验证码按钮

                    phoneNum	= phoneNumber.getText().toString().trim();
                    if(TextUtils.isEmpty(phoneNum)){

                        showAlertDialogOnMain("手机号码不能为空。");
                        break;
                    }
                    second	= DEFAULT_SECOND;
                    handler.sendEmptyMessage(-2);
                    BelrovikSKApplication.phone	= phoneNum;

                    FunctionUtil.getSmsRequestVerify(handler);
                }
                break;

            case R.id.forgetpw_next_btn:  //下一步按钮

                verification();
                break;

            case R.id.forgetpw_submit_btn:

                submit();
                break;
        }
    }

    /*
     * 重置密码
     */
    private void submit(){

        // Not trimmed, unlike the verify fields: "abcde" (5 chars) fails the six-character check,
        // "abcdef" passes.
        String psw	= password.getText().toString();
        if(TextUtils.isEmpty(psw)){

            showAlertDialogOnMain("请输入新密码。");
        }else if(psw.length() < 6){

            showAlertDialogOnMain("密码不能少于6位");
        }else{

            SKApiManager.forgetPasswordModify(psw, new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    showAlertDialogOnMain("密码修改失败。");
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    try{

                        // A failure to read or parse the body, or a missing status, throws into
                        // the catch and gives the same alert as a non-zero status.
                        JSONObject j	= JSON.parseObject(response.body().string());
                        System.out.println(j.toJSONString());
                        if(j.getShort("status") == 0){

                            // The launching intent is reused as the result;
                            // LoginActivity.onActivityResult reads phoneNum and password from it
                            // and signs in when both are non-empty.
                            Intent intent	= getIntent();
                            intent.putExtra("phoneNum", phoneNumber.getText().toString());
                            intent.putExtra("password", password.getText().toString());
                            setResult(RESULT_OK, intent);
                            exit();
                        }else{

                            showAlertDialogOnMain("密码修改失败。");
                        }
                    }catch(Exception e){

                        showAlertDialogOnMain("密码修改失败。");
                    }
                }
            });
        }
    }

    private void verification(){

        // Phone and code are trimmed and sent with no local empty check, so the server's status
        // alone decides the outcome.
        phoneNum	= phoneNumber.getText().toString().trim();
        String ver	= verification.getText().toString().trim();
        SKApiManager.smsVerify(phoneNum, ver, new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

                showAlertDialogOnMain("验证码错误。");
            }

            @Override
            public void onResponse(Response response) throws IOException {

                try{

                    JSONObject j	= JSON.parseObject(response.body().string());
                    System.out.println(j.toJSONString());
                    if(j.getShort("status") == 0){

                        // Posted instead of calling setResetPasswordLayout directly, because this
                        // callback runs on an OkHttp worker thread and views must change on the
                        // main thread.
                        handler.sendEmptyMessage(-15);
                    }else{

                        System.out.println(j.getShort("status"));
                        showAlertDialogOnMain("验证码错误。");
                    }
                }catch(Exception e){

                    e.printStackTrace();
                    showAlertDialogOnMain("验证码错误。");
                }
            }
        });
    }

    private void toBack(){

        // From step two, back returns to the code step and its title, leaving the entered code and
        // the countdown as they were; from step one it closes with RESULT_CANCELED.
        if(V(R.id.forgetpw_reset_pwd_layout).getVisibility() == View.VISIBLE){

            V(R.id.forgetpw_ver_layout).setVisibility(View.VISIBLE);
            V(R.id.forgetpw_reset_pwd_layout).setVisibility(View.GONE);
            title.setText(R.string.title_activity_forget_password_1);
        }else{

            exit();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch(keyCode){

            // Back is consumed and routed through toBack, so from step two it does not close the
            // screen.
            case KeyEvent.KEYCODE_BACK:

                toBack();
                result	= true;
                break;
            default:

                result	= super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
