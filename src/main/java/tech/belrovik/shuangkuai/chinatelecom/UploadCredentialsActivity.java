/*
 * Screen opened from NetworkRegistrationActivity's upload button. It installs its layout and a
 * header titled for the credentials photo. Both the header's back button and the Back key end it
 * with RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.chinatelecom;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;

public class UploadCredentialsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_credentials);
        init();
    }
    private void init(){
        frameworkInit();
    }
    private void frameworkInit(){
        addHeader();
    }
    /**
     * The header must be added to mainView first, because the id lookups after it find views
     * inside that header.
     */
    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.upload_credentials_photo);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            default:

        }
    }

    /**
     * Only the Back key is handled; it returns true after cancelling. Other keys return false.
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
    private void toBack(){
        setResult(RESULT_CANCELED);
        exit();
    }
}
