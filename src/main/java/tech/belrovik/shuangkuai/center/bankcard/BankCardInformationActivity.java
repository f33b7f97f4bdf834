/*
 * Shows one bank card passed in the "bankcard" extra and lets the user unbind it. init reads the
 * card first. Only when it is present does init build the header and layout, wire the unbind
 * button, and show the bank name and masked number. The unbind request answers on the OkHttp
 * thread and signals handler. Message -1 returns RESULT_OK with the card number under "id" and
 * exits. Message 0, sent through onFail, shows an alert.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import tech.belrovik.shuangkuai.api.model.BankCard;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.BankCardUtil;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.RoundRectDradable;
import tech.belrovik.tools.TextUtil;

public class BankCardInformationActivity extends BaseActivity {

    @Bind(R.id.image) ImageView image;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.card) TextView card;
    @Bind(R.id.unbind) Button unbind;
    @Bind(R.id.layout) View layout;

    /**
     * bankCard is set once in init. When it is null, the unbind listener is never installed, so
     * unBind cannot run without a card.
     */
    private BankCard bankCard;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // The launching intent is reused as the result data.
                    // BankCardActivity.onActivityResult matches its "id" against getBankCard() to
                    // remove the row.
                    Intent intent = getIntent();
                    intent.putExtra("id", bankCard.getBankCard());
                    setResult(RESULT_OK, intent);
                    exit();
                    break;
                case 0:
                    showAlertDialogOnMain("解绑失败。");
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
        setContentView(R.layout.activity_bank_card_information);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        bankCard= (BankCard) getIntent().getSerializableExtra("bankcard");
        // With no card, frameworkInit and setInformation are skipped, leaving the header and
        // buttons unwired and only the message shown.
        if(bankCard==null){
            show("无法查看该银行卡内容");
        }
        else {
            frameworkInit();
            setInformation();
        }
    }

    /**
     * 设置信息
     */
    private void setInformation() {
        name.setText(bankCard.getBankName());
        // Only the masked form is displayed; the raw number stays in bankCard for the unbind
        // request.
        card.setText(BankCardUtil.maskBankCard(bankCard.getBankCard()));
        RoundRectDradable drawable=new RoundRectDradable();
        drawable.setColor(-16738173);
        // The rounded background uses a corner radius of 8 * scale, for example 16 px at scale 2.
        drawable.setRadius(8 * scale);
        layout.setBackgroundDrawable(drawable);
    }

    /**
     * 整体结构
     */
    private void frameworkInit() {
        addHeader();
        setInfoLayout();
    }

    /**
     * 信息层布局设置
     */
    private void setInfoLayout() {
        layout.setPadding((int) (20 * scale), (int) (35 * scale), (int) (20 * scale), (int) (35 * scale));
        // This cast requires layout's parent to be a RelativeLayout; the same applies to unbind
        // below.
        rlp= (RelativeLayout.LayoutParams) layout.getLayoutParams();
        rlp.topMargin=(int)(20*scale);
        rlp.leftMargin=(int)(20*scale);
        rlp.rightMargin=(int)(20*scale);
        layout.setLayoutParams(rlp);
        // The new params make image a square of 45 * scale on each side, and any rules set for
        // image in XML are not carried over.
        image.setLayoutParams(new RelativeLayout.LayoutParams((int)(45*scale),(int)(45*scale)));
        TextUtil.setTextSize(name, 30 * scale);
        name.setPadding((int)(10*scale),0,0,0);
        TextUtil.setTextSize(card, 24 * scale);
        card.setPadding(0, (int) (24 * scale), 0, 0);
        rlp= (RelativeLayout.LayoutParams) unbind.getLayoutParams();
        rlp.width=(int)(540*scale);
        rlp.height=(int)(80*scale);
        rlp.bottomMargin=(int)(30*scale);
        unbind.setLayoutParams(rlp);
        TextUtil.setTextSize(unbind,30*scale);
        // The unbind click handler is installed here, so it only exists when a card was received.
        unbind.setOnClickListener(this);
    }

    /**
     * 添加头部
     */
    private void addHeader() {
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(-3928794);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.title_activity_bank_card_information);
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
            case R.id.unbind:
                unBind();
                break;
            default:
                break;
        }
    }

    /**
     * 解绑银行卡
     */
    private void unBind() {
        SKApiManager.unbindBankCard(bankCard.getBankCard(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onFail();
            }

            @Override
            public void onResponse(Response rp) throws IOException {
                JSONObject json;
                Short status;
                try {
                    json = JSON.parseObject(rp.body().string());
                    status = json == null ? null : json.getShort("status");
                } catch (RuntimeException e) {
                    json = null;
                    status = null;
                }
                // An empty or unparseable body fails here before status is checked.
                if (json == null) {
                    onFail();
                    return;
                }
                System.out.println(json.toJSONString());
                // For example, {"status":0} sends -1, while {"status":1} and {} (where status is
                // null) both go to onFail.
                if (status != null && status == 0) {
                    System.out.print(json.toJSONString());
                    handler.sendEmptyMessage(-1);
                } else {
                    onFail();
                }
            }
        });
    }

    /**
     * 通信错误
     */
    private void onFail(){
        // This runs on the OkHttp thread, shows one alert, and posts 0 so the handler shows a
        // second alert on the main thread.
        showAlertDialogOnMain("数据加载失败");
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key sets RESULT_CANCELED, so BankCardActivity leaves its list unchanged.
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
