/*
 * Shows the signed-in user's profile summary and two menu rows, and opens the settings, personal
 * information, commission and bank card screens from them. onCreate either sends a signed-out user
 * to login or builds the header, the info block and the menu rows, scaling every size by scale.
 * onResume then fills the avatar, name and signature from BelrovikSKApplication.user, so the
 * values shown are refreshed each time the screen returns to the front. All clicks go through the
 * one onClick, which picks a target screen by view id.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.bankcard.BankCardActivity;
import tech.belrovik.shuangkuai.center.commission.CommissionSettlementActivity;
import tech.belrovik.shuangkuai.setting.SettingActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

/**
 * 个人中心
 */
public class CenterHomeActivity extends BaseActivity{

    @Bind(R.id.image) CircleImageView image;
    @Bind(R.id.to_icon) ImageView to_icon;
    @Bind(R.id.qrCode_icon) ImageView qrCode_icon;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.signature) TextView signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_home);
        // A user without a userid counts as signed out, as does a null user; neither case builds
        // the page.
        if(BelrovikSKApplication.user == null || BelrovikSKApplication.user.getUserid() == null){
            FunctionUtil.toLogin(this);
        }else {
            init();
        }
    }

    private void init(){
        frameworkInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The default image settings are written onto the builder held by BaseAdapter, so any
            // later build from that same builder carries them too.
            DisplayImageOptions.Builder builder = BaseAdapter.builder;
            builder.showImageOnFail(R.drawable.image_default);
            builder.showImageOnLoading(R.drawable.image_default);
            builder.showImageForEmptyUri(R.drawable.image_default);
            // Any exception in this block, such as a null user after the login redirect in
            // onCreate, routes to login and returns before the name and signature are touched.
            ImageLoader.getInstance().displayImage(
					BelrovikSKApplication.user.getPortrait(), image, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            FunctionUtil.toLogin(this);
            return;
        }
        name.setText(BelrovikSKApplication.user.getName());
        signature.setText(BelrovikSKApplication.user.getIntro());
    }

    private void frameworkInit(){
        addHeader();
        infoLayoutInit();
        setPageSelector();
    }

    private void setPageSelector(){
        // Sizes here are design values times scale; with scale at 1.5, the 20 becomes a left
        // padding of 30 pixels.
        v(R.id.page_selector).setPadding((int)(scale*20f), 0, 0, 0);
        // The three arrays are read by the same index, so the i-th text, icon and arrow form one
        // row and must keep the same order and length.
        int[] tvs = new int[]{
                R.id.commission_settlement,
                R.id.bank_card
        };
        int[] icons = new int[]{
                R.id.commission_settlement_icon,
                R.id.bank_card_icon
        };
        int[] to_icons = new int[]{
                R.id.commission_settlement_to_icon,
                R.id.bank_card_to_icon
        };
        // Each row's click listener is set on the text view's parent, so onClick sees the parent's
        // id, not the text's.
        for(int i=0;i<tvs.length;i++){
            View tv = v(tvs[i]);
            TextUtil.setTextSize(tv, 30f*scale);
            tv.setPadding((int)(20f*scale), (int)(30f*scale), 0, (int)(30f*scale));
            View icon = v(icons[i]);
            // The cast holds only while these icons sit directly in a RelativeLayout; any other
            // parent throws ClassCastException here.
            rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            rlp.width = (int) (50f * scale);
            rlp.height = (int) (50f * scale);
            icon.setLayoutParams(rlp);
            View to_icon = v(to_icons[i]);
            rlp = (RelativeLayout.LayoutParams) to_icon.getLayoutParams();
            rlp.width = (int) (30f * scale);
            rlp.height = (int) (30f * scale);
            rlp.rightMargin = (int)(20f*scale);
            to_icon.setLayoutParams(rlp);
            ((View)tv.getParent()).setOnClickListener(this);
        }
    }

    private void infoLayoutInit(){
        V(R.id.info_layout).setOnClickListener(this);
        // image gets 100 by 100 times scale with 20 on each side; with scale at 1.5 that is 150
        // pixels square with 30 pixel margins.
        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.width = (int) (100f * scale);
        rlp.height = (int) (100f * scale);
        rlp.setMargins((int)(20f*scale), 0, (int)(20f*scale), 0);
        image.setLayoutParams(rlp);
        // This placeholder shows until onResume, which runs after onCreate, loads the portrait
        // over it.
        image.setImageResource(R.drawable.qiye01);
        rlp = (RelativeLayout.LayoutParams) to_icon.getLayoutParams();
        rlp.width = (int) (30f * scale);
        rlp.height = (int) (30f * scale);
        rlp.setMargins((int)(20f*scale), 0, (int)(20f*scale), 0);
        to_icon.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) qrCode_icon.getLayoutParams();
        rlp.width = (int) (50f * scale);
        rlp.height = (int) (50f * scale);
        qrCode_icon.setLayoutParams(rlp);
        TextUtil.setTextSize(name, 32*scale);
        name.setPadding(0, (int)(30f*scale), 0, (int)(20f*scale));
        TextUtil.setTextSize(signature,24*scale);
        signature.setPadding(0, 0, 0, (int)(30f*scale));
    }

    private void addHeader(){
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this,
                2));
        // The header's ids are looked up only after addView has put it inside mainView.
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_center_home);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.setting_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // intent stays null for the back button and for unknown ids, and only a non-null intent is
        // handed to sAR.
        Intent intent = null;
        switch(view.getId()){
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, SettingActivity.class);
                break;
            case R.id.HEADER_LEFT_BTN_ID:
                // Back from the header ends the screen with RESULT_CANCELED, the same as the
                // hardware back key below.
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.info_layout:
                intent = new Intent(this, PersonalInformationActivity.class);//跳转个人信息修改
                // The personal information screen receives the current userid under the key id;
                // this reads user directly, so it relies on onCreate having found one.
                intent.putExtra("id", BelrovikSKApplication.user.getUserid());
                break;
            case R.id.commission_settlement_layout://佣金结算
                intent=new Intent(this,CommissionSettlementActivity.class);
                break;
            case R.id.bank_card_layout://银行卡
                intent=new Intent(this,BankCardActivity.class);
                break;

            default:
                break;
        }
        if(intent != null)
            sAR(intent, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the cancel result and exit, the key still goes on to the superclass, whose return
        // value is passed back.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
