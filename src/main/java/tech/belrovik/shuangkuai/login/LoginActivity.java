/*
 * Signs a user in with phone and password and hands off to HomeActivity. On creation it restores
 * the saved phone and password and, if the isLogin flag was saved, signs in at once. login()
 * disables the login button and calls SKApiManager.signIn. Its OkHttp callback stores the returned
 * User app-wide and posts -6 on status 0, or posts -15 with an alert otherwise; the handler turns
 * these into a saved session plus HomeActivity, or into a re-enabled button. The register and
 * forget-password screens are opened for a result, and a RESULT_OK carrying phone and password
 * refills the form and signs in again.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
    @Bind(R.id.login_phoneNumber_edit)
    EditText phoneNumber;
    @Bind(R.id.login_password_edit)
    EditText password;
    @Bind(R.id.login_login_btn)
    Button loginBtn;
    @Bind(R.id.login_register_btn)
    Button registerBtn;
    @Bind(R.id.login_forgetPW_btn)
    Button forgetPWBtn;

    /**
     * Every message, known or not, returns true; -15 and -6 are posted by the signIn callback and
     * fail().
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -15: // 登录失败，恢复登录按钮
                    // The button stays disabled from login() until this message, so a failed
                    // attempt can be retried; on success it is never re-enabled because the screen
                    // exits.
                    loginBtn.setClickable(true);
                    break;

                case -6:

                    // Credentials are saved only after a successful sign-in. init reads phone,
                    // password and isLogin back through FunctionUtil on the next start, so isLogin
                    // true means the next launch signs in without a tap.
                    FunctionUtil.edit(LoginActivity.this, "phone", phoneNumber.getText().toString());
                    FunctionUtil.edit(LoginActivity.this, "password", password.getText().toString());
                    FunctionUtil.edit(LoginActivity.this, "isLogin", true);

                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    sA(intent);
                    exit();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        flameworkInit();

        // login() sends BelrovikSKApplication.phone, not the field text, so the saved phone is put
        // there before an automatic sign-in.
        BelrovikSKApplication.phone = FunctionUtil.getString(this, "phone");
        phoneNumber.setText(BelrovikSKApplication.phone);
        password.setText(FunctionUtil.getString(this, "password"));
        if (FunctionUtil.getBoolean(this, "isLogin")) {
            login();
        }
    }

    private void flameworkInit() {
        ImageView i = (ImageView) V(R.id.login_icon_shuangkuai);
        rlp = (RelativeLayout.LayoutParams) i.getLayoutParams();
        rlp.width = (int) (scale
                * 200);
        rlp.height = (int) (scale
                * 200);
        rlp.topMargin = (int) (scale
                * 120);
        i.setLayoutParams(rlp);

        i = (ImageView) V(R.id.login_label_title);
        rlp = (RelativeLayout.LayoutParams) i.getLayoutParams();
        rlp.width = (int) (scale
                * 415);
        rlp.height = (int) (scale
                * 37);
        rlp.topMargin = (int) (scale
                * 50);
        i.setLayoutParams(rlp);

        for (EditText e : new EditText[]{phoneNumber, password}) {
            rlp = (RelativeLayout.LayoutParams) e.getLayoutParams();
            rlp.width = (int) (scale
                    * 532);
            rlp.height = (int) (scale
                    * 60);
            if (R.id.login_phoneNumber_edit == e.getId()) {
                rlp.topMargin = (int) (scale
                        * 90);
            } else {
                rlp.topMargin = (int) (scale
                        * 56);
            }
            e.setLayoutParams(rlp);
            TextUtil.setTextSize(e, scale * 24);

        }

        rlp = (RelativeLayout.LayoutParams) loginBtn.getLayoutParams();
        rlp.width = (int) (scale
                * 540);
        rlp.height = (int) (scale
                * 80);
        rlp.topMargin = (int) (scale
                * 88);
        loginBtn.setLayoutParams(rlp);
        TextUtil.setTextSize(loginBtn, scale * 30);
        loginBtn.setText(Html.fromHtml(TextUtil.changeText(loginBtn.getText().toString())));
        loginBtn.setOnClickListener(this);

        for (Button bu : new Button[]{registerBtn, forgetPWBtn}) {
            rlp = (RelativeLayout.LayoutParams) bu.getLayoutParams();
            rlp.bottomMargin = (int) (scale
                    * 65);
            bu.setLayoutParams(rlp);
            TextUtil.setTextSize(bu, scale * 24);
            bu.setPadding((int) (scale * 30), 0, (int) (scale * 30), 0);
            bu.setText(Html.fromHtml(TextUtil.changeText(bu.getText().toString())));
            bu.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.login_login_btn: // 登录按钮
                // The phone is sent as typed; login() trims only the password.
                String phone = phoneNumber.getText().toString();
                String psw = password.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    show("请输入手机号码。");
                    break;
                }
                if (TextUtils.isEmpty(psw)) {
                    show("请输入密码。");
                    break;
                }
                // login() reads the phone from the app-wide field, so it has to be set first.
                BelrovikSKApplication.phone = phone;

                login();
                break;
            case R.id.login_register_btn:   // 注册
            // Both buttons share this branch and differ only in the target activity.
            case R.id.login_forgetPW_btn:   // 忘记密码按钮
                Intent intent;
                if (R.id.login_register_btn == v.getId()) {

                    // 跳转到注册界面
                    intent = new Intent(this, RegisterActivity.class);
                } else {

                    // 跳转忘记密码界面
                    intent = new Intent(this, ForgetPasswordActivity.class);
                }
                // Stores the typed number app-wide, where ForgetPasswordActivity reads it to
                // prefill its phone field.
                BelrovikSKApplication.phone = phoneNumber.getText().toString();
                // Request code 0 is used for both screens; onActivityResult tests only resultCode,
                // so a RESULT_OK from either screen is handled alike.
                sAR(intent, 0);
                break;
        }
    }

    /*
     * 登录
	 */
    private void login() {

        // Disabled before the request so that repeated taps can't start a second sign-in while one
        // is pending.
        loginBtn.setClickable(false);

        SKApiManager.signIn(BelrovikSKApplication.phone, password.getText().toString().trim(), new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {

                try {
                    // A body that can't be read or parsed, or that lacks status, throws into the
                    // catch and ends in fail().
                    JSONObject j = JSON.parseObject(response.body().string());
                    System.out.println("signIn:" + j.toJSONString());
                    if (j.getShort("status") == 0) {

                        // The user arrives as a nested value and is parsed into User before -6 is
                        // posted, so the saved session and onResume can see it.
                        BelrovikSKApplication.user = JSON.parseObject(j.getString("user"), User.class);
                        handler.sendEmptyMessage(-6);
                    } else if (j.getShort("status") == -2) {

                        // Status -2 gets its own wrong-credentials alert; any other non-zero
                        // status falls to fail() and its generic login-failed alert.
                        handler.sendEmptyMessage(-15);
                        showAlertDialogOnMain("手机号或密码错误。");
                    } else {

                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                fail();
            }
        });
    }

    /**
     * Shared by every failure path: posts -15 so the button is re-enabled on the main thread, then
     * shows the generic alert.
     */
    private void fail() {
        handler.sendEmptyMessage(-15);
        showAlertDialogOnMain("登录失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves the form as it was.
        switch (resultCode) {

            case RESULT_OK: //注册或重置密码成功返回
                phoneNumber.setText(data.getStringExtra("phoneNum"));
                password.setText(data.getStringExtra("password"));
                BelrovikSKApplication.phone = data.getStringExtra("phoneNum");
                // The fields and the app-wide phone are updated first; sign-in runs only when both
                // extras are non-empty, so an empty phoneNum just refills the form.
                if (TextUtils.isEmpty(data.getStringExtra("phoneNum")) || TextUtils.isEmpty(data.getStringExtra("password"))) {
                    break;
                }
                login();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: // 捕获返回键

                // Back is consumed and passed to exitBy2Click instead of the default handling.
                exitBy2Click();
                result = true;
                break;
            default:

                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only once a User with an rtcKey exists; the client for that key is opened and, if
        // opening succeeds, closed again at once with an empty callback.
        if (BelrovikSKApplication.user != null && BelrovikSKApplication.user.getRtcKey() != null) {
            AVIMClient client = AVIMClient.getInstance(BelrovikSKApplication.user.getRtcKey());
            // 启动该客户端
            client.open(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e == null) {
                        avimClient.close(new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient avimClient, AVIMException e) {

                            }
                        });
                    }
                }
            });
        }
    }
}
