/*
 * Lists the user's bank cards and is the entry point for binding and unbinding them. On creation
 * it builds the header, attaches an adapter backed by the list field, and requests the cards from
 * SKApiManager. The OkHttp callback does not run on the UI thread, so it posts the result to
 * handler as message -1. That message replaces the list contents and then sends -6, which
 * refreshes the adapter. Row taps open the details screen, the header's right button opens the
 * binding screen, and onActivityResult either drops an unbound card locally or reloads the whole
 * list.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.BankCardAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.BankCard;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;

public class BankCardActivity extends BaseActivity {

    @Bind(R.id.listView) ListView listView;

    private BaseAdapter adapter;
    /**
     * The handler is built when the activity is constructed on the main thread, so its callback
     * runs there. Message -1 carries a List<BankCard> in obj, and -6 only redraws the list. Other
     * codes return false so Handler's normal dispatch still sees them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    List<BankCard> temp= (List<BankCard>) msg.obj;
                    // A null list keeps the old rows, but -6 is still sent so the view redraws.
                    if (temp != null) {
                        // The list is changed in place rather than replaced because the adapter
                        // holds this same instance from setListView.
                        list.removeAll(list);
                        list.addAll(temp);
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                case -6:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * This list is shared by the adapter, the row click listener and onActivityResult, and it is
     * only changed from main-thread code.
     */
    private List<BankCard> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        frameworkInit();
        setListView();
        // setListView runs before getData so the adapter exists before any -6 message can call
        // notifyDataSetChanged.
        getData();
    }

    private void getData() {
        SKApiManager.queryMyBankCard(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onFail();
            }

            @Override
            public void onResponse(Response rp) throws IOException {
                JSONObject json = null;
                // status is read as a Short, so a missing key yields null instead of throwing.
                Short status = null;
                try {
                    json = JSON.parseObject(rp.body().string());
                    status = json == null ? null : json.getShort("status");
                } catch (RuntimeException e) {
                    // A body that is not a JSON object is handled like a failed request.
                }
                // Both a parse failure and a missing status land here and take the failure path.
                if (status == null) {
                    onFail();
                    return;
                }
                // Only status 0 counts as success. For example, {"status":0,"result":[...]}
                // returns the array text through getString, which parseArray turns into BankCards,
                // while {"status":2} goes to onFail.
                if (status == 0) {
                    // This local list shadows the field. It is handed to the handler instead of
                    // being written here, because this code runs on the OkHttp thread.
                    List<BankCard> list = JSON.parseArray(json.getString("result"), BankCard.class);
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    msg.obj = list;
                    handler.sendMessage(msg);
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
        showAlertDialogOnMain("数据加载失败");
        // The failure path also sends -6, so the adapter redraws whatever rows the list currently
        // holds.
        handler.sendEmptyMessage(-6);
    }

    /**
     * ListView设置
     */
    private void setListView() {
        adapter=new BankCardAdapter(this,list);
        // Spacing scales with scale; for example, a scale of 1.5 gives 30 px of side padding and a
        // 30 px divider.
        listView.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
        listView.setDividerHeight((int) (20 * scale));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(BankCardActivity.this,BankCardInformationActivity.class);
                // position indexes list directly because the adapter wraps the same list.
                // BankCardInformationActivity.init reads the card back from the "bankcard" extra.
                intent.putExtra("bankcard",(Serializable) list.get(position));
                // Both this call and the bind button use request code 0, so onActivityResult tells
                // them apart by the "id" extra, not by the code.
                sAR(intent,0);
            }
        });
    }

    /**
     * 整体结构
     */
    private void frameworkInit() {
        addHeader();
    }

    /**
     * 添加头部
     */
    private void addHeader() {
        ((RelativeLayout)V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(-3928794);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.title_activity_bank_card);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.bind);
        right.setOnClickListener(this);
        // Fresh wrap-content params centred vertically replace whatever params the header gave the
        // right button.
        rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                // The result is set to RESULT_CANCELED before exit() so the caller receives a
                // cancel.
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                Intent intent = new Intent(BankCardActivity.this, BindBankCardActivity.class);
                sAR(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        // After the back key is handled here, the event is still passed on to super.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is inspected, and any result other than RESULT_OK is ignored.
        switch (resultCode) {
            case RESULT_OK:
                // After an unbind, the details screen returns the card number under "id". Only the
                // first matching row is removed; for example, with three cards where the second
                // matches, index 1 goes and break ends the loop.
                if (data != null && data.hasExtra("id")) {
                    String id = data.getStringExtra("id");
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getBankCard().equals(id)) {
                            show("解除绑定：" + list.get(i).getBankName() + "," + list.get(i).getBankCard());
                            list.remove(i);
                            handler.sendEmptyMessage(-6);
                            break;
                        }
                    }
                } else
                    getData();
                break;
            default:
                break;
        }
    }
}
