/*
 * Form screen where the user enters a phone owner's name and an ID card number. onCreate installs
 * the layout, adds a header with a back button, and sizes text, padding and the commit button from
 * the inherited scale factor. All clicks are routed through onClick. The header button and the
 * Back key both cancel the screen, upload_now opens UploadCredentialsActivity, and commit checks
 * both fields and the ID number before calling commit().
 */
package tech.belrovik.shuangkuai.chinatelecom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.text.ParseException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class NetworkRegistrationActivity extends BaseActivity {
    /**
     * These five fields are filled by NetworkRegistrationActivity$$ViewBinder and must be set
     * before infoLayoutInit dereferences them.
     */
    @Bind(R.id.phone_owner_name) EditText phone_owner_name;
    @Bind(R.id.id_card) EditText id_card;
    @Bind(R.id.upload_now) View upload_now;
    @Bind(R.id.commit) View commit;
    @Bind(R.id.description) TextView description;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_registration);
        init();
    }
    private void init(){
        frameworkInit();
    }
    private void frameworkInit(){
        addHeader();
        infoLayoutInit();
    }
    /**
     * Every size is derived from scale. With scale 1, padding is 20, text sizes are 30 (26 for
     * description), and the commit button is 540 by 80 with margins of 40 above and below.
     */
    private void infoLayoutInit() {
        int padding = (int) (20 * scale);
        // For each label, the loop also pads the label's parent, so each label must sit inside a
        // container view.
        int tvs[] = {R.id.phone_owner_name_text, R.id.id_card_text, R.id.credentials_photo_text};
        for(int id : tvs){
            View v = v(id);
            TextUtil.setTextSize(v, 30 * scale);
            v.setPadding(0, 0, padding, 0);
            ((View)v.getParent()).setPadding(padding, (int) (30 * scale), padding, 0);
        }
        phone_owner_name.setPadding(padding / 2, padding, padding / 2, padding);
        TextUtil.setTextSize(phone_owner_name, 30 * scale);
        id_card.setPadding(padding / 2, padding, padding / 2, padding);
        TextUtil.setTextSize(id_card, 30 * scale);
        upload_now.setPadding(padding * 2, padding, padding * 2, padding);
        TextUtil.setTextSize(upload_now, 30 * scale);
        // The activity itself is the listener, so this click lands in onClick under the upload_now
        // case.
        upload_now.setOnClickListener(this);
        // The cast requires commit's parent to be a LinearLayout, or a ClassCastException is
        // thrown. llp is an inherited field that is reused here.
        llp = (LinearLayout.LayoutParams) commit.getLayoutParams();
        llp.width = (int) (540 * scale);
        llp.height = (int) (80 * scale);
        llp.topMargin = padding * 2;
        llp.bottomMargin = padding * 2;
        commit.setLayoutParams(llp);
        TextUtil.setTextSize(commit, 30 * scale);
        commit.setOnClickListener(this);
        description.setPadding(padding, 0, padding, padding);
        TextUtil.setTextSize(description, 26 * scale);
    }

    /**
     * The header must be added to mainView before the lookups below, because those ids belong to
     * views inside the header.
     */
    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.network_registration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.upload_now:
                // Starts UploadCredentialsActivity with code 0. That screen always finishes with
                // RESULT_CANCELED.
                sAR(new Intent(this, UploadCredentialsActivity.class), 0);
                break;
            case R.id.commit:
                // Trimming makes whitespace-only input count as empty.
                String phone_owner_name_string = phone_owner_name.getText().toString().trim();
                String id_card_string = id_card.getText().toString().trim();
                // The name is checked before the ID, and each break leaves the switch, so at most
                // one alert shows per click.
                if(TextUtils.isEmpty(phone_owner_name_string)){
                    showAlertDialogOnMain("请输入机主姓名。");
                    break;
                }
                if(TextUtils.isEmpty(id_card_string)){
                    showAlertDialogOnMain("请输入身份证号码。");
                    break;
                }
                // The code treats an empty result as a pass and any other text as the message to
                // show. A ParseException leaves validateInfo null, which falls back to a generic
                // alert below.
                String validateInfo = null;
                try {
                    validateInfo = FunctionUtil.IDCardValidate(id_card_string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(validateInfo != null && validateInfo.equals("")){
                    commit();
                } else {
                    if(validateInfo == null) validateInfo = "身份证号码有误";
                    showAlertDialogOnMain(validateInfo);
                }
                break;
            default:

        }
    }

    /**
     * Reached only after the name is non-empty and the ID number has passed validation.
     */
    private void commit() {
    }

    /**
     * The Back key is consumed and cancels the screen. Every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            toBack();
            result = true;
        }
        return result;
    }
    /**
     * RESULT_CANCELED is set before exit, so the calling screen sees a cancel.
     */
    private void toBack(){
        setResult(RESULT_CANCELED);
        exit();
    }
}
