/*
 * Edits one profile text value, chosen by the mode extra, and saves it to the server. init reads
 * the mode, addHeader builds the header and keeps its title, then setEidtText sets the input type,
 * title and hint for that mode. Save checks the text, submit maps the mode to one server field and
 * calls editProfile, and a good reply posts -10, whose handler returns the mode and trimmed text
 * with RESULT_OK. Back from the header or the key ends with RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import java.util.HashMap;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.AlertDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 普通界面修改帮助类
 */
public class InformationModifyActivity extends BaseActivity {

    /**
     * 昵称、名称
     */
    public static final int MODE_NAME = 0;

    /**
     * 电话号码
     */
    public static final int MODE_TELEPHONE = 1;

    /**
     * 地址
     */
    public static final int MODE_ADDRESS = 2;

    /**
     * 介绍
     */
    public static final int MODE_INTRODUCTION = 3;
    /**
     * 企业名称
     */
    public static final int MODE_ENTERRPISE = 4;
    /**
     * 行业类别
     */
    public static final int MODE_INDUSTRY = 5;
    /**
     * TAG goes back to the caller under the key TAG with each saved result.
     */
    public static final String TAG = "ChangeNameActivity";
    @Bind(R.id.eidttext)
    EditText eidttext;
    /**
     * A missing extra gives 0, which is MODE_NAME, so the screen then edits the name.
     */
    private int mode;
    /**
     * Only the name, address and enterprise modes set this text; it is shown when save is pressed
     * with blank input.
     */
    private String warn;
    private TextView title;
    /**
     * Network callbacks post -10 here so the result intent and exit happen on the thread that
     * created the handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -10:
                    Intent intent = getIntent();
                    intent.putExtra("TAG", TAG);
                    intent.putExtra("mode", mode);
                    // The text is read from the field again here and trimmed the same way as in
                    // submit, so it matches the value that was sent.
                    intent.putExtra("text", eidttext.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    exit();
                    return true;
                default:
                    return false;
            }
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_modify);
        init();
    }

    private void init() {
        mode = getIntent().getIntExtra("mode", 0);
        frameworkInit();
    }

    private void frameworkInit() {
        // addHeader must run first, because setEidtText writes to title, which stays null until
        // addHeader sets it.
        addHeader();
        setEidtText();
    }

    private void setEidtText() {
        TextUtil.setTextSize(eidttext, 30 * scale);
        eidttext.setPadding(
                (int) (6.0f * scale), (int) (20f * scale),
                (int) (6.0f * scale), (int) (20f * scale));
        // MODE_INDUSTRY and any unknown mode fall to default, leaving the input type, title and
        // hint as they were.
        switch (mode) {
            case MODE_TELEPHONE:
                eidttext.setInputType(InputType.TYPE_CLASS_PHONE);
                title.setText(R.string.title_activity_change_telephone);
                eidttext.setHint(R.string.telephone_hint);
                break;
            case MODE_NAME:
                eidttext.setInputType(InputType.TYPE_CLASS_TEXT);
                title.setText(R.string.title_activity_change_name);
                eidttext.setHint(R.string.name_hint);
                warn = "名字不能为空或空格！";
                break;
            case MODE_ADDRESS:
                eidttext.setInputType(InputType.TYPE_CLASS_TEXT);
                title.setText(R.string.title_activity_change_address);
                eidttext.setHint(R.string.address_hint);
                warn = "地址不能为空或空格！";
                break;
            case MODE_INTRODUCTION:
                eidttext.setInputType(InputType.TYPE_CLASS_TEXT);
                title.setText(R.string.title_activity_change_introduction);
                eidttext.setHint(R.string.introduction_hint);
                break;
            case MODE_ENTERRPISE:
                eidttext.setInputType(InputType.TYPE_CLASS_TEXT);
                title.setText(R.string.title_activity_change_enterprise);
                eidttext.setHint(R.string.enterprise_hint);
                warn = "企业不能为空或空格！";
                break;
            default:
                break;
        }
    }

    private void submit() {
        // map stays null for modes with no server field, such as MODE_INDUSTRY, and then no
        // request is sent at all.
        Map<String, Object> map = null;
        // Leading and trailing spaces are dropped, so a value of only spaces goes out as an empty
        // string in the modes that allow blank input.
        String value = eidttext.getText().toString().trim();
        switch (mode) {
            case MODE_NAME:
                map = new HashMap<String, Object>();
                map.put("name", value);
                break;
            case MODE_ADDRESS:
                map = new HashMap<String, Object>();
                map.put("address", value);
                break;
            case MODE_INTRODUCTION:
                map = new HashMap<String, Object>();
                map.put("intro", value);
                break;
            case MODE_TELEPHONE:
                map = new HashMap<String, Object>();
                map.put("telephone", value);
                break;
            case MODE_ENTERRPISE:
                map = new HashMap<String, Object>();
                map.put("companyName", value);
                break;
            default:
                break;
        }
        if (map != null)
            SKApiManager.editProfile(map, new com.squareup.okhttp.Callback() {


                @Override
                public void onResponse(Response response) throws IOException {
                    // status stays null when parsing yields no object or no status field; a
                    // RuntimeException from parsing also leaves it null, and null counts as
                    // failure.
                    Short status = null;
                    try {
                        JSONObject json = JSON.parseObject(response.body().string());
                        if (json != null) {
                            status = json.getShort("status");
                        }
                    } catch (RuntimeException e) {
                        status = null;
                    }
                    // Only a status of exactly 0 counts as success; anything else, including null,
                    // shows the failure alert and keeps the screen open.
                    if (status != null && status == 0) {
                        handler.sendEmptyMessage(-10);
                    } else {
                        showAlertDialogOnMain("提交失败。");
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    showAlertDialogOnMain("提交失败。");
                }
            });
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(
                CreateElementUtil.createHeader(
                        this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.save);
        right.setOnClickListener(this);
        // The save button gets fresh wrap-content params with only CENTER_VERTICAL, replacing
        // whatever params the header gave it.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        // With scale at 1.5 the right padding is 30 pixels.
        right.setPadding(0, 0, (int) (20.0f * scale), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                // Telephone and introduction modes submit even when the field is empty. Other modes
                // need non-empty text once trimmed, as submit() sends it, otherwise they show warn.
                if (!TextUtils.isEmpty(eidttext.getText().toString().trim()) || MODE_TELEPHONE == mode
                        || MODE_INTRODUCTION == mode) {
                    submit();
                } else {
                    new AlertDialog(this, null, warn, null).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen with RESULT_CANCELED and then still reaches the superclass,
        // whose return value is passed back.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
