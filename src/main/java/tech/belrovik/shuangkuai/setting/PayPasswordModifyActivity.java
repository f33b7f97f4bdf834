/*
 * Runs a six-digit pay-password entry screen with its own numeric keypad, across three stages: old
 * password, new password, then confirmation. Each digit key fills the next empty slot, showing a
 * dot and keeping the digit as the slot's tag. The slot tags are the shared state, and null marks
 * a slot as empty. Filling the sixth slot advances mode, and reset then either clears the slots
 * and retitles the header for the next stage, or ends the screen with RESULT_OK after the third
 * stage. The header back arrow and the back key end it with RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class PayPasswordModifyActivity extends BaseActivity {

    @Bind(R.id.site1)
    TextView site1;
    @Bind(R.id.site2)
    TextView site2;
    @Bind(R.id.site3)
    TextView site3;
    @Bind(R.id.site4)
    TextView site4;
    @Bind(R.id.site5)
    TextView site5;
    @Bind(R.id.site6)
    TextView site6;

    /**
     * Header title view, assigned in addHeader and retitled by setTitle at each stage change.
     */
    private TextView title;

    /**
     * The stages run in this order and mode only ever increases; a value above
     * MODE_CONFIRM_PASSWORD means all three entries are done.
     */
    private static final int MODE_OLD_PASSWORD = 0;
    private static final int MODE_NEW_PASSWORD = 1;
    private static final int MODE_CONFIRM_PASSWORD = 2;

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_modify);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        // addHeader must run before infoLayoutInit, because infoLayoutInit calls reset, which
        // calls setTitle on title; in the reverse order title would still be null.
        addHeader();
        infoLayoutInit();
        keyboardInit();
    }

    private void infoLayoutInit() {
        TextView[] tvs = {site1, site2, site3, site4, site5, site6};
        for (TextView tv : tvs) {
            // Each slot is a square of 80 units times scale, so with scale 1.5 it is 120 by 120
            // pixels.
            tv.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), (int) (80 * scale)));
            TextUtil.setTextSize(tv, 30 * scale);
        }
        TextUtil.setTextSize(v(R.id.pay_password_modify_hint), 20 * scale);
        TextUtil.setTextSize(v(R.id.forget_pay_password_modify_hint), 20 * scale);
        v(R.id.pay_password_modify_hint).setPadding((int) (20 * scale), (int) (20 * scale), 0, (int) (20 * scale));
        v(R.id.forget_pay_password_modify_hint).setPadding(0, (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));

        // Starts at the first stage; reset then clears all slots and sets the old-password title.
        mode = MODE_OLD_PASSWORD;
        reset();
    }

    private void keyboardInit() {
        // Twelve keys share one listener; the empty key falls to the default branch and does
        // nothing.
        int[] btns = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.num0, R.id.empty, R.id.backSpace};
        for (int id : btns) {
            View btn = v(id);
            llp = (LinearLayout.LayoutParams) btn.getLayoutParams();
            // Only the height changes, to 100 scaled units; the width and weight the layout gave
            // the key are kept.
            llp.height = (int) (100 * scale);
            btn.setLayoutParams(llp);
            btn.setOnClickListener(new View.OnClickListener() {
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
                        case R.id.backSpace: {
                            // clear the last filled digit
                            TextView tv = null;
                            // Searches from the last slot backwards, since slots fill left to
                            // right; if no slot is filled, tv stays null and nothing changes.
                            if (null != site6.getTag()) {
                                tv = site6;
                            } else if (null != site5.getTag()) {
                                tv = site5;
                            } else if (null != site4.getTag()) {
                                tv = site4;
                            } else if (null != site3.getTag()) {
                                tv = site3;
                            } else if (null != site2.getTag()) {
                                tv = site2;
                            } else if (null != site1.getTag()) {
                                tv = site1;
                            }
                            if (null != tv) {
                                tv.setText("");
                                tv.setTag(null);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Puts num into the first slot whose tag is null; if all six are already filled, tv stays null
     * and the press is ignored.
     */
    private void setNum(int num) {
        TextView tv = null;
        if (null == site1.getTag()) {
            tv = site1;
        } else if (null == site2.getTag()) {
            tv = site2;
        } else if (null == site3.getTag()) {
            tv = site3;
        } else if (null == site4.getTag()) {
            tv = site4;
        } else if (null == site5.getTag()) {
            tv = site5;
        } else if (null == site6.getTag()) {
            tv = site6;
        }
        if (null != tv) {
            tv.setText("●");
            tv.setTag(num);
        }

        // Only the press that fills the sixth slot ends a stage. For example, in MODE_NEW_PASSWORD
        // (1) mode becomes 2 and the slots clear for confirmation, while in MODE_CONFIRM_PASSWORD
        // (2) mode becomes 3 and reset finishes the screen. equals is false when tv is null.
        if (site6.equals(tv)) {
            mode++;
            reset();
        }
    }

    /**
     * Depending on mode, either finishes the screen or starts the current stage with empty slots.
     */
    private void reset() {
        if (mode > MODE_CONFIRM_PASSWORD) {
            // The result data is the intent this screen was started with, plus a "from" extra
            // holding this class's full name.
            Intent intent = getIntent();
            intent.putExtra("from", getClass().getName());
            setResult(RESULT_OK, intent);
            exit();
        } else {
            // Both text and tag are cleared, because setNum and the backspace search treat only a
            // null tag as empty.
            TextView[] tvs = {site1, site2, site3, site4, site5, site6};
            for (TextView tv : tvs) {
                tv.setText("");
                tv.setTag(null);
            }
            setTitle();
        }
    }

    private void setTitle() {
        // A mode outside the three stages would leave the title unchanged, but reset only calls
        // this for modes 0 to 2.
        switch (mode) {
            case MODE_OLD_PASSWORD:
                title.setText(R.string.title_activity_pay_password_modify);
                break;
            case MODE_NEW_PASSWORD:
                title.setText(R.string.new_password_hint);
                break;
            case MODE_CONFIRM_PASSWORD:
                title.setText(R.string.confirm_password_hint);
                break;
        }
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // Routes the back arrow to this activity's onClick.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setText(R.string.title_activity_pay_password_modify);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID: {
                // Leaving by the header's back arrow returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                exit();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_CANCELED and exits, and the event is still passed on to the
        // superclass; other keys are only passed on.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
