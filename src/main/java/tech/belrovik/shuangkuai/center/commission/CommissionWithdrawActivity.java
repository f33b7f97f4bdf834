/*
 * Lets the user pick a bound bank card, type an amount and confirm a commission withdrawal on a
 * six-slot on-screen keypad. On create it builds the header and scales the views, then asks the
 * server for the user's bank cards. The okhttp callback does not run on the main thread, so it
 * hands the parsed list to the handler, which copies it into bankCardsList and shows the first
 * card. Tapping the card line opens the bind screen when the list is empty, or a picker that
 * changes bankCard otherwise. A bind that returns RESULT_OK reloads the list. Next opens the
 * keypad dialog, and filling the sixth slot closes it and posts the withdrawal for the typed
 * amount to the selected card.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.BankCard;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.center.bankcard.BindBankCardActivity;
import tech.belrovik.tools.BankCardUtil;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 佣金提现
 */
public class CommissionWithdrawActivity extends BaseActivity {

    @Bind(R.id.savings_card_id)
    TextView savings_card_id;
    @Bind(R.id.savings_card_tips)
    TextView savings_card_tips;
    @Bind(R.id.sum_edit)
    EditText sum_edit;
    @Bind(R.id.next_btn)
    Button next_btn;

    /**
     * Six slots of the password dialog. A slot is empty while its tag is null. Once filled, its
     * tag holds the typed digit and its text only shows a dot.
     */
    private TextView site1;
    private TextView site2;
    private TextView site3;
    private TextView site4;
    private TextView site5;
    private TextView site6;

    /**
     * Keypad buttons of the password dialog; they are looked up again each time the dialog is
     * built.
     */
    private Button num1;
    private Button num2;
    private Button num3;
    private Button num4;
    private Button num5;
    private Button num6;
    private Button num7;
    private Button num8;
    private Button num9;
    private Button num0;
    private Button backSpace;
    private Button empty;
    private Button toBackBtn;

    /**
     * Rebuilt on every tap of Next; setNum uses it to close the keypad once the last slot is
     * filled.
     */
    private AlertDialog dialog;
    /**
     * Created on the first picker show and reused after that.
     */
    private OptionsPickerView opv;

    /**
     * Cards returned by the server, in server order. Index 0 is the default card, and picker
     * indexes map straight into this list.
     */
    private List<BankCard> bankCardsList = new ArrayList<>();

    // 银行卡
    private String bankCard;

    /**
     * Runs on the main thread and receives results posted from the okhttp callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // -1 carries a fetched card list. A null list keeps the old cards; otherwise the
                // list is replaced wholesale, so repeated loads do not pile up duplicates. The
                // card line is then refreshed. There is no break, so this case falls into -6 and
                // returns true.
                case -1:
                    List<BankCard> temp = (List<BankCard>) msg.obj;
                    if (temp != null) {
                        bankCardsList.removeAll(bankCardsList);
                        bankCardsList.addAll(temp);
                    }
                    setBankCard();
                // -6 is the failure signal from onFail; it is consumed with no UI change because
                // the alert has already been shown.
                case -6:
                    return true;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_withdraw);
        init();
    }

    private void init() {
        frameworkInit();
        getBankCard();
    }

    /**
     * With no cards the line turns into a bind prompt and bankCard keeps its previous value.
     * Otherwise the first card becomes the selected card and is shown masked.
     */
    private void setBankCard() {
        if (bankCardsList.size() < 1) {
            savings_card_id.setText("请点击绑定银行卡");
        } else {
            bankCard = bankCardsList.get(0).getBankCard();
            savings_card_id.setText(BankCardUtil.maskBankCard(bankCard));
        }
    }

    /**
     * Called on create and again after a bind returns RESULT_OK. Success needs status 0; the
     * result array is then parsed into BankCard objects and posted as message -1 instead of
     * touching views here, because this callback runs off the main thread.
     */
    private void getBankCard() {
        SKApiManager
                .queryMyBankCard(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        onFail();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            if (json.getShort("status") == 0) {
                                List<BankCard> list = JSON.parseArray(json.getString("result"), BankCard.class);

                                Message msg = handler.obtainMessage();
                                msg.what = -1;
                                msg.obj = list;
                                handler.sendMessage(msg);
                            } else {
                                onFail();
                            }
                        } catch (Exception e) {
                            // Any exception while reading or parsing the body, such as a body that
                            // is not JSON, is reported the same way as a network failure.
                            onFail();
                        }
                    }
                });
    }

    /**
     * Can be called from the okhttp thread: the alert goes through the main-thread helper, and the
     * handler gets -6.
     */
    private void onFail() {
        showAlertDialogOnMain("数据加载失败");
        handler.sendEmptyMessage(-6);
    }

    /**
     * Sizes are design values times scale, so a 100-unit label width becomes 150 px when scale is
     * 1.5. Both caption labels get the same width and left margin.
     */
    private void frameworkInit() {
        addHeader();
        // 文字
        int[] ids = new int[]{R.id.savings_card_text, R.id.sum_text};
        for (int i : ids) {
            TextView tv = (TextView) v(i);
            TextUtil.setTextSize(tv, scale * 30);
            rlp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            rlp.width = (int) (scale * 100);
            rlp.leftMargin = (int) (scale * 20);
            tv.setLayoutParams(rlp);
        }
        // savings_card_id
        TextUtil.setTextSize(savings_card_id, scale * 28);
        savings_card_id.setPadding(0, (int) (scale * 20), 0, (int) (scale * 10));
        // savings_card_tips
        TextUtil.setTextSize(savings_card_tips, scale * 28);
        savings_card_tips.setPadding(0, 0, 0, (int) (scale * 20));
        // sum_edit
        TextUtil.setTextSize(sum_edit, scale * 28);
        sum_edit.setPadding(0, (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
        // next_btn
        TextUtil.setTextSize(next_btn, scale * 30);
        llp = (LinearLayout.LayoutParams) next_btn.getLayoutParams();
        llp.width = (int) (scale * 540);
        llp.height = (int) (scale * 80);
        llp.topMargin = (int) (scale * 50);
        next_btn.setLayoutParams(llp);
        // 监听
        savings_card_id.setOnClickListener(this);
        next_btn.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(-3928794);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setTextColor(Color.WHITE);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_commission_withdraw);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.withdraw_record);
        right.setOnClickListener(this);
        // The right button is re-laid out at wrap-content size (-2), centered vertically, and
        // padded on the right by 20 scaled units.
        rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (scale * 20), 0);
    }

    /**
     * Builds a new dialog on each call and rebinds the slot and button fields to it, so digits
     * from an earlier attempt are not carried over. show() comes before setContentView on its
     * window, so the custom layout replaces the dialog's content. The width fills the screen (-1)
     * and the height wraps (-2).
     */
    private void showPasswordInputLayout() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_password_input_dialog);
        window.setLayout(-1, -2);
        window.setWindowAnimations(R.style.AnimBottom);
        // site
        site1 = (TextView) window.findViewById(R.id.site1);
        site2 = (TextView) window.findViewById(R.id.site2);
        site3 = (TextView) window.findViewById(R.id.site3);
        site4 = (TextView) window.findViewById(R.id.site4);
        site5 = (TextView) window.findViewById(R.id.site5);
        site6 = (TextView) window.findViewById(R.id.site6);
        TextView tvs[] = {site1, site2, site3, site4, site5, site6};
        for (TextView item : tvs) {
            item.setLayoutParams(new LinearLayout.LayoutParams((int) (scale * 80), (int) (scale * 80)));
            TextUtil.setTextSize(item, scale * 30);
        }
        TextUtil.setTextSize(window.findViewById(R.id.dialog_title), scale * 35);
        // toBackBtn
        toBackBtn = (Button) window.findViewById(R.id.toBack_btn);
        rlp = (RelativeLayout.LayoutParams) toBackBtn.getLayoutParams();
        rlp.width = (int) (scale * 45);
        rlp.height = (int) (scale * 45);
        rlp.setMargins((int) (scale * 20), (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
        // Closing the dialog this way discards the digits typed so far and sends nothing.
        toBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // button
        num1 = (Button) window.findViewById(R.id.num1);
        num2 = (Button) window.findViewById(R.id.num2);
        num3 = (Button) window.findViewById(R.id.num3);
        num4 = (Button) window.findViewById(R.id.num4);
        num5 = (Button) window.findViewById(R.id.num5);
        num6 = (Button) window.findViewById(R.id.num6);
        num7 = (Button) window.findViewById(R.id.num7);
        num8 = (Button) window.findViewById(R.id.num8);
        num9 = (Button) window.findViewById(R.id.num9);
        num0 = (Button) window.findViewById(R.id.num0);
        empty = (Button) window.findViewById(R.id.empty);
        backSpace = (Button) window.findViewById(R.id.backSpace);
        Button btns[] = {num1, num2, num3, num4, num5, num6, num7, num8, num9, num0, empty, backSpace};
        // Every keypad button is given a height of 100 scaled units and a listener that dispatches
        // by id.
        for (Button item : btns) {
            llp = (LinearLayout.LayoutParams) item.getLayoutParams();
            llp.height = (int) (scale * 100);
            item.setLayoutParams(llp);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.num1:
                            setNum(1);
                            break;
                        case R.id.num2:
                            setNum(2);
                            break;
                        case R.id.num3:
                            setNum(3);
                            break;
                        case R.id.num4:
                            setNum(4);
                            break;
                        case R.id.num5:
                            setNum(5);
                            break;
                        case R.id.num6:
                            setNum(6);
                            break;
                        case R.id.num7:
                            setNum(7);
                            break;
                        case R.id.num8:
                            setNum(8);
                            break;
                        case R.id.num9:
                            setNum(9);
                            break;
                        case R.id.num0:
                            setNum(0);
                            break;
                        // Backspace clears the right-most filled slot, scanning from site6 down;
                        // with all slots empty it does nothing.
                        case R.id.backSpace:
                            TextView tv = null;
                            if (site6.getTag() != null) {
                                tv = site6;
                            } else if (site5.getTag() != null) {
                                tv = site5;
                            } else if (site4.getTag() != null) {
                                tv = site4;
                            } else if (site3.getTag() != null) {
                                tv = site3;
                            } else if (site2.getTag() != null) {
                                tv = site2;
                            } else if (site1.getTag() != null) {
                                tv = site1;
                            }
                            if (tv != null) {
                                tv.setText("");
                                tv.setTag(null);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Writes a digit into the left-most empty slot, shown as a dot, with the digit kept in the
     * tag. When the slot just filled is site6, the dialog closes and the withdrawal is sent. For
     * example, after 1, 2, 3, 4 and 5 the next tap fills site6 and submits.
     */
    private void setNum(int num) {
        TextView tv = null;
        if (site1.getTag() == null) {
            tv = site1;
        } else if (site2.getTag() == null) {
            tv = site2;
        } else if (site3.getTag() == null) {
            tv = site3;
        } else if (site4.getTag() == null) {
            tv = site4;
        } else if (site5.getTag() == null) {
            tv = site5;
        } else if (site6.getTag() == null) {
            tv = site6;
        }
        if (tv != null) {
            tv.setText("●");
            tv.setTag(num);
        }
        // equals on a null tv is false, so a tap with no free slot left never submits a second
        // time.
        if (site6.equals(tv) && dialog != null) {
            // 提交
            dialog.dismiss();
            withdraw();
        }
    }

    /**
     * 申请提现：把输入的金额提到所选的银行卡
     */
    private void withdraw() {
        // An empty or non-numeric amount throws NumberFormatException and stops before any
        // request. Surrounding spaces are trimmed, so " 12.5 " sends 12.5.
        double money;
        try {
            money = Double.parseDouble(sum_edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            showAlertDialogOnMain("请输入提现金额。");
            return;
        }
        // bankCard is whichever card setBankCard or the picker chose last. Status 0 means the
        // request was accepted; otherwise the server's message is shown. Both outcomes go through
        // the main-thread helpers, since this callback runs off the main thread.
        SKApiManager.fetchCommission(money, bankCard, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("提现失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("提现申请已提交");
                    } else {
                        showAlertDialogOnMain(json.getString("message"));
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("提现失败。");
                }
            }
        });
    }

    /**
     * The fresh list replaces the old one through the handler, and the first card becomes selected
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BindBankCardActivity answers RESULT_OK once a card is bound.
        if (resultCode == RESULT_OK) getBankCard();
    }

    /**
     * Only the record and bind cases build an intent; after the switch it is passed to sAR with
     * request code 0. Leaving sets result 0 before exit.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(0);
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                intent = new Intent(this, WithdrawRecordActivity.class);
                break;
            // With no cards the bind screen opens; with at least one, the picker opens.
            case R.id.savings_card_id:
                if (bankCardsList.size() < 1) {
                    intent = new Intent(this, BindBankCardActivity.class);
                } else {
                    showBankCardList();
                }
                break;
            case R.id.next_btn:
                showPasswordInputLayout();
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    /**
     * The options are rebuilt from the current list on each call, so a reload shows the new cards.
     * The listener reads bankCardsList at selection time, and options1 matches the list index
     * because arr is built in the same order. For example, choosing the second row gives options1
     * = 1 and selects bankCardsList.get(1).
     */
    private void showBankCardList() {
        ArrayList<String> arr = new ArrayList<>();
        for(BankCard item : bankCardsList) {
            arr.add(item.getBankCard());
        }
        if (opv == null) {
            opv = new OptionsPickerView(this);
            opv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    bankCard = bankCardsList.get(options1).getBankCard();
                    savings_card_id.setText(BankCardUtil.maskBankCard(bankCard));
                }
            });
        }
        opv.setPicker(arr);
        opv.setCyclic(false, true, true);
        // The first row is preselected on every show, even when another card is currently chosen.
        opv.setSelectOptions(0);
        opv.show();
    }

    /**
     * Back sets result 0 and exits, then still passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
