/*
 * Registration screen where the user enters a phone number, requests an SMS code, types the code
 * and a password, ticks the agreement, then submits. frameworkInit sizes the views by scale and
 * routes clicks to onClick, which dispatches by view id. A Handler drives the resend countdown and
 * also runs release after a failed sign-up. Submitting locks the three fields by removing their
 * key listeners. Success hands the phone and password back with RESULT_OK; failure restores the
 * listeners and shows an alert.
 */
package tech.belrovik.shuangkuai.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends BaseActivity {

    /**
     * Length of the resend countdown in handler ticks, each 1000 ms apart.
     */
    private static final int DEFAULT_SECOND = 60;

    /**
     * Remaining ticks. The get-code click resets it and message -2 decrements it. It can drop
     * below zero after -6.
     */
    private int second = DEFAULT_SECOND;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity. Its messages and posted runnables run there, which is where the button and fields
     * are changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;

            switch (msg.what) {
                // Ends the countdown at once: with second at 0, the -2 sent next decrements it to
                // -1, fails the > 0 test and restores the button.
                case -6:
                    second = 0;
                    handler.sendEmptyMessage(-2);
                    handled = true;
					break;
                // Trace: a get-code tap sets second to 60, so the first tick shows 59 and each
                // later tick one less. The tick that reaches 0 comes about 59 s after the tap and
                // re-enables the button.
                case -2:
                    second--;
                    if (second > 0) {
                        getVerBtn.setText(second + "秒后可重新获取");
                        getVerBtn.setBackgroundResource(R.drawable.share_like_bar_background);
                        getVerBtn.setClickable(false);
                        // Reposting itself gives one tick per second until the count reaches 0.
                        handler.sendEmptyMessageDelayed(-2, 1000);
                    } else {
                        // Restores the label, background and clickability so a new code can be
                        // requested.
                        getVerBtn.setText(getString(R.string.forgetPW_get_verification_btn));
                        getVerBtn.setBackgroundResource(R.drawable.button_small_background);
                        getVerBtn.setClickable(true);
                    }
                    handled = true;
					break;
            }

            // Returning false for other codes lets the Handler fall through to its own
            // handleMessage.
            return handled;
    	}

	});


    /**
     * Back button of the header created in addHeader; it is looked up there, not bound.
     */
    private Button toBackBtn;

    @Bind(R.id.register_phoneNumber_edit)
    EditText phoneNumber;

    @Bind(R.id.register_verification_edit)
    EditText verification;

    @Bind(R.id.register_password_edit)
    EditText password;

    @Bind(R.id.register_agree_icon)
    ImageView agreeIcon;

    @Bind(R.id.register_getVerification_btn)
    Button getVerBtn;

    @Bind(R.id.register_register_btn)
    Button registerBtn;

    /**
     * Original key listeners of the three fields, captured at the end of frameworkInit so release
     * can put them back after a failed submit.
     */
    private KeyListener phoneL;
    private KeyListener verL;
    private KeyListener pswL;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);


		init();

    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {

        addHeader();

        RelativeLayout area = (RelativeLayout)V(R.id.register_edit_area_1);
        //设置间距
        rlp = (RelativeLayout.LayoutParams)area.getLayoutParams();
        // Each size here is a design value multiplied by scale and truncated to int. With scale
        // 1.5, this 40 margin becomes 60.
        rlp.topMargin = (int)(40 * scale);
        //重新设置宽度
        rlp.width = (int)(540 * scale);
        area.setLayoutParams(rlp);

        rlp = (RelativeLayout.LayoutParams)phoneNumber.getLayoutParams();
        rlp.topMargin = (int)(40 * scale);
        rlp.height = (int)(60 * scale);
        phoneNumber.setLayoutParams(rlp);
        TextUtil.setTextSize(phoneNumber, 24 * scale);
        // Prefills the number stored by an earlier get-code tap or a successful sign-up.
        if(!TextUtils.isEmpty(BelrovikSKApplication.phone)){
            phoneNumber.setText(BelrovikSKApplication.phone);
        }

        rlp = (RelativeLayout.LayoutParams)getVerBtn.getLayoutParams();
        //设置高度，设置左边间距
        rlp.height = (int)(50 * scale);
        rlp.leftMargin = (int)(8 * scale);
        getVerBtn.setLayoutParams(rlp);
        TextUtil.setTextSize(getVerBtn, 20 * scale);

        // The back button, agree area, register button and this button all share onClick, which
        // switches on the view id.
        getVerBtn.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams)verification.getLayoutParams();
        //设置宽度，设置高度
        rlp.width = (int)(340 * scale);
        rlp.height = (int)(60 * scale);
        verification.setLayoutParams(rlp);
        TextUtil.setTextSize(verification, 24 * scale);

        rlp = (RelativeLayout.LayoutParams)password.getLayoutParams();
        rlp.topMargin = (int)(40 * scale);
        rlp.height = (int)(60 * scale);
        password.setLayoutParams(rlp);
        TextUtil.setTextSize(password, 24 * scale);

        RelativeLayout area1 = (RelativeLayout)V(R.id.register_agree_area_1);
        //设置间距
        rlp = (RelativeLayout.LayoutParams)area1.getLayoutParams();
        rlp.topMargin = (int)(30 * scale);
        rlp.leftMargin = (int)(54 * scale);
        area1.setLayoutParams(rlp);
        // The whole agree row toggles the tick, not only the icon.
        area1.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams)agreeIcon.getLayoutParams();
        //设置宽高
        rlp.width = (int)(44 * scale);
        rlp.height = (int)(44 * scale);
        rlp.rightMargin = (int)(15 * scale);
        agreeIcon.setLayoutParams(rlp);
        // The tag holds the ticked state as a Boolean. onClick casts it to boolean, so it must be
        // set before any click.
        agreeIcon.setTag(false);

        TextView agree_tips = (TextView)V(R.id.register_agree_tips);
        TextUtil.setTextSize(agree_tips, 24 * scale);

        TextView agree_href = (TextView)V(R.id.register_agree_href);

        // Builds a colored anchor whose href and text come from string resources; Html.fromHtml
        // turns it into link spans.
        String url = "<font color='#c20d2b'><a href='"
                +getResources().getString(R.string.register_agree_href)+"'>"
                +getResources().getString(R.string.register_agree_href_text)
                +"</a></font>";
        agree_href.setText(Html.fromHtml(url));
        // Without LinkMovementMethod the anchor would render but not respond to taps.
        agree_href.setMovementMethod(LinkMovementMethod.getInstance());
        TextUtil.setTextSize(agree_href, 24 * scale);

        rlp = (RelativeLayout.LayoutParams)registerBtn.getLayoutParams();
        //设置宽高
        rlp.width = (int)(540 * scale);
        rlp.height = (int)(80 * scale);
        rlp.topMargin = (int)(30 * scale);
        registerBtn.setLayoutParams(rlp);
        TextUtil.setTextSize(registerBtn, 30 * scale);
        registerBtn.setOnClickListener(this);

        // Taken after setup and before any submit can null them.
        phoneL = phoneNumber.getKeyListener();
        verL = verification.getKeyListener();
        pswL = password.getKeyListener();

    }

    private void addHeader(){
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));

        // These ids resolve only after the created header has been added to mainView above.
        View header = V(R.id.header);
        // Opaque ARGB color for the header bar.
        header.setBackgroundColor(0xFFc40d26);

        toBackBtn = (Button)V(R.id.HEADER_LEFT_BTN_ID);
        toBackBtn.setBackgroundResource(R.drawable.button_toback_icon);
        toBackBtn.setOnClickListener(this);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_register);
    }

	@Override
    public void onClick(View v) {

        // All three texts are read on every click, even for cases that ignore them.
        final String phone = phoneNumber.getText().toString();
        final String verify = verification.getText().toString();
        final String psw = password.getText().toString();
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:{
                exit();
            }break;
            case R.id.register_getVerification_btn: {
                // With a number present, the phone is stored, second is reset to 60 and the first
                // tick is sent without delay, so the label changes at once. The SMS request then
                // runs with the same handler.
                if (!TextUtils.isEmpty(phone)) {
                    BelrovikSKApplication.phone = phone;
                    second = DEFAULT_SECOND;
                    handler.sendEmptyMessage(-2);
                    FunctionUtil.getSmsRequestVerify(handler);
                } else {
                    show("请先输入手机号码");
                }
            }
            break;
            case R.id.register_agree_area_1: {
                // Toggle trace: tag false shows the selected image and flips the tag to true; the
                // next tap reverses both.
                if ((boolean) agreeIcon.getTag()){
                    agreeIcon.setImageResource(R.drawable.noselect);
                }else {
                    agreeIcon.setImageResource(R.drawable.select);
                }
                agreeIcon.setTag(!(boolean) agreeIcon.getTag());

            }break;
            case R.id.register_register_btn: {
                // Checks run in order and only the first gap is reported. For example, an empty
                // code together with an empty password shows only the code message.
                if(TextUtils.isEmpty(phone)){
                    show("请输入手机号码");
                }else if (TextUtils.isEmpty(verify)){
                    show("请输入验证码");
                }else if(TextUtils.isEmpty(psw)){
                    show("请输入密码");
                }else if(!(boolean) agreeIcon.getTag()){
                    show("请同意爽快服务协议");
                }else {
                    // Removing the key listeners blocks typing during the request, so reg reads
                    // the values just checked. release undoes this.
                    phoneNumber.setKeyListener(null);
                    verification.setKeyListener(null);
                    password.setKeyListener(null);
                    reg();
                }
            }break;
        }
    }

    /**
     * Restores the listeners saved in frameworkInit. It is only reached through the handler post
     * in fail.
     */
    private void release(){
        phoneNumber.setKeyListener(phoneL);
        verification.setKeyListener(verL);
        password.setKeyListener(pswL);
    }

    private void reg(){
        // Rereads the fields, which are locked and therefore match what onClick validated.
        final String phone = phoneNumber.getText().toString();
        String verifyCode = verification.getText().toString();
        final String psw = password.getText().toString();
        SKApiManager.signUp(phone, psw, verifyCode, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A body that is not JSON fails to parse, and a missing status makes getShort return
                // null, so unboxing it throws. The catch below turns either into fail().
                try {
                    JSONObject jobj = JSON.parseObject(response.body().string());
                    // Status 0 is success and any other value fails. A missing status unboxes null
                    // and lands in the catch.
                    if(jobj.getShort("status") == 0){
                        Log.i("chan",jobj.getString("status"));
                        // Reuses the launching Intent to carry the phone and password back; -1 is
                        // RESULT_OK. The fields stay locked because the activity exits.
                        Intent in = getIntent();
                        BelrovikSKApplication.phone = phone;
                        in.putExtra("phoneNum",phone);
                        in.putExtra("password",psw);
                        RegisterActivity.this.setResult(-1,in);
                        exit();
                    }else{
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }
        });

    }

    private void fail(){
        // release changes views, so it is posted to the handler's thread instead of running on the
        // callback's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
        showAlertDialogOnMain("注册失败");
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // The back key returns result code 0, RESULT_CANCELED, and consumes the event by
            // returning true.
            case KeyEvent.KEYCODE_BACK: { // 返回键
                setResult(0);
                exit();
                result = true;
                break;
            }
            default:
                // Other keys get the default handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
