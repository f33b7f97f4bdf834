/*
 * Collects the card holder's name, card number and ID number so a bank card can be bound. Once the
 * card field holds at least 16 characters, a bank-name lookup is scheduled through handler message
 * -2 and debounced by 800 ms. The next button checks the fields in order and opens
 * BindBankCardSecondStepActivity. The server call only happens when that screen returns RESULT_OK:
 * bind() sends the trimmed fields, and success posts -1, which returns RESULT_OK so
 * BankCardActivity reloads its list.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.text.ParseException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.BankCardUtil;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class BindBankCardActivity extends BaseActivity {

    @Bind(R.id.name) EditText name;
    @Bind(R.id.card) EditText card;
    @Bind(R.id.id_card) EditText id_card;
    @Bind(R.id.bank) TextView bank;
    @Bind(R.id.next) Button next;

    /**
     * Message -1 finishes with success, -2 runs the delayed bank-name lookup on the main thread,
     * and 0 shows the failure alert.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    setResult(RESULT_OK);
                    exit();
                    break;
                case -2:
                    getBankName();
                    break;
                case 0:
                    showAlertDialogOnMain("绑定失败。");
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    //padding
    private int p = (int) (20 * BindBankCardActivity.scale);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        frameworkInit();
    }

    /**
     * 整体结构
     */
    private void frameworkInit() {
        addHeader();
        setInfoLayout();
    }

    /**
     * 获取银行名
     */
    private void getBankName() {
        // The text is read when the delayed message fires, so the lookup sees the latest input
        // rather than the text at the keystroke that scheduled it.
        String str = card.getText().toString();
        // When the check fails, an alert is shown and bank keeps its previous text.
        if (BankCardUtil.checkBankCard(str)) {
            String bankName = BankCardUtil.getBankName(str);
            bank.setText(bankName);
        } else {
            showAlertDialogOnMain("银行卡格式错误。");
        }
    }

    /**
     * 内容布局设置
     */
    private void setInfoLayout() {
        v(R.id.layout).setPadding(p, 0, 0, 0);
        // Every id listed here must be a TextView, or a subclass such as EditText, for the cast
        // below to succeed.
        final int[] tvs = {R.id.name_text, R.id.name, R.id.bank_text, R.id.bank, R.id.card_text, R.id.card, R.id.id_card_text, R.id.id_card};
        for (int id : tvs) {
            TextView v = (TextView) v(id);
            TextUtil.setTextSize(v, 30 * scale);
            v.setPadding(0, (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
            // The current text of each view is rewritten through TextUtil.changeText and then
            // parsed by Html.fromHtml, so any markup it returns is rendered rather than shown
            // literally.
            v.setText(Html.fromHtml(TextUtil.changeText(v.getText().toString())));
        }
        TextUtil.setTextSize(next, 30 * scale);
        next.setText(Html.fromHtml(TextUtil.changeText(next.getText().toString())));
        // This cast requires next's parent to be a LinearLayout.
        llp = (LinearLayout.LayoutParams) next.getLayoutParams();
        llp.width = (int) (540 * scale);
        llp.height = (int) (80 * scale);
        llp.topMargin = (int) (30 * scale);
        next.setLayoutParams(llp);
        next.setOnClickListener(this);
        card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = card.getText().toString();
                // Each change at 16 or more characters cancels the pending -2 and schedules a new
                // one, so the lookup runs 800 ms after typing pauses. Shorter text schedules
                // nothing, but it also leaves an already pending lookup in place.
                if (str.length() >= 16) {
                    handler.removeMessages(-2);
                    handler.sendEmptyMessageDelayed(-2, 800);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 添加头部
     */
    private void addHeader() {
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(-3928794);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.title_activity_bind_bank_card);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.next:
                String nameStr = name.getText().toString();
                String cardStr = card.getText().toString();
                String idCardStr = id_card.getText().toString();
                // The fields are checked in order, and only the first empty one raises an alert.
                if (TextUtils.isEmpty(nameStr)) {
                    showAlertDialogOnMain("请输入持卡人姓名。");
                } else if (TextUtils.isEmpty(cardStr)) {
                    showAlertDialogOnMain("请输入银行卡卡号。");
                } else if (TextUtils.isEmpty(idCardStr)) {
                    showAlertDialogOnMain("请输入身份证号码。");
                } else {
                    String ver=null;
                    // Only the copy used for validation is uppercased; bind() later sends the
                    // field's own trimmed text.
                    idCardStr = idCardStr.toUpperCase();
                    try {
                        ver= FunctionUtil.IDCardValidate(idCardStr);
                    }
                    catch (ParseException e){
                        e.printStackTrace();
                    }
                    // An empty result counts as a pass. Any other string is shown as a toast, and
                    // a ParseException leaves ver null, which gets a default message below.
                    if(ver!=null&&ver.equals("")){
                        if (BankCardUtil.checkBankCard(cardStr)) {
                            Intent intent = new Intent(this, BindBankCardSecondStepActivity.class);
                            // Only the next step is opened here; the server call waits for that
                            // screen's RESULT_OK in onActivityResult.
                            sAR(intent, 0);
                        } else {
                            showAlertDialogOnMain("您输入的银行卡卡号格式有误。");
                        }
                    }
                    else {
                        ver=ver==null?"身份证号码有误":ver;
                        showToastOnMain(ver);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key sets RESULT_CANCELED, so BankCardActivity does not reload its list.
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK triggers bind(), whatever the request code.
        switch (resultCode) {
            case RESULT_OK:
                bind();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定银行卡
     */
    private void bind() {
        // The arguments are passed in the order card number, ID number, name, each trimmed at send
        // time.
        SKApiManager.bindBankCard(card.getText().toString().trim(), id_card.getText().toString().trim(), name.getText().toString().trim(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onFail();
            }

            @Override
            public void onResponse(Response rp) throws IOException {
                // Every error in this block goes to onFail. This includes a bad body, a null json,
                // and a missing status, whose null Short throws when unboxed for the == 0
                // comparison. For example, {"status":0} posts -1 and {"msg":"x"} fails.
                try {
                    JSONObject json = JSON.parseObject(rp.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        System.out.print(json.toJSONString());
                        handler.sendEmptyMessage(-1);
                    } else {
                        onFail();
                    }
                } catch (Exception e) {
                    onFail();
                }
            }
        });
    }

    /**
     * 通信错误
     */
    private void onFail(){
        // This runs on the OkHttp thread, shows one alert directly, and posts 0 so the handler
        // shows the binding-failure alert as well.
        showAlertDialogOnMain("数据加载失败");
        handler.sendEmptyMessage(0);
    }
}
