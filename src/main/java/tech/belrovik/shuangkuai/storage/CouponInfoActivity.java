/*
 * Shows a coupon detail screen with a header built at run time, a back button and a share button.
 * onCreate sets the layout, then init and frameworkInit lead to addHeader. addHeader must run
 * after setContentView because it finds mainView in that layout. Both the header's left button and
 * the hardware back key leave through toBack, which sets result code 0 and calls exit.
 */
package tech.belrovik.shuangkuai.storage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;

public class CouponInfoActivity extends BaseActivity{

//==============================================global variables declare start===================================================
    private String id;
//==============================================global variables declare end===================================================

//==============================================onCreate override start===================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        init();
    }
//==============================================onCreate override end===================================================

//==============================================init start===================================================

    private void init() {
        frameworkInit();
    }

//==============================================init end===================================================

//==============================================framework init start===================================================
    private void frameworkInit() {
        addHeader();
    }
//==============================================framework init end===================================================

//==============================================header start===================================================

    private void addHeader(){
        RelativeLayout mainView = (RelativeLayout) V(R.id.mainView);
        // The header comes from CreateElementUtil and is added to mainView. The lookups below run
        // after addView, so they can find views that the created header adds.
        mainView.addView(CreateElementUtil.createHeader(this,2));
        // Colors are ARGB ints: 0xFFC40D26 is an opaque red for the header and 0xFFFFFFFF is
        // opaque white for the title.
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title= (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.coupon_info_title);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // This activity is the click listener for both header buttons, and onClick switches on the
        // view id.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.share_like_bar_share_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

//==============================================header end===================================================


//==============================================click function declare start===================================================

    @Override
    public void onClick(View v) {
        // Only the left button's id has a case here, and it leaves through toBack.
        switch (v.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
        }
    }

//==============================================click function declare end===================================================

//==============================================backup function declare start===================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs toBack, and the event is then still passed to the base class.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }


//==============================================backup function declare end===================================================

    private void toBack() {
        // Result code 0 equals Activity.RESULT_CANCELED.
        this.setResult(0);
        exit();
    }
}
