/*
 * Lets the user change their login password. init shows the account stored under "phone", and a
 * submit click runs a fixed chain of input checks before submit sends the old and new passwords
 * through SKApiManager.changePassword. The response body is read as JSON and its "status" decides
 * the outcome. A status of 0 saves the new password under "password" and leaves with
 * exitForResult; another number reports a wrong old password; an unreadable reply or an IO failure
 * shows a retry message. Cancelling by the header button or the back key sets RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.setting;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class PasswordModifyActivity extends BaseActivity {

    @Bind(R.id.user_id)
    TextView user_id;
    @Bind(R.id.tips)
    TextView tips;
    @Bind(R.id.old_password)
    EditText old_password;
    @Bind(R.id.new_password)
    EditText new_password;
    @Bind(R.id.confirm_password)
    EditText confirm_password;
    @Bind(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);
        init();
    }

    private void init() {
        frameworkInit();
        user_id.setText("当前账号：" + FunctionUtil.getString(this, "phone"));
    }

    private void frameworkInit() {
        addHeader();
        // The label and the three inputs share one style: with scale 1 they get text size 30, side
        // padding 20, and top and bottom padding 30.
        int[] tvs = new int[]{R.id.user_id, R.id.old_password, R.id.new_password, R.id.confirm_password};
        for (int id : tvs) {
            View view = v(id);
            TextUtil.setTextSize(view, 30 * scale);
            view.setPadding((int) (20 * scale), (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
        }

        TextUtil.setTextSize(tips, 20 * scale);
        tips.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));

        TextUtil.setTextSize(submit, 30 * scale);
        // The cast needs the submit button's parent to be a LinearLayout; its size is 540 by 80
        // times scale, so 810 by 120 at scale 1.5.
        llp = (LinearLayout.LayoutParams) submit.getLayoutParams();
        llp.width = (int) (540 * scale);
        llp.height = (int) (80 * scale);
        llp.topMargin = (int) (30 * scale);
        llp.bottomMargin = (int) (50 * scale);
        submit.setLayoutParams(llp);

        // The button's current text is passed through TextUtil.changeText, and the result is
        // parsed as HTML before being shown again.
        submit.setText(Html.fromHtml(TextUtil.changeText(submit.getText().toString())));
        submit.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_password_modify);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // The checks run in a fixed order and stop at the first failure: old empty, new
                // empty, new shorter than 6, new equal to old, then confirm empty or different.
                // For example, old "abc123" and new "abc12" stop at the length check before
                // equality is tested. When new equals old, the message is the tips view's own
                // text.
                if (TextUtils.isEmpty(old_password.getText())) {
                    showAlertDialogOnMain("请输入旧密码");
                } else {
                    if (TextUtils.isEmpty(new_password.getText())) {
                        showAlertDialogOnMain("请输入请密码密码");
                    } else {
                        if (new_password.getText().length() < 6) {
                            showAlertDialogOnMain("密码不能少于6位");
                        } else {
                            if (new_password.getText().toString().equals(old_password.getText().toString())) {
                                showAlertDialogOnMain(tips.getText().toString());
                            } else {
                                if (TextUtils.isEmpty(confirm_password.getText()) || !confirm_password.getText().toString().equals(new_password.getText().toString())) {
                                    showAlertDialogOnMain("确认密码与新密码必须要一致");
                                } else {
                                    submit();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Both strings are read before the request, so the callback saves the exact value that was
        // sent even if the fields change meanwhile.
        final String oldPassword = old_password.getText().toString();
        final String newPassword = new_password.getText().toString();
        SKApiManager.changePassword(oldPassword, newPassword, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("修改失败，请稍后再试。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String temp = response.body().string();
                Short status;
                // Any RuntimeException from parsing the body or reading "status" becomes a null
                // status, which is handled like a network failure; a missing "status" key also
                // ends up null.
                try {
                    JSONObject jsonResponse = JSON.parseObject(temp);
                    status = jsonResponse.getShort("status");
                } catch (RuntimeException e) {
                    status = null;
                }
                if (status == null) {
                    showAlertDialogOnMain("修改失败，请稍后再试。");
                } else if (status == 0) {
                    FunctionUtil.edit(PasswordModifyActivity.this, "password", newPassword);
                    showToastOnMain("密码修改成功");
                    exitForResult();
                } else {
                    showAlertDialogOnMain("旧密码错误。");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in AccountSecurityActivity, the back key sets RESULT_CANCELED and exits, and is then
        // still passed to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
